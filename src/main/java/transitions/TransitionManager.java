/*
 * Prepares a transition on a view hierarchy. beginTransition accepts a root only once while it is
 * in sceneRoots and only after it has been laid out. It pauses transitions already running on that
 * root, found in a per-thread map, and captures the root's values with a clone of the given or
 * default transition. Finally it attaches a MultiListener that holds the clone and the root. The
 * default is a fixed sequence shared by every call that passes null.
 */
package transitions;

import android.util.ArrayMap;
import android.view.ViewGroup;

import com.app.desawarbazar.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public abstract class TransitionManager {
    public static final TransitionSet defaultTransition;
    public static final ThreadLocal<WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>>> runningTransitionsHolder = new ThreadLocal<>();
    public static final ArrayList<ViewGroup> sceneRoots = new ArrayList<>();

    static {
        TransitionSet transitionSet = new TransitionSet();
        // With playTogether false the three children run in order: fade out, change bounds, then
        // fade in.
        transitionSet.playTogether = false;
        transitionSet.addTransition(new Fade(Fade.OUT));
        transitionSet.addTransition(new ChangeBounds());
        transitionSet.addTransition(new Fade(Fade.IN));
        defaultTransition = transitionSet;
    }

    public static void beginTransition(ViewGroup sceneRoot, Transition transition) {
        Transition transitionClone;
        // Nothing happens if the root is already registered or has not been laid out yet.
        if (!sceneRoots.contains(sceneRoot)) {
            if (sceneRoot.isLaidOut()) {
                sceneRoots.add(sceneRoot);
                if (transition == null) {
                    transition = defaultTransition;
                }
                // Cloning keeps captured state out of the shared default or the caller's instance.
                transitionClone = transition.clone();
                ArrayList<Transition> arrayList = getRunningTransitions().getOrDefault(sceneRoot, null);
                // Transitions already running on this root are paused before the new clone captures
                // its values.
                if (arrayList != null && arrayList.size() > 0) {
                    Iterator<Transition> it = arrayList.iterator();
                    while (it.hasNext()) {
                        it.next().pause(sceneRoot);
                    }
                }
                if (transitionClone != null) {
                    transitionClone.captureValues(sceneRoot, true);
                }
                sceneRoot.setTag(R.id.transition_current_scene, null);
                if (transitionClone != null) {
                    MultiListener transitionAttachListener = new MultiListener();
                    transitionAttachListener.transition = transitionClone;
                    transitionAttachListener.sceneRoot = sceneRoot;
                    // One MultiListener object is registered both for attach-state changes and for
                    // pre-draw on this root.
                    sceneRoot.addOnAttachStateChangeListener(transitionAttachListener);
                    sceneRoot.getViewTreeObserver().addOnPreDrawListener(transitionAttachListener);
                }
            }
        }
    }

    public static ArrayMap<ViewGroup, ArrayList<Transition>> getRunningTransitions() {
        ArrayMap<ViewGroup, ArrayList<Transition>> runningMap;
        // The map is held per thread through a weak reference. If none exists yet or it has been
        // collected, an empty map is created and stored, so callers never get null.
        WeakReference<ArrayMap<ViewGroup, ArrayList<Transition>>> weakReference = runningTransitionsHolder.get();
        if (weakReference != null && (runningMap = weakReference.get()) != null) {
            return runningMap;
        }
        ArrayMap<ViewGroup, ArrayList<Transition>> newMap = new ArrayMap<>();
        runningTransitionsHolder.set(new WeakReference<>(newMap));
        return newMap;
    }
}
