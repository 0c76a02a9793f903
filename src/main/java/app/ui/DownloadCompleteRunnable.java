/*
 * Runs once a download has finished. It fills the progress bar, reports that installation is
 * starting, and then either installs the update at once or asks the user to allow installs, with
 * an Open Settings button handled by DialogActionListener code 1. Afterwards the progress dialog
 * either switches from its progress view to its done view or is dismissed.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.desawarbazar.MainActivity;

public final class DownloadCompleteRunnable implements Runnable {
    public final MainActivity activity;
    public final ProgressBar progressBar;
    public final TextView statusText;
    public final boolean keepDialogOpen;
    public final View progressView;
    public final View doneView;
    public final AlertDialog dialog;

    public DownloadCompleteRunnable(MainActivity mainActivity, ProgressBar progressBar, TextView statusText, boolean keepDialogOpen, View progressView, View doneView, AlertDialog dialog) {
        this.activity = mainActivity;
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.keepDialogOpen = keepDialogOpen;
        this.progressView = progressView;
        this.doneView = doneView;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        this.progressBar.setProgress(100);
        this.statusText.setText("Download complete! Installing...");
        // Before API 26 there is no per-source install permission to check, so installation goes
        // ahead directly.
        if (Build.VERSION.SDK_INT < 26 || this.activity.getPackageManager().canRequestPackageInstalls()) {
            this.activity.installDownloadedUpdate();
        } else {
            new AlertDialog.Builder(this.activity).setTitle("Permission Required").setMessage("To install the update, please allow app installation from this source. You only need to do this once.").setPositiveButton("Open Settings", new DialogActionListener(1, this.activity)).setNegativeButton("Cancel", (DialogInterface.OnClickListener) null).show();
        }
        // When this is false, the dialog closes even while the permission prompt is showing.
        if (this.keepDialogOpen) {
            this.progressView.setVisibility(View.GONE);
            this.doneView.setVisibility(View.VISIBLE);
        } else {
            this.dialog.dismiss();
        }
    }
}
