// Stand-in for androidx.transition.Fade: IN fades in, OUT fades out.
package transitions;

public class Fade extends Transition {
    public static final int IN = 1;
    public static final int OUT = 2;
    public final int mode;

    public Fade(int mode) {
        this.mode = mode;
    }
}
