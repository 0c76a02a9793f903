// Stand-in for androidx.transition.TransitionSet: y = play together, H adds a transition.
package transitions;

import android.view.ViewGroup;

import java.util.ArrayList;

public class a_2 extends p_2 {
    public boolean y = true;
    public ArrayList<p_2> transitions = new ArrayList<>();

    public void H(p_2 transition) {
        transitions.add(transition);
    }

    @Override
    public a_2 clone() {
        a_2 copy = (a_2) super.clone();
        copy.transitions = new ArrayList<>();
        for (p_2 t : transitions) copy.H(t.clone());
        return copy;
    }

    @Override
    public void h(ViewGroup root, boolean start) {
        super.h(root, start);
        for (p_2 t : transitions) t.h(root, start);
    }

    @Override
    public void start() {
        super.start();
        for (p_2 t : transitions) t.start();
    }

    @Override
    public void u(ViewGroup root) {
        super.u(root);
        for (p_2 t : transitions) t.u(root);
    }
}
