/*
 * Forwards each WebView download request to MainActivity.startDownload with the URL, user agent,
 * content disposition and MIME type; the content length is dropped.
 */
package app.ui;

import android.webkit.DownloadListener;

import com.app.desawarbazar.MainActivity;

public final class DownloadStartListener implements DownloadListener {
    public final MainActivity activity;
    public DownloadStartListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        activity.startDownload(url, userAgent, contentDisposition, mimeType);
    }
}
