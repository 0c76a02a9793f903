// Stand-in for androidx.transition's attach/pre-draw listener that starts a transition on its root.
package transitions;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayList;

public class r_2 implements View.OnAttachStateChangeListener, ViewTreeObserver.OnPreDrawListener {
    public p_2 a;
    public ViewGroup b;

    private void detach() {
        b.getViewTreeObserver().removeOnPreDrawListener(this);
        b.removeOnAttachStateChangeListener(this);
    }

    @Override
    public boolean onPreDraw() {
        detach();
        if (TransitionManager.sceneRoots.remove(b)) {
            m.b_2 running = TransitionManager.getRunningTransitions();
            ArrayList<p_2> list = (ArrayList<p_2>) running.get(b);
            if (list == null) running.put(b, list = new ArrayList<>());
            list.add(a);
            a.start();
        }
        return true;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        detach();
        TransitionManager.sceneRoots.remove(b);
    }
}
