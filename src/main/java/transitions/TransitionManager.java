package transitions;

import android.view.ViewGroup;

import transitions.a_2;
import transitions.f_2;
import transitions.h_2;
import transitions.p_2;
import transitions.r_2;

import com.app.desawarbazar.R;

import i0.u0_2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.WeakHashMap;

/**
 * Entry point for starting a transition on a scene root. A root already in sceneRoots is ignored,
 * so repeat calls for the same root do nothing while it stays listed.
 */
public abstract class TransitionManager {
    public static final a_2 defaultTransition;
    /**
     * Each thread keeps its own running-transitions map. It is held only weakly, so it can be
     * collected and is rebuilt on the next getRunningTransitions call.
     */
    public static final ThreadLocal<WeakReference<m.b_2>> runningTransitionsHolder = new ThreadLocal<>();
    public static final ArrayList<ViewGroup> sceneRoots = new ArrayList<>();

    static {
        // The default set is built once and shared. beginTransition clones it before use, so this
        // shared instance itself is never started.
        a_2 transitionSet = new a_2();
        transitionSet.y = false;
        transitionSet.H(new h_2(2));
        transitionSet.H(new f_2());
        transitionSet.H(new h_2(1));
        defaultTransition = transitionSet;
    }

    public static void beginTransition(ViewGroup sceneRoot, p_2 transition) {
        p_2 transitionClone;
        if (!sceneRoots.contains(sceneRoot)) {
            // reads the view helper's static map so its class is initialized
            WeakHashMap viewHelperMap = u0_2.a;
            // The root is registered only when this check passes; otherwise the whole call is a
            // no-op.
            if (i0.g0_2.c(sceneRoot)) {
                sceneRoots.add(sceneRoot);
                if (transition == null) {
                    transition = defaultTransition;
                }
                transitionClone = transition.clone();
                ArrayList arrayList = (ArrayList) getRunningTransitions().getOrDefault(sceneRoot, null);
                // Transitions already running on this root get u called on them before h is called
                // on the new clone.
                if (arrayList != null && arrayList.size() > 0) {
                    Iterator it = arrayList.iterator();
                    while (it.hasNext()) {
                        ((p_2) it.next()).u(sceneRoot);
                    }
                }
                if (transitionClone != null) {
                    transitionClone.h(sceneRoot, true);
                }
                androidx.activity.result.d_2.j(sceneRoot.getTag(R.id.transition_current_scene));
                sceneRoot.setTag(R.id.transition_current_scene, null);
                if (transitionClone != null) {
                    // One listener holds both the clone and the root and is registered for
                    // attach-state and pre-draw events.
                    r_2 transitionAttachListener = new r_2();
                    transitionAttachListener.a = transitionClone;
                    transitionAttachListener.b = sceneRoot;
                    sceneRoot.addOnAttachStateChangeListener(transitionAttachListener);
                    sceneRoot.getViewTreeObserver().addOnPreDrawListener(transitionAttachListener);
                }
            }
        }
    }

    /**
     * Returns this thread's map, making a new one when none was stored or the old one was
     * collected.
     */
    public static m.b_2 getRunningTransitions() {
        m.b_2 runningMap;
        WeakReference<m.b_2> weakReference = runningTransitionsHolder.get();
        if (weakReference != null && (runningMap = weakReference.get()) != null) {
            return runningMap;
        }
        m.b_2 newMap = new m.b_2();
        runningTransitionsHolder.set(new WeakReference<>(newMap));
        return newMap;
    }
}
