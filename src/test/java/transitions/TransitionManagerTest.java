/*
 * Exercises TransitionManager's handling of scene roots with Robolectric views. The first test
 * shows that beginTransition on a laid-out root pauses the transitions already running there,
 * records the root once in sceneRoots and waits for the next pre-draw. That pre-draw starts a
 * clone of the given transition, adds it to the root's running list and releases the root. The
 * second test shows that a root which is not yet attached and laid out is ignored, and that a
 * registered root is dropped from sceneRoots when it is detached.
 */
package transitions;

import static org.junit.Assert.*;

import android.app.Activity;
import android.util.ArrayMap;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TransitionManagerTest {
    @Test
    public void beginTransitionPausesRunningAndStartsCloneOnPreDraw() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.layout(0, 0, 100, 100);
        ArrayMap<ViewGroup, ArrayList<Transition>> running = TransitionManager.getRunningTransitions();
        Transition old = new Transition();
        ArrayList<Transition> list = new ArrayList<>();
        list.add(old);
        // Seeds the shared running map, so beginTransition has an earlier transition to pause for
        // this root.
        running.put(root, list);
        Transition transition = new Transition();

        TransitionManager.beginTransition(root, transition);
        // A second call while the root is still pending changes nothing: the root is in sceneRoots
        // once, and nothing new is running yet.
        TransitionManager.beginTransition(root, null);
        assertTrue(old.paused);
        assertEquals(1, TransitionManager.sceneRoots.size());
        assertEquals(1, list.size());

        root.getViewTreeObserver().dispatchOnPreDraw();
        // The second pre-draw adds no second transition, because the first one already released
        // the root.
        root.getViewTreeObserver().dispatchOnPreDraw();
        assertFalse(TransitionManager.sceneRoots.contains(root));
        assertEquals(2, list.size());
        Transition started = list.get(1);
        assertNotSame(transition, started);
        assertTrue(started.started);
        assertSame(root, started.root);
        // The clone is the one that starts on the root; the transition passed in is never started
        // itself.
        assertFalse(transition.started);
    }

    @Test
    public void rootIsSkippedUntilLaidOutAndReleasedOnDetach() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        TransitionManager.beginTransition(root, null);
        assertFalse(TransitionManager.sceneRoots.contains(root));

        activity.setContentView(root);
        root.layout(0, 0, 100, 100);
        TransitionManager.beginTransition(root, null);
        assertTrue(TransitionManager.sceneRoots.contains(root));
        // Removing the decor view detaches root, and that alone takes it out of sceneRoots.
        activity.getWindowManager().removeViewImmediate(activity.getWindow().getDecorView());
        assertFalse(TransitionManager.sceneRoots.contains(root));
    }
}
