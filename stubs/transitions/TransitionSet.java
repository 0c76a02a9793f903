// Stand-in for androidx.transition.TransitionSet: playTogether, or one after another.
package transitions;

import android.view.ViewGroup;

import java.util.ArrayList;

public class TransitionSet extends Transition {
    public boolean playTogether = true;
    public ArrayList<Transition> transitions = new ArrayList<>();

    public void addTransition(Transition transition) {
        transitions.add(transition);
    }

    @Override
    public TransitionSet clone() {
        TransitionSet copy = (TransitionSet) super.clone();
        copy.transitions = new ArrayList<>();
        for (Transition t : transitions) copy.addTransition(t.clone());
        return copy;
    }

    @Override
    public void captureValues(ViewGroup root, boolean start) {
        super.captureValues(root, start);
        for (Transition t : transitions) t.captureValues(root, start);
    }

    @Override
    public void start() {
        // This stub starts every child at once even when playTogether is false, while androidx
        // starts sequential children one after another.
        super.start();
        for (Transition t : transitions) t.start();
    }

    @Override
    public void pause(ViewGroup root) {
        super.pause(root);
        for (Transition t : transitions) t.pause(root);
    }
}
