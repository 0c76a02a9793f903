// Stand-in for androidx.transition.Transition: captures a scene root, starts, pauses.
package transitions;

import android.view.ViewGroup;

public class Transition implements Cloneable {
    public ViewGroup root;
    public boolean started;
    public boolean paused;

    @Override
    public Transition clone() {
        try {
            return (Transition) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * This stub only records the root, while androidx captures the views' start or end values.
     */
    public void captureValues(ViewGroup root, boolean start) {
        this.root = root;
    }

    public void start() {
        started = true;
    }

    public void pause(ViewGroup root) {
        paused = true;
    }
}
