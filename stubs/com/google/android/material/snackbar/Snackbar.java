package com.google.android.material.snackbar;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

// Stand-in for Material's Snackbar: a bar with the text (and an action button) shown at the bottom of
// the anchor's frame for its duration. Fields context, view (the bar) and hasAction as the app reads them.
public class Snackbar {
    public static final int LENGTH_INDEFINITE = -2;
    public static final int LENGTH_SHORT = -1;
    public static final int LENGTH_LONG = 0;

    public final Context context;
    public final FrameLayout view;
    public boolean hasAction;
    private final ViewGroup parent;
    private final int duration;
    private final Runnable hide = () -> dismiss(2);

    private Snackbar(ViewGroup parent, CharSequence text, int duration) {
        this.parent = parent;
        this.duration = duration;
        context = parent.getContext();
        view = new FrameLayout(context);
        SnackbarContentLayout content = new SnackbarContentLayout(context);
        content.getMessageView().setText(text);
        view.addView(content);
    }

    public static Snackbar make(View view, CharSequence text, int duration) {
        ViewGroup parent = null;
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof FrameLayout) {
                parent = (ViewGroup) v;
                if (v.getId() == android.R.id.content) break;
            }
        }
        if (parent == null) throw new IllegalArgumentException("No suitable parent found from the given view.");
        return new Snackbar(parent, text, duration);
    }

    public void show() {
        if (view.getParent() == null) {
            parent.addView(view, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        }
        view.removeCallbacks(hide);
        if (duration != LENGTH_INDEFINITE) view.postDelayed(hide, duration == LENGTH_SHORT ? 1500 : duration == LENGTH_LONG ? 2750 : duration);
    }

    // event: 1 action clicked, 2 timed out, as Material's dismiss events.
    public void dismiss(int event) {
        view.removeCallbacks(hide);
        parent.removeView(view);
    }
}
