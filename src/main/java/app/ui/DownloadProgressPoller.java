/*
 * Polls DownloadManager for one download id every 300 ms and posts each state to the UI thread. A
 * successful status posts DownloadCompleteRunnable with the same views, and a failed status or a
 * missing row posts the failure task. Any other status with a known total posts a progress update.
 * The loop ends only after success or failure is posted, so run blocks its calling thread until
 * then.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.database.Cursor;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.desawarbazar.MainActivity;

import java.util.Locale;

public final class DownloadProgressPoller implements Runnable {
    public final MainActivity activity;
    public final long downloadId;
    public final DownloadManager downloadManager;
    public final ProgressBar progressBar;
    public final TextView statusText;
    public final boolean keepDialogOpen;
    public final View progressView;
    public final View doneView;
    public final AlertDialog dialog;
    public final Runnable onFailure;

    /**
     * onFailure is kept as a plain Runnable and posted unchanged.
     */
    public DownloadProgressPoller(MainActivity activity, long downloadId, DownloadManager downloadManager, ProgressBar progressBar, TextView statusText, boolean keepDialogOpen, View progressView, View doneView, AlertDialog dialog, UpdateDialogTask onFailure) {
        this.activity = activity;
        this.downloadId = downloadId;
        this.downloadManager = downloadManager;
        this.progressBar = progressBar;
        this.statusText = statusText;
        this.keepDialogOpen = keepDialogOpen;
        this.progressView = progressView;
        this.doneView = doneView;
        this.dialog = dialog;
        this.onFailure = onFailure;
    }

    @Override
    public final void run() {
        boolean polling = true;
        while (polling) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(this.downloadId);
            Cursor cursor = this.downloadManager.query(query);
            // A null cursor or an empty result means the download row is gone, which is treated as
            // failure.
            if (cursor != null && cursor.moveToFirst()) {
                int statusIndex = cursor.getColumnIndex("status");
                int bytesIndex = cursor.getColumnIndex("bytes_so_far");
                int totalIndex = cursor.getColumnIndex("total_size");
                // If any of the three columns is missing, the row is skipped and polling
                // continues.
                if (statusIndex >= 0 && bytesIndex >= 0 && totalIndex >= 0) {
                    int status = cursor.getInt(statusIndex);
                    long bytes = cursor.getLong(bytesIndex);
                    long total = cursor.getLong(totalIndex);
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        this.activity.runOnUiThread(new DownloadCompleteRunnable(this.activity, this.progressBar, this.statusText, this.keepDialogOpen, this.progressView, this.doneView, this.dialog));
                        polling = false;
                    } else if (status == DownloadManager.STATUS_FAILED) {
                        this.activity.runOnUiThread(this.onFailure);
                        polling = false;
                    } else if (total > 0) {
                        // For example, 5242880 of 10485760 bytes gives 50, shown as 5.0/10.0 MB.
                        int percent = (int) ((bytes * 100) / total);
                        // Locale.US keeps a dot as the decimal separator on every device locale.
                        Locale locale = Locale.US;
                        String format = String.format(locale, "%.1f", Double.valueOf(bytes / 1048576.0d));
                        // Reuses FcmUploadProgressRunnable's progress constructor, which sets its
                        // mode to 1.
                        this.activity.runOnUiThread(new FcmUploadProgressRunnable(this.progressBar, percent, this.statusText, format, String.format(locale, "%.1f", Double.valueOf(total / 1048576.0d))));
                    }
                }
                cursor.close();
            } else {
                if (cursor != null) {
                    cursor.close();
                }
                this.activity.runOnUiThread(this.onFailure);
                polling = false;
            }
            if (polling) {
                try {
                    // An interrupt is swallowed, so interrupting the thread does not stop polling.
                    Thread.sleep(300L);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }
}
