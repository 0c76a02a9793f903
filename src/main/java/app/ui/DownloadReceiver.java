/*
 * Broadcast receiver that acts for MainActivity in one of two modes. Mode 0 handles
 * download-complete broadcasts: it claims the id from the activity's downloadIds and opens the
 * saved file in a matching viewer, or shows a toast when the file is missing or no viewer exists.
 * Any other mode ends a call: in call mode it fires a desawar:endcall event in the web page and
 * leaves call mode, and otherwise it stops CallService.
 */
package app.ui;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.app.desawarbazar.CallService;
import com.app.desawarbazar.MainActivity;

public final class DownloadReceiver extends BroadcastReceiver {
    public final int mode;
    public final MainActivity activity;

    public DownloadReceiver(MainActivity mainActivity, int mode) {
        super();
        this.mode = mode;
        this.activity = mainActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        MainActivity mainActivity = this.activity;
        switch (this.mode) {
            case 0:
                // Removing the id both checks that this activity started the download and makes
                // sure each download is handled only once; other ids are ignored.
                long longExtra = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L);
                if (mainActivity.downloadIds.remove(longExtra)) {
                    DownloadManager downloadManager = (DownloadManager) mainActivity.getSystemService(Context.DOWNLOAD_SERVICE);
                    // A null Uri, from a missing manager or from a download that did not succeed,
                    // is reported as failure.
                    Uri uriForDownloadedFile = downloadManager != null ? downloadManager.getUriForDownloadedFile(longExtra) : null;
                    if (uriForDownloadedFile == null) {
                        Toast.makeText(mainActivity, "Download failed", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    try {
                        // The read grant lets the viewer read the content URI.
                        mainActivity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(uriForDownloadedFile, downloadManager.getMimeTypeForDownloadedFile(longExtra)).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
                        return;
                    } catch (ActivityNotFoundException ignored) {
                        // No app handles the type, so the file stays where it was saved.
                        Toast.makeText(mainActivity, "Saved in Downloads", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                return;
            default:
                if (!mainActivity.callMode) {
                    mainActivity.stopService(new Intent(mainActivity, CallService.class));
                    return;
                } else {
                    // The null callback discards the script's result.
                    mainActivity.webView.evaluateJavascript("window.dispatchEvent(new Event('desawar:endcall'))", null);
                    mainActivity.setCallMode(false);
                    return;
                }
        }
    }
}
