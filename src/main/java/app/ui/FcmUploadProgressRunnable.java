/*
 * Serves two unrelated tasks, chosen by the constructor that built it. Mode 1 updates a download
 * progress bar and its status line. Mode 0 posts the app version, user id, FCM token and session
 * proof to the backend through MainActivity.postToApi, with a signature from
 * MainActivity.signHmac, and on a true status records the token and user id in preferences. The
 * fields are shared across modes, so target, extra and the two strings change meaning with the
 * mode.
 */
package app.ui;

import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.app.desawarbazar.MainActivity;
import com.app.desawarbazar.SecureConfig;

import java.net.URLEncoder;

public final class FcmUploadProgressRunnable implements Runnable {
    public final int mode;
    public final KeyEvent.Callback target;
    public final int value;
    public final Object extra;
    public final String firstText;
    public final String secondText;

    /**
     * Progress mode: value is the percent, and the two strings are the downloaded and total sizes
     * in MB.
     */
    public FcmUploadProgressRunnable(ProgressBar progressBar, int progress, TextView statusText, String downloaded, String total) {
        this.mode = 1;
        this.target = progressBar;
        this.value = progress;
        this.extra = statusText;
        this.firstText = downloaded;
        this.secondText = total;
    }

    public FcmUploadProgressRunnable(MainActivity mainActivity, String userId, String token, String sessionProof) {
        this.mode = 0;
        this.target = mainActivity;
        this.firstText = userId;
        this.secondText = token;
        // App version reported to the backend.
        this.value = 36;
        this.extra = sessionProof;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        Object extra = this.extra;
        int value = this.value;
        String second = this.secondText;
        String first = this.firstText;
        KeyEvent.Callback target = this.target;
        // Any nonzero mode is treated as progress; 50 with "5.0" and "10.0" shows Downloading...
        // 50% (5.0/10.0 MB).
        if (mode != 0) {
            ((ProgressBar) target).setProgress(value);
            ((TextView) extra).setText("Downloading... " + value + "% (" + first + "/" + second + " MB)");
            return;
        }
        MainActivity mainActivity = (MainActivity) target;
        String sessionProof = (String) extra;
        try {
            String apiKey = SecureConfig.getInstance().getApiKey();
            // Unix time in whole seconds; the same string is both signed and sent.
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            // The signed text is the API key, timestamp, user id and token joined with no
            // separator.
            String signature = MainActivity.signHmac(apiKey + timestamp + first + second);
            // Each parameter is URL-encoded as UTF-8 so that characters in the token or proof
            // survive form encoding.
            String response = mainActivity.postToApi("_captureUserAppVersion", "appVersion=" + URLEncoder.encode(String.valueOf(value), "UTF-8") + "&userId=" + URLEncoder.encode(first, "UTF-8") + "&fcm_token=" + URLEncoder.encode(second, "UTF-8") + "&session_proof=" + URLEncoder.encode(sessionProof, "UTF-8"), apiKey, timestamp, signature);
            if (response != null) {
                Log.d("FCM", "Token upload answered: " + response);
                // Success is found by text match on the status field, with or without a space
                // after the colon; any other reply is only logged.
                if (response.contains("\"status\":true") || response.contains("\"status\": true")) {
                    // Stored as the token and the user id joined by a bar.
                    mainActivity.prefs.edit().putString("fcm_last_synced", second + "|" + first).apply();
                }
                return;
            }
            Log.e("FCM", "Token upload failed on all API hosts");
        } catch (Exception e) {
            Log.e("FCM", "Error sending token to backend: " + e.getMessage());
        }
    }
}
