/*
 * Runs one MainActivity action chosen by the actionId fixed at construction. Instances are posted
 * with runOnUiThread or handed to dialogs and other callers, and most actions touch views or the
 * WebView, so they belong on the main thread. Any id outside 0 to 9, including 10, opens the
 * settings screen.
 */
package app.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.app.desawarbazar.MainActivity;
import com.app.desawarbazar.SettingsActivity;

/**
 * UI-thread actions for {@link com.app.desawarbazar.MainActivity}, selected by a small int.
 */
public final class UiActionRunnable implements Runnable {
    public final int actionId;
    public final com.app.desawarbazar.MainActivity activity;

    public UiActionRunnable(com.app.desawarbazar.MainActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (actionId) {
            case 0: { // unlock : confirmed
                activity.unlockPending = false;
                activity.wasLocked = true;
                // Confirming records lastStopTime with elapsedRealtime, a clock that wall-clock
                // changes do not affect, and sets wasLocked before hiding lockOverlay.
                activity.lastStopTime = android.os.SystemClock.elapsedRealtime();
                activity.lockOverlay.setVisibility(View.GONE);
                break;
            }
            case 1: { // unlock : cancelled
                activity.unlockPending = false;
                break;
            }
            case 2: { // hide launch overlay, ensure style
                activity.launchOverlay.setVisibility(View.GONE);
                activity.applyWindowStyle(false);
                break;
            }
            case 3: { // read the auth token from the page
                // Action 3 returns early if the WebView is gone, the activity is finishing, or the
                // current URL fails isAppUrl. The URL is captured and passed to ValueReceiver with
                // the result.
                if (activity.webView == null || activity.isFinishing()) return;
                String cur = activity.webView.getUrl();
                if (!activity.isAppUrl(cur)) return;

                final MainActivity act = activity;
                final String tokenCheckUrl = cur;

                WebView webView = act.webView;
                if (webView != null && tokenCheckUrl != null && act.isAppUrl(tokenCheckUrl)) {
                    // The script yields the stored item or an empty string, including when
                    // localStorage access throws; ValueReceiver kind 1 receives the evaluated
                    // result.
                    String js = "(function(){try{return localStorage.getItem('gd_token')||''}catch(e){return ''}})()";
                    webView.evaluateJavascript(js, new ValueReceiver(act, 1, tokenCheckUrl));
                }
                break;
            }
            case 4: {
                activity.injectStartScript();
                break;
            }
            case 5: { // fade in the spinner while the launch overlay is still shown
                // The spinner fades in over 300 ms only while launchOverlay is visible, so a post
                // that runs after the overlay is gone does nothing.
                if (activity.launchOverlay.getVisibility() == View.VISIBLE) {
                    activity.launchSpinner.animate().alpha(1f).setDuration(300);
                }
                break;
            }
            case 6: { // setCallMode(false) : call ended
                activity.setCallMode(false);
                break;
            }
            case 7: { // setCallMode(true) : call started
                activity.setCallMode(true);
                break;
            }
            case 8: { // onUserLoggedOut : purge cookies + prefs
                // removeAllCookies runs asynchronously with no callback, and flush then writes the
                // cookie store to storage.
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
                activity.prefs.edit().remove("user_id").remove("user_name").apply();
                break;
            }
            case 9: { // onLogoutButtonClicked : same wipe + toast
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
                activity.prefs.edit().remove("user_id").remove("user_name").apply();
                // Action 9 differs from action 8 only by this toast.
                Toast.makeText(activity, "Logged out", Toast.LENGTH_SHORT).show();
                break;
            }
            // Request code 1008 identifies the settings screen's result when it returns to the
            // activity.
            default:
                // openAppSettings (action 10): the app's own settings screen.
                activity.startActivityForResult(new Intent(activity, SettingsActivity.class), 1008);
        }
    }
}
