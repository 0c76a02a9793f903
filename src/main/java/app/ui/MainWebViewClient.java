/*
 * Bridges WebView callbacks into MainActivity's fields and views. onPageStarted records the page
 * host and shows the loaders. onPageCommitVisible and onPageFinished hide the loaders and set
 * pageLoaded, unless errorShown is set. Main-frame load errors end in showLoadError.
 * onPageFinished also runs an engine-version warning once, guarded by initialized, and reads a
 * stored token through JavaScript. doUpdateVisitedHistory keeps the screen on for game pages and
 * saves a recordId. onRenderProcessGone puts a fresh WebView in place after the renderer dies.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.MutableContextWrapper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.desawarbazar.MainActivity;
import com.app.desawarbazar.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MainWebViewClient extends WebViewClient {
    public final MainActivity activity;
    public MainWebViewClient(MainActivity activity) { this.activity = activity; }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Only the host of the page is kept, so later comparisons against lastLoadedHost work on
        // hosts, not full URLs.
        activity.lastLoadedHost = MainActivity.extractHost(url);
        activity.setCallMode(false);
        // A new load hides any error screen left by a failed load and makes the WebView visible
        // again.
        if (activity.errorShown) { activity.errorShown = false; activity.errorLayout.setVisibility(View.GONE); activity.webView.setVisibility(View.VISIBLE); }
        activity.progressBar.setVisibility(View.VISIBLE);
        activity.progressBar.setProgress(10);
        // The center loader shows only until a page first commits. After that pageLoaded stays true
        // and only the top progress bar shows.
        activity.centerLoader.setVisibility(activity.pageLoaded ? View.GONE : View.VISIBLE);
    }

    @Override public void onPageCommitVisible(WebView view, String url) {
        super.onPageCommitVisible(view, url);
        // pageLoaded is set only when no error is showing, so a failed first load still gets the
        // center loader on retry.
        if (!activity.errorShown) { activity.pageLoaded = true; activity.centerLoader.setVisibility(View.GONE); }
        // hideLaunchOverlay runs on both commit and finish, so whichever callback comes first
        // removes the overlay.
        activity.hideLaunchOverlay();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.progressBar.setVisibility(View.GONE);
        activity.centerLoader.setVisibility(View.GONE);
        activity.hideLaunchOverlay();
        if (!activity.errorShown) {
            activity.pageLoaded = true;
        }
        // initialized makes this check run once, after the first load without an error; a failed
        // load or a finishing activity leaves the check for a later page.
        if (!activity.errorShown && !activity.initialized && !activity.isFinishing()) {
            activity.initialized = true;
            int chromeMajor = 0;
            // The major version is read from the user agent. For example, version 108 is below
            // 111, so the dialog shows; a user agent without the token keeps 0 and skips the
            // dialog.
            Matcher matcher = Pattern.compile("Chrome/(\\d+)").matcher(activity.webView.getSettings().getUserAgentString());
            if (matcher.find()) chromeMajor = Integer.parseInt(matcher.group(1));
            if (chromeMajor != 0 && chromeMajor < 111) {
                View dv = LayoutInflater.from(activity).inflate(R.layout.dialog_webview_update, null);
                ((TextView) dv.findViewById(R.id.webview_message)).setText("Your phone's web engine is old (version " + chromeMajor + "), so some pages may not work properly. Please update Android System WebView or Chrome from Play Store.");
                AlertDialog dlg = new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar).setView(dv).setCancelable(true).create();
                if (dlg.getWindow() != null) dlg.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dv.findViewById(R.id.btn_webview_later).setOnClickListener(new ActionClickListener(1, dlg));
                dv.findViewById(R.id.btn_webview_update).setOnClickListener(new RetryClickListener(activity, dlg, 1));
                dlg.show();
                activity.sizeDialog(dlg);
            }
        }

        if (!activity.errorShown && activity.isAppUrl(url) && view != null && url != null && activity.isAppUrl(url)) {
            // The script returns the stored gd_token, or an empty string when localStorage is
            // missing or throws, so the callback always receives a string.
            view.evaluateJavascript("(function(){try{return localStorage.getItem('gd_token')||''}catch(e){return ''}})()", new ValueReceiver(activity, 1, url));
        }
        // Writes cookies to persistent storage after each finished page, so a later process kill
        // keeps them.
        CookieManager.getInstance().flush();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // From API 23 the request-based overload below handles errors, and its super call can
        // forward main-frame errors to this method. The SDK check keeps each error from being
        // shown twice.
        if (Build.VERSION.SDK_INT < 23) {
            showLoadError(errorCode);
        }
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Only main-frame failures bring up the error screen; failing subresources such as images
        // or frames are ignored.
        if (request.isForMainFrame()) {
            showLoadError(error.getErrorCode());
        }
    }

    public void showLoadError(int errorCode) {
        activity.progressBar.setVisibility(View.GONE);
        // Host lookup, connect and timeout codes, or no connectivity at all, count as network
        // errors; any other code, for example a bad URL, gets the generic texts.
        boolean network = errorCode == WebViewClient.ERROR_HOST_LOOKUP
                || errorCode == WebViewClient.ERROR_CONNECT
                || errorCode == WebViewClient.ERROR_TIMEOUT
                || !activity.isNetworkConnected();
        String title = network ? activity.getString(R.string.no_internet_title)
                : activity.getString(R.string.generic_error_title);
        String message = network ? activity.getString(R.string.no_internet_message)
                : activity.getString(R.string.generic_error_message);
        MainActivity.showLoadError(activity, title, message, !network);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Web links inside subframes stay in the WebView
        String u = request.getUrl().toString();
        // Returning false lets the WebView load the frame itself. Main-frame requests, and non-web
        // schemes in subframes, go to handleUrlIntent, whose return value decides.
        if (!request.isForMainFrame() && (u.startsWith("http://") || u.startsWith("https://"))) {
            return false;
        }
        return activity.handleUrlIntent(request.getUrl().toString());
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
        Uri uri = Uri.parse(url);
        activity.lastLoadedHost = MainActivity.extractHost(url);
        // Game pages keep the screen on. Elsewhere the flag is cleared only outside call mode, so
        // a call keeps the screen awake while the user navigates.
        if (url != null && (url.contains("/casino/game") || url.contains("load-game.php"))) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else if (!activity.callMode) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        String regid = activity.isAppUrl(url) ? uri.getQueryParameter("recordId") : null;
        // Only a run of 1 to 12 digits is stored: recordId=12345 is saved as user_id, while 12a or
        // a 13-digit value is ignored.
        if (regid != null && regid.matches("\\d{1,12}")) {
            android.util.Log.d("MainActivity", "recordId: " + regid);
            activity.prefs.edit().putString("user_id", regid).apply();
            // Runs the same token script as onPageFinished; UserTokenCallback receives the result
            // along with the page URL and the recordId.
            view.evaluateJavascript("(function(){try{return localStorage.getItem('gd_token')||''}catch(e){return ''}})()", new UserTokenCallback(activity, url, regid));
        }
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    // Replaces the crashed WebView with a fresh one and reloads a safe page.
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // Returning true for a WebView that is not the activity's current one keeps the app alive
        // without rebuilding anything; returning false would make the system kill the app process.
        if (view != activity.webView) return true;
        String currentUrl = "";
        try { if (view.getUrl() != null) currentUrl = view.getUrl(); } catch (Exception e) {}
        android.util.Log.e("WebView", "Render process gone, didCrash=" + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && detail.didCrash()) + " url=" + currentUrl);

        ViewGroup holder = activity.findViewById(R.id.webview_holder);
        // The dead WebView is detached and destroyed before a replacement takes its place in the
        // same holder.
        if (holder != null) holder.removeView(view);
        try { view.destroy(); } catch (Exception e) {}

        // These fields are reset together with the WebView, so none of them carries over to the
        // new instance.
        activity.jsBridge = null;
        activity.scriptHandle = null;
        activity.resumedFromCall = false;

        // Wrapping the activity in a MutableContextWrapper lets this WebView's context be swapped
        // later without recreating the view.
        activity.webView = new android.webkit.WebView(new MutableContextWrapper(activity));
        activity.webView.setVerticalScrollBarEnabled(true);
        activity.webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        activity.webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        if (holder != null) holder.addView(activity.webView, new FrameLayout.LayoutParams(-1, -1));
        activity.configureWebView();

        // A crashed game page is not reloaded; the game list is shown instead
        String restoreUrl;
        if (currentUrl.contains("/casino/game")) {
            // A home URL that ends in a slash gets more-games appended directly; otherwise it gets
            // /more-games, so exactly one slash separates the two.
            restoreUrl = activity.homeUrl.endsWith("/") ? activity.homeUrl + "more-games" : activity.homeUrl + "/more-games";
        } else restoreUrl = activity.homeUrl;
        Toast.makeText(activity, "Game graphics reset — returning safely", Toast.LENGTH_SHORT).show();
        activity.webView.loadUrl(restoreUrl);
        return true;
    }
}
