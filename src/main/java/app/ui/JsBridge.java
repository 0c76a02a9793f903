package app.ui;

import android.content.Context;
import android.media.AudioManager;
import android.webkit.JavascriptInterface;

import com.app.desawarbazar.MainActivity;

/**
 * Exposes native call and auth functions to page JavaScript.
 *
 * Every method first calls {@link #getActivity()}, which returns null unless the page last
 * loaded in the WebView passes the activity's host check.
 */
public final class JsBridge {

    /**
     * Volatile because JavaScript calls arrive on a WebView binder thread, not the UI thread;
     * getActivity() reads the field once so both checks see the same reference.
     */
    public volatile MainActivity activity;

    /** Returns the Activity if the last loaded page passes the host check, else null. */
    public final MainActivity getActivity() {
        MainActivity current = this.activity;
        if (current == null) return null;
        // The host is checked on every call, so a bridge call made after the page navigates to a
        // failing host gets null.
        if (!current.isHostAllowed(current.lastLoadedHost)) return null;
        return current;
    }

    @JavascriptInterface
    public String getFcmToken() {
        MainActivity act = getActivity();
        if (act == null) return "";
        return act.prefs.getString("fcm_token", "");
    }

    @JavascriptInterface
    public String getAppVersion() {
        // The same fixed value is sent as appVersion by the update check in UpdateCheckRunnable.
        return String.valueOf(36);
    }

    @JavascriptInterface
    public void setSpeakerOn(boolean on) {
        // With no Activity attached, the speaker is switched directly on the helper's
        // AudioManager, and only while CallHelper reports an active call with a context and a
        // current call.
        if (activity == null) {
            if (CallHelper.callActive) {
                Context context = CallHelper.appContext;
                if (context != null && CallHelper.webView != null) {
                    AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                    if (audioManager != null) {
                        audioManager.setSpeakerphoneOn(on);
                    }
                }
            }
            return;
        }
        MainActivity act = getActivity();
        if (act == null) return;
        // Action 1 of UpdateCheckRunnable sets the speakerphone, and the boolean carries on/off;
        // only action 0 checks for updates.
        act.runOnUiThread(new UpdateCheckRunnable(act, on, 1));
    }

    @JavascriptInterface
    public void onCallStarted() {
        MainActivity act = getActivity();
        if (act == null) return;
        act.runOnUiThread(new UiActionRunnable(act, 7));
    }

    @JavascriptInterface
    public void onCallEnded() {
        // With no Activity attached, the helper's call is ended directly, without getActivity().
        if (activity == null) { if (CallHelper.callActive) CallHelper.endCall(); return; }
        MainActivity act = getActivity();
        if (act == null) return;
        act.runOnUiThread(new UiActionRunnable(act, 6));
    }

    @JavascriptInterface
    public void onUserLoggedOut() {
        MainActivity act = getActivity();
        if (act == null) return;
        // Clear the WebView cookies and the stored user id/name.
        act.runOnUiThread(new UiActionRunnable(act, 8));
    }

    /**
     * Called from the user-menu "Logout" button. Wipes cookies and prefs immediately, then
     * shows a toast.
     */
    @JavascriptInterface
    public void onLogoutButtonClicked() {
        MainActivity act = getActivity();
        if (act == null) return;
        act.runOnUiThread(new UiActionRunnable(act, 9));
    }

    /**
     * Opens the app's settings screen.
     */
    @JavascriptInterface
    public void openAppSettings() {
        MainActivity act = getActivity();
        if (act == null) return;
        act.runOnUiThread(new UiActionRunnable(act, 10));
    }

    /**
     * Called by the page after a successful login. Stores user_id/name for notification routing.
     */
    @JavascriptInterface
    public void onUserLoggedIn(String userId, String userName) {
        MainActivity act = getActivity();
        if (act == null) return;
        // apply() writes asynchronously; values are stored exactly as the page passes them.
        act.prefs.edit()
                .putString("user_id", userId)
                .putString("user_name", userName)
                .apply();
    }
}
