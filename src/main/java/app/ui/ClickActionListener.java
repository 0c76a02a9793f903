/*
 * Runs one of three click behaviours on MainActivity, chosen by the actionId fixed at
 * construction: 0 requests storage permission, 1 opens the unlock confirmation, and any other
 * value retries loading after a connectivity check.
 */
package app.ui;

import android.Manifest;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.app.desawarbazar.MainActivity;
import com.app.desawarbazar.R;
import com.google.android.material.snackbar.Snackbar;

import app.unlock.ConfirmDialog;

/**
 * Click actions for {@link com.app.desawarbazar.MainActivity}: storage permission request,
 * unlock prompt, and retry after a network error.
 */
public final class ClickActionListener implements View.OnClickListener {
    public final int actionId;
    public final com.app.desawarbazar.MainActivity activity;

    public ClickActionListener(com.app.desawarbazar.MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (actionId) {
            case 0: { // request storage permission
                // Request code 1003 identifies this storage request when the activity receives the
                // permission result.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1003);
                break;
            }
            case 1: { // unlock prompt
                // Skip if a prompt is already showing.
                if (!activity.unlockPending) {
                    // unlockPending is set before the dialog appears and is reset by
                    // UiActionRunnable actions 0 and 1, the two runnables handed to ConfirmDialog.
                    activity.unlockPending = true;
                    ConfirmDialog.show(activity, "Unlock Sample App",
                        new UiActionRunnable(activity, 0),
                        new UiActionRunnable(activity, 1));
                }
                break;
            }
            default: { // internet retry
                // The 30 ms vibration gives tap feedback whether or not the retry can proceed.
                activity.vibrate(30L);
                // When connected, errorShown is cleared and the error layout is swapped for the
                // WebView before reloading. When offline, only a short Snackbar on
                // coordinatorLayout appears and the error screen stays.
                if (activity.isNetworkConnected()) {
                    activity.errorShown = false;
                    activity.errorLayout.setVisibility(View.GONE);
                    activity.webView.setVisibility(View.VISIBLE);
                    activity.webView.reload();
                } else {
                    View anchor = activity.coordinatorLayout;
                    Snackbar.make(anchor, anchor.getResources().getText(R.string.no_internet_message),
                        Snackbar.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }
}
