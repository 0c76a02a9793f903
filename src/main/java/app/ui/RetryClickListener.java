package app.ui;

import android.app.AlertDialog;
import android.view.View;

import com.app.desawarbazar.MainActivity;

/**
 * action 0 retries from the no-internet dialog as the retry button does; 1 opens the WebView update
 * in the store. Both close the dialog.
 */
public final class RetryClickListener implements View.OnClickListener {
    public final MainActivity activity; public final AlertDialog dialog; public final int action;
    public RetryClickListener(MainActivity activity, AlertDialog dialog, int action) { this.activity = activity; this.dialog = dialog; this.action = action; }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        if (action == 0) new ClickActionListener(activity, 2).onClick(v);
        else activity.handleUrlIntent("market://details?id=com.google.android.webview");
    }
}
