// Stand-in for androidx.transition.ChangeBounds.
package transitions;

public class ChangeBounds extends Transition {
}
