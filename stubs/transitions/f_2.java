// Stand-in for androidx.transition.ChangeBounds.
package transitions;

public class f_2 extends p_2 {
}
