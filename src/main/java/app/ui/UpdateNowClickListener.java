/*
 * Handles a tap on the update dialog's Update now button. The click swaps the button row for the
 * progress row and makes the dialog non-cancelable. It deletes any earlier app-update.apk and
 * enqueues the download with DownloadManager. A background DownloadProgressPoller thread then
 * receives the download id, the views and the dialog, plus an UpdateDialogTask of action 1 built
 * now and handed along with them.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.desawarbazar.MainActivity;
import com.app.desawarbazar.R;

import java.io.File;

/**
 * "Update now": downloads app-update.apk into the app's external Downloads dir while
 * DownloadProgressPoller shows the progress; a failure brings the buttons back.
 */
public final class UpdateNowClickListener implements View.OnClickListener {
    public final MainActivity activity; public final View buttonsLayout, progressLayout; public final AlertDialog dialog;
    public final String downloadUrl; public final boolean force; public final ProgressBar progressBar; public final TextView progressText;
    /**
     * Everything the click and the poller need is passed in here, and force goes on unchanged to
     * both the poller and the task.
     */
    public UpdateNowClickListener(MainActivity activity, View buttonsLayout, View progressLayout, AlertDialog dialog, String downloadUrl, boolean force, ProgressBar progressBar, TextView progressText) {
        this.activity = activity; this.buttonsLayout = buttonsLayout; this.progressLayout = progressLayout; this.dialog = dialog;
        this.downloadUrl = downloadUrl; this.force = force; this.progressBar = progressBar; this.progressText = progressText;
    }

    @Override
    public void onClick(View v) {
        // Hiding the buttons takes them out of reach, so the same dialog cannot be tapped into a
        // second download.
        buttonsLayout.setVisibility(View.GONE);
        progressLayout.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        progressText.setText("Downloading...");
        // Non-cancelable, so back or an outside tap cannot close the dialog while the download
        // runs.
        dialog.setCancelable(false);
        // An old file would keep DownloadManager from writing under the same name.
        File old = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "app-update.apk");
        if (old.exists()) old.delete();
        // The id returned by enqueue is the only handle the poller gets for finding this download.
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = dm.enqueue(new DownloadManager.Request(Uri.parse(downloadUrl))
                .setTitle(activity.getString(R.string.app_name))
                .setDestinationInExternalFilesDir(activity, Environment.DIRECTORY_DOWNLOADS, "app-update.apk"));
        // Polling runs on its own thread so the click returns at once. The same views and dialog
        // go to both the poller and the task.
        new Thread(new DownloadProgressPoller(activity, id, dm, progressBar, progressText, force, progressLayout, buttonsLayout, dialog,
                new UpdateDialogTask(activity, progressText, progressLayout, buttonsLayout, dialog, force, 1))).start();
    }
}
