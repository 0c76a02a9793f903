// Stand-in for androidx.transition.Transition: captures a scene root, starts, pauses.
package transitions;

import android.view.ViewGroup;

public class p_2 implements Cloneable {
    public ViewGroup root;
    public boolean started;
    public boolean paused;

    @Override
    public p_2 clone() {
        try {
            return (p_2) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    public void h(ViewGroup root, boolean start) {
        this.root = root;
    }

    public void start() {
        started = true;
    }

    public void u(ViewGroup root) {
        paused = true;
    }
}
