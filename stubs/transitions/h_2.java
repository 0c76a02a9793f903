// Stand-in for androidx.transition.Fade: mode 1 fades in, 2 fades out.
package transitions;

public class h_2 extends p_2 {
    public final int mode;

    public h_2(int mode) {
        this.mode = mode;
    }
}
