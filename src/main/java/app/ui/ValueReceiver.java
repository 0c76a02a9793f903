package app.ui;

import android.util.Base64;
import android.webkit.ValueCallback;

import com.app.desawarbazar.MainActivity;

import org.json.JSONObject;

/**
 * Kind-keyed {@link ValueCallback} for results of JavaScript evaluated in the WebView of
 * {@link com.app.desawarbazar.MainActivity}.
 */
public final class ValueReceiver implements ValueCallback {
    /**
     * kind fixes the types: 0 and 1 expect a MainActivity and a URL String; any other kind expects
     * a PageLoadWatchdog and a Runnable. A mismatch throws ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final Object payload;

    public ValueReceiver(Object target, int kind, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onReceiveValue(Object value) {
        switch (kind) {
            case 0: { // load the URL unless the page answered "true"
                MainActivity act = (MainActivity) target;
                String landed = (String) payload;
                String message = (String) value;
                // evaluateJavascript delivers JSON, so a boolean true arrives as "true" without
                // quotes; null, "null" or any other answer loads the URL.
                if (!"true".equals(message)) {
                    act.webView.loadUrl(landed);
                }
                return;
            }
            case 1: { // injectAuthToken
                MainActivity act = (MainActivity) target;
                String cur = (String) payload;
                String r = (String) value;

                // The evaluated result arrives as a quoted JSON string.
                String token = r == null ? "" : r.replace("\"", "");

                // Three dot-separated base64url segments; an empty token fails here and falls to
                // the login-page branch.
                if (token.matches("[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+")) {
                    String uid = "";
                    try {
                        String[] jp = token.split("\\.");
                        if (jp.length == 3) {
                            // JWT payload is base64url.
                            byte[] pl = Base64.decode(jp[1], Base64.URL_SAFE | Base64.NO_WRAP);
                            long id = new JSONObject(new String(pl, "UTF-8")).optLong("userId", 0L);
                            // A missing, zero or negative userId leaves uid empty, so nothing is
                            // stored or registered.
                            if (id > 0L) {
                                uid = String.valueOf(id);
                            }
                        }
                    } catch (Exception ignored) {
                        // Unreadable payload: no user id.
                    }
                    String savedFcmToken = act.prefs.getString("fcm_token", "");

                    if (!uid.isEmpty()) {
                        act.prefs.edit().putString("user_id", uid).apply();
                        // Register only when this token/user pair has not been synced yet.
                        String __uPair = savedFcmToken + "|" + uid;
                        // No sync happens without a stored FCM token; the pair compared looks like
                        // "abc|42".
                        if (!savedFcmToken.isEmpty() && !__uPair.equals(act.prefs.getString("fcm_last_synced", ""))) {
                            act.uploadFcmToken(uid, "jwt:" + token);
                        }
                    }
                } else if (cur.contains("sampleapp.example")
                        && (cur.contains("/login") || cur.endsWith("sampleapp.example/"))
                        && !act.prefs.getString("user_id", "").isEmpty()) {
                    // No token on the login page: drop the cached user.
                    act.prefs.edit().remove("user_id").remove("fcm_last_synced").apply();
                }
                return;
            }
            default: { // poll the page until the launch overlay can fade out
                PageLoadWatchdog watchdog = (PageLoadWatchdog) target;
                Runnable hideOverlay = (Runnable) payload;
                String r = (String) value;
                MainActivity act = watchdog.activity;
                // Any answer other than "true" schedules one more run 40 ms later.
                if ("true".equals(r)) {
                    act.fadeOutOverlay();
                } else {
                    // Poll again shortly.
                    act.launchOverlay.postDelayed(hideOverlay, 40L);
                }
                return;
            }
        }
    }
}
