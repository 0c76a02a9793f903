/*
 * Builds its message and action views in code; Material's SnackbarContentLayout takes them from an
 * inflated layout.
 */
package com.google.android.material.snackbar;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

// Stand-in for Material's SnackbarContentLayout: the bar's message and its action button.
public class SnackbarContentLayout extends LinearLayout {
    private final TextView messageView;
    private final Button actionView;

    public SnackbarContentLayout(Context context) {
        super(context);
        setBackgroundColor(0xFF323232);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        actionView = new Button(context);
        actionView.setVisibility(GONE);
        addView(messageView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(actionView);
    }

    public TextView getMessageView() {
        return messageView;
    }

    public Button getActionView() {
        return actionView;
    }
}
