package app.ui;

import android.webkit.ValueCallback;

import com.app.desawarbazar.MainActivity;

/**
 * gd_token read on a page that named its user by recordId: syncs the FCM token for that user.
 * Without a token, ValueReceiver kind 1 applies its login-page rule.
 */
public final class UserTokenCallback implements ValueCallback {
    public final MainActivity activity; public final String url; public final String recordId;
    public UserTokenCallback(MainActivity activity, String url, String recordId) {
        this.activity = activity; this.url = url; this.recordId = recordId;
    }

    @Override
    public void onReceiveValue(Object value) {
        String token = value == null ? "" : ((String) value).replace("\"", "");
        if (!token.matches("[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+")) {
            new ValueReceiver(activity, 1, url).onReceiveValue(value);
            return;
        }
        String fcm = activity.prefs.getString("fcm_token", "");
        if (!fcm.isEmpty() && !(fcm + "|" + recordId).equals(activity.prefs.getString("fcm_last_synced", "")))
            activity.uploadFcmToken(recordId, "jwt:" + token);
    }
}
