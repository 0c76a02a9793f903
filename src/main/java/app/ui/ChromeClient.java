/*
 * Implements the WebView's chrome callbacks by reading and writing fields of the MainActivity
 * given to the constructor, so each handler relies on that activity's views and fields being set
 * up. A popup window gets a throwaway WebView whose PopupWebViewClient reroutes its navigation.
 * Geolocation and file-chooser requests are answered at once when the Android permission is
 * already held. Otherwise the callback or params are parked on the activity and a runtime
 * permission request is issued, so the activity's permission result must finish them. Fullscreen
 * custom views and mic/camera consent dialogs each keep at most one live instance in activity
 * fields.
 */
package app.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.app.desawarbazar.MainActivity;

import app.display.ImmersiveHelper;

/**
 * WebView chrome: popups, file chooser, progress bar, geolocation + permission requests,
 * custom-view fullscreen, and native JS alert/confirm/prompt, all backed by {@link MainActivity}.
 */
public final class ChromeClient extends WebChromeClient {
    public static final int defaultValue = 0;

    public final MainActivity activity;

    public ChromeClient(MainActivity activity) { this.activity = activity; }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Fetch the focused link's data and hand it to the popup's client.
        Message hrefMsg = new Handler(Looper.getMainLooper()).obtainMessage();
        // The Bundle read from hrefMsg next is passed to PopupWebViewClient as extras, where it
        // only feeds buildContentDisposition when the popup turns out to be a download.
        view.requestFocusNodeHref(hrefMsg);
        Bundle hrefData = hrefMsg.getData();

        WebView popupWv = new WebView(activity);
        popupWv.setWebViewClient(new PopupWebViewClient(this, hrefData));
        // WebView expects the new window to be supplied through the WebViewTransport carried in
        // resultMsg, followed by sending that message; returning true then reports that a window
        // was created.
        WebView.WebViewTransport t = (WebView.WebViewTransport) resultMsg.obj;
        t.setWebView(popupWv);
        resultMsg.sendToTarget();

        // The popup only catches navigation: it is not added to any layout here, and it is
        // destroyed 5000 ms later through a post on the main WebView.
        activity.webView.postDelayed(() -> popupWv.destroy(), 5000L);
        return true;
    }

    @Override
    public void onProgressChanged(WebView view, int pct) {
        activity.progressBar.setProgress(pct);
        // Progress runs from 0 to 100. Only exactly 100 hides both indicators; any lower value,
        // for example 40 during a reload, shows the bar again, while the spinner follows
        // pageLoaded.
        if (pct == 100) {
            activity.progressBar.setVisibility(View.GONE);
            activity.centerLoader.setVisibility(View.GONE);
        } else {
            activity.progressBar.setVisibility(View.VISIBLE);
            // Keep the spinner hidden once a page has loaded.
            activity.centerLoader.setVisibility(activity.pageLoaded ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, final GeolocationPermissions.Callback cb) {
        // Origins that fail isAppUrl are refused without a prompt; the two false arguments deny
        // access and do not retain that decision.
        if (!activity.isAppUrl(origin)) { cb.invoke(origin, false, false); return; }
        // The callback and origin are stored before the branch so they can still be used after the
        // system permission dialog; a later prompt overwrites them.
        activity.geolocationCallback = cb;
        activity.geolocationOrigin = origin;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            cb.invoke(origin, true, false);
        } else {
            // The answer comes back asynchronously under request code 1004, so in this branch cb
            // is not invoked here and waits in activity.geolocationCallback.
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1004);
        }
    }

    @Override
    public void onHideCustomView() {
        // With no custom view showing, the method returns at once, so a second hide call does
        // nothing.
        if (activity.fullscreenView == null) return;
        activity.fullscreenContainer.removeView(activity.fullscreenView);
        activity.fullscreenContainer.setVisibility(View.GONE);
        activity.webView.setVisibility(View.VISIBLE);
        // Clearing fullscreenView lets onShowCustomView accept a new view again, since it refuses
        // one while this field is set.
        activity.fullscreenView = null;
        if (activity.customViewCallback != null) {
            // The callback is told only after the view is detached, then cleared, so it fires at
            // most once per shown view.
            activity.customViewCallback.onCustomViewHidden();
            activity.customViewCallback = null;
        }
        activity.showSystemBars();
    }

    // Native dialogs for HTML alert, confirm and prompt.
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        // Returning true keeps the page's JavaScript waiting until the JsResult handed to the
        // listeners is completed by the button or by cancelling the dialog.
        new AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, new JsResultClickListener(result, 2))
            .setOnCancelListener(new JsCancelListener(result, 1))
            .create().show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        new AlertDialog.Builder(activity)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, new JsResultClickListener(result, 0))
            .setNegativeButton(android.R.string.cancel, new JsResultClickListener(result, 1))
            .setOnCancelListener(new JsCancelListener(result, 0))
            .create().show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        // The parameter defaultValue shadows the static field of the same name, so the box starts
        // with the page's default text; the EditText is passed to JsPromptListener together with
        // the result.
        EditText input = new EditText(activity);
        input.setText(defaultValue);
        new AlertDialog.Builder(activity)
            .setMessage(message)
            .setView(input)
            .setPositiveButton(android.R.string.ok, new JsPromptListener(result, 1, input))
            .setNegativeButton(android.R.string.cancel, new DialogActionListener(2, result))
            .setOnCancelListener(new JsCancelListener(result, 2))
            .create().show();
        return true;
    }

    // Pages outside the trusted origins get a consent dialog before mic/camera access.
    @Override
    public void onPermissionRequest(final PermissionRequest pr) {
        final String origin = pr.getOrigin().toString();

        // Origins accepted by isTrustedUrl go straight to handlePermissionRequest with no dialog
        // and nothing recorded in permissionGrantMap.
        if (activity.isTrustedUrl(origin)) { activity.handlePermissionRequest(pr); return; }
        // Re-use a prior grant decision for this origin so the user
        // does not get re-prompted every time the page mints a new PermissionRequest instance.
        Boolean prior = activity.permissionGrantMap.get(origin);
        // The map is keyed by origin alone, so a stored true forwards and a stored false denies
        // even when the new request asks for different resources.
        if (prior != null) { if (prior) activity.handlePermissionRequest(pr); else pr.deny(); return; }

        String[] res = pr.getResources();
        boolean wantsAudio = false, wantsVideo = false;
        // Resources other than audio or video capture only leave both flags false; a request made
        // up only of such resources is denied below without a dialog.
        for (String r : res) {
            if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(r)) wantsAudio = true;
            else if (PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(r)) wantsVideo = true;
        }
        if (!wantsAudio && !wantsVideo) { pr.deny(); return; }

        // Cancel any prior in-flight request (only the most recent
        // matters to the user) and dismiss any existing consent dialog before spawning.
        if (activity.pendingCaptureRequest != null) activity.pendingCaptureRequest.deny();
        if (activity.consentDialog != null) activity.consentDialog.dismiss();

        // For example, audio plus video gives "microphone and camera", and video alone gives
        // "camera".
        String what = (wantsAudio && wantsVideo) ? "microphone and camera" : (wantsAudio ? "microphone" : "camera");
        // When extractHost returns an empty string, the full origin text is shown instead.
        String host = MainActivity.extractHost(origin); if (host.isEmpty()) host = origin;
        // The request is recorded as pending so onPermissionRequestCanceled and the next incoming
        // request can find it; the decision and cancel listeners get the activity, origin and
        // request.
        activity.pendingCaptureRequest = pr;
        activity.consentDialog = new AlertDialog.Builder(activity)
            .setTitle("Allow " + what + "?")
            .setMessage(host + " wants to use your " + what + ".")
            .setPositiveButton("Allow", new PermissionDecisionListener(activity, origin, pr, 0))
            .setNegativeButton("Block", new PermissionDecisionListener(activity, origin, pr, 1))
            .setOnCancelListener(new PermissionCancelListener(activity, pr))
            .show();
    }

    @Override
    public void onPermissionRequestCanceled(PermissionRequest pr) {
        // Only the request whose dialog is showing is cleared; any other cancelled request is
        // ignored, and the PermissionRequest itself is not answered here.
        if (pr == activity.pendingCaptureRequest && activity.consentDialog != null) {
            activity.pendingCaptureRequest = null;
            activity.consentDialog.dismiss();
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback cb) {
        // A second custom view while one is shown is refused by telling its own callback that it
        // is hidden.
        if (activity.fullscreenView != null) { cb.onCustomViewHidden(); return; }
        activity.fullscreenView = view;
        activity.customViewCallback = cb;
        // The view goes into fullscreenContainer and the WebView is hidden; onHideCustomView
        // undoes exactly these steps.
        activity.fullscreenContainer.addView(view);
        activity.fullscreenContainer.setVisibility(View.VISIBLE);
        activity.webView.setVisibility(View.GONE);
        // On Android R (API 30) and later, WindowInsetsController hides the system bars. Older
        // versions use the deprecated flags, where IMMERSIVE_STICKY lets bars reappear only
        // briefly after a swipe.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController c = activity.getWindow().getInsetsController();
            if (c != null) { c.hide(WindowInsets.Type.systemBars()); ImmersiveHelper.hideBars(c); }
        } else {
            //noinspection deprecation
            activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> cb, FileChooserParams p) {
        // A pending chooser callback is answered with null before the new one takes its place.
        if (activity.fileCallback != null) { activity.fileCallback.onReceiveValue(null); activity.fileCallback = null; }
        activity.fileCallback = cb;
        // Camera permission is requested only when the chooser accepts images and CAMERA is not
        // yet granted; the params are parked in fileChooserParams under request code 1005, and
        // otherwise the chooser opens at once.
        if (MainActivity.acceptsImages(p) && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Continued in onRequestPermissionsResult.
            activity.fileChooserParams = p;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1005);
        } else {
            activity.launchFileChooser(p);
        }
        // Returning true tells WebView that cb will be answered later through fileCallback.
        return true;
    }
}
