// Stand-in for androidx.transition's attach/pre-draw listener that starts a transition on its root.
package transitions;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

public class MultiListener implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
    public Transition transition;
    public ViewGroup sceneRoot;

    private void detach() {
        sceneRoot.getViewTreeObserver().removeOnPreDrawListener(this);
        sceneRoot.removeOnAttachStateChangeListener(this);
    }

    @Override
    public boolean onPreDraw() {
        // Unlike androidx, this stub starts the transition without capturing end values or
        // resuming transitions already running on the root.
        detach();
        if (TransitionManager.sceneRoots.remove(sceneRoot)) {
            ArrayList<Transition> list = TransitionManager.getRunningTransitions().computeIfAbsent(sceneRoot, r -> new ArrayList<>());
            list.add(transition);
            transition.start();
        }
        return true;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        detach();
        TransitionManager.sceneRoots.remove(sceneRoot);
    }
}
