/*
 * Runnable for update-check results. Action 0 shows a toast: the up-to-date text when url is
 * non-null, and the retry text otherwise. Any other action stores url as homeUrl and may load it.
 */
package app.ui;

import android.widget.Toast;

import com.app.desawarbazar.MainActivity;

public final class UpdateCheckResultRunnable implements Runnable {
    public final int action; public final MainActivity activity; public final String url;
    public UpdateCheckResultRunnable(MainActivity activity, String url, int action) {
        this.action = action; this.activity = activity; this.url = url;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                Toast.makeText(activity, url != null ? "You are on the latest version" : "Could not check for update. Try again.", Toast.LENGTH_SHORT).show();
                return;
            default:
                activity.homeUrl = url;
                String newHost = MainActivity.extractHost(url);
                // Loads only when the loaded host differs and is not a subdomain: with
                // lastLoadedHost m.example.com and new host example.com, nothing loads.
                // lastLoadedHost must be non-null.
                if (!activity.lastLoadedHost.equals(newHost) && !activity.lastLoadedHost.endsWith("." + newHost)) activity.webView.loadUrl(url);
                return;
        }
    }
}
