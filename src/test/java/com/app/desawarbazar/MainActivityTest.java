/*
 * Exercises MainActivity under Robolectric: launch and start-URL choice, link and popup routing,
 * downloads, file uploads, page error states, JavaScript dialogs, web permissions, the JavaScript
 * bridge and the app lock. start grants the notification permission, builds and sets up the
 * activity, then drains the main looper, so most tests begin with home loaded and no permission
 * prompt pending. Tests reach into the activity's fields (webView, prefs, overlays) and call the
 * WebView's clients and listeners directly through ShadowWebView. They then read back loaded URLs,
 * started intents, dialogs, toasts and snackbars. Small fake implementations of
 * WebResourceRequest, FileChooserParams, PermissionRequest, WebResourceError and
 * RenderProcessGoneDetail feed those callbacks.
 */
package com.app.desawarbazar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import org.robolectric.RuntimeEnvironment;

import app.ui.JsBridge;

import com.google.android.material.snackbar.SnackbarContentLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The home URL; tests expect it wherever the activity falls back to home.
     */
    static final String HOME = "https://sampleapp.example/";

    // Notifications are allowed first: a pending permission request would answer the next one at once.
    static MainActivity start(Intent intent) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Drains work the activity posted to the main looper during setup, so checks see the
        // settled state.
        idle();
        return a;
    }

    static MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static ShadowWebView web(MainActivity a) {
        return shadowOf(a.webView);
    }

    static Intent nextStarted(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /**
     * Minimal request: only the URL and whether it is for the main frame vary; the rest are fixed
     * GET values with a gesture and no headers.
     */
    static WebResourceRequest req(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    static WebChromeClient.FileChooserParams params(String accept, boolean capture) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            // A null accept string gives a null array rather than an empty one.
            public String[] getAcceptTypes() { return accept == null ? null : new String[]{accept}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    /**
     * Records how the activity answers a web permission request. granted keeps the resources
     * passed to grant and denied turns true on deny, so tests can check the answer afterwards.
     */
    static class Request extends PermissionRequest {
        final String origin; final String[] res; String[] granted; boolean denied;
        Request(String origin, String... res) { this.origin = origin; this.res = res; }
        public Uri getOrigin() { return Uri.parse(origin); }
        public String[] getResources() { return res; }
        public void grant(String[] r) { granted = r; }
        public void deny() { denied = true; }
    }

    static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(int which) {
        // Clicks a button of the newest dialog, then drains the looper so work posted by the click
        // runs.
        latestDialog().getButton(which).performClick();
        idle();
    }

    static SnackbarContentLayout snackbar(Activity a) {
        android.view.ViewGroup content = a.findViewById(android.R.id.content);
        // Assumes the snackbar is the last child added to the content view, with its content
        // layout as that frame's first child; any view added later would break this lookup.
        return (SnackbarContentLayout) ((FrameLayout) content.getChildAt(content.getChildCount() - 1)).getChildAt(0);
    }

    static void checkActivities(boolean on) {
        // With checking on, Robolectric throws ActivityNotFoundException when no activity resolves
        // an intent, which is how the no-app paths are reached.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(on);
    }

    @Test
    public void launchLoadsHomeCreatesChannelsStoresTokenAndAsksForNotifications() {
        // Built directly rather than through start, so the notification permission is not granted
        // and the launch must request it.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        assertEquals(HOME, web(a).getLastLoadedUrl());
        NotificationManager nm = a.getSystemService(NotificationManager.class);
        for (String id : new String[]{"desawar_alerts", "desawar_results", "desawar_offers", "desawar_money"})
            assertNotNull(id, nm.getNotificationChannel(id));
        // A non-empty fcm_token shows the launch stored a token.
        assertFalse(a.prefs.getString("fcm_token", "").isEmpty());
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertEquals(a.getColor(R.color.splash_top), a.getWindow().getStatusBarColor());
        // The launch overlay waits for page content, then fades out and the theme bars come back.
        assertEquals(View.VISIBLE, a.launchOverlay.getVisibility());
        // The overlay stays until the page commits and the last evaluated script answers "true".
        // After one second of looper time it is gone and the status bar has its normal color
        // again.
        web(a).getWebViewClient().onPageCommitVisible(a.webView, HOME);
        web(a).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, a.launchOverlay.getVisibility());
        assertEquals(a.getColor(R.color.status_bar), a.getWindow().getStatusBarColor());
    }

    @Test
    public void startUrlComesFromDeepLinkNotificationOrCallLink() {
        assertEquals("https://sampleapp.example/x",
                web(start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://sampleapp.example/x")))).getLastLoadedUrl());
        // A deep link to a foreign host falls back to home.
        assertEquals(HOME, web(start(new Intent(Intent.ACTION_VIEW, Uri.parse("https://evil.example/")))).getLastLoadedUrl());
        // The notification_url, link and call_url extras each choose the start URL when it is on
        // an accepted host.
        assertEquals("https://sampleapp.example/n",
                web(start(new Intent().putExtra("notification_url", "https://sampleapp.example/n"))).getLastLoadedUrl());
        assertEquals("https://sampleapp.example/l",
                web(start(new Intent().putExtra("link", "https://sampleapp.example/l"))).getLastLoadedUrl());
        // The call host is not an app host, yet a call_url on it is loaded.
        assertEquals("https://chat.messenger.example/c",
                web(start(new Intent().putExtra("call_url", "https://chat.messenger.example/c"))).getLastLoadedUrl());
        assertEquals(HOME, web(start(new Intent().putExtra("call_url", "https://evil.example/c"))).getLastLoadedUrl());
        // An external notification link opens in the browser; the app loads home.
        MainActivity a = start(new Intent().putExtra("notification_url", "https://news.example/n"));
        assertEquals(HOME, web(a).getLastLoadedUrl());
        assertEquals("https://news.example/n", nextStarted(a).getDataString());
    }

    @Test
    public void linkRoutingByScheme() {
        MainActivity a = start();
        WebViewClient client = web(a).getWebViewClient();
        // Returning true from shouldOverrideUrlLoading means the WebView does not load the link
        // itself; a tel link becomes a dial intent.
        assertTrue(client.shouldOverrideUrlLoading(a.webView, req("tel:123", true)));
        assertEquals(Intent.ACTION_DIAL, nextStarted(a).getAction());
        // mailto becomes a compose intent; a foreign https link goes out as a VIEW intent with the
        // same data.
        assertTrue(a.handleUrlIntent("mailto:a@b.example"));
        assertEquals(Intent.ACTION_SENDTO, nextStarted(a).getAction());
        assertTrue(a.handleUrlIntent("https://news.example/"));
        assertEquals("https://news.example/", nextStarted(a).getDataString());
        // The site's own http is upgraded; in-app https and web links in subframes stay in the WebView.
        assertTrue(a.handleUrlIntent("http://sampleapp.example/p"));
        assertEquals("https://sampleapp.example/p", web(a).getLastLoadedUrl());
        // Returning false keeps the link in the WebView: an app https page in the main frame, and
        // a foreign page in a subframe.
        assertFalse(client.shouldOverrideUrlLoading(a.webView, req("https://sampleapp.example/q", true)));
        assertFalse(client.shouldOverrideUrlLoading(a.webView, req("https://ads.example/", false)));
        // From here on a missing target app throws, so the custom scheme fails to resolve and a
        // toast appears while the call still returns true.
        checkActivities(true);
        assertTrue(a.handleUrlIntent("whatsapp://send?text=hi"));
        assertEquals("App not installed", ShadowToast.getTextOfLatestToast());
        // intent: with an https fallback on an in-app host loads the fallback here.
        assertTrue(a.handleUrlIntent("intent://x#Intent;scheme=foo;S.browser_fallback_url=https%3A%2F%2Fsampleapp.example%2Ff;end"));
        assertEquals("https://sampleapp.example/f", web(a).getLastLoadedUrl());
        // With no browser the WebView keeps a foreign link.
        assertFalse(a.handleUrlIntent("https://news.example/"));
        // Activity checking is turned back off after the no-browser case.
        checkActivities(false);
    }

    @Test
    public void hostRules() {
        MainActivity a = start();
        // App URLs are the app host and its subdomains over https only. A host that merely ends
        // with the same letters, without a dot, does not match.
        assertTrue(a.isAppUrl("https://m.sampleapp.example/"));
        assertTrue(a.isAppUrl("https://api2.sampleapp.example/"));
        assertFalse(a.isAppUrl("http://sampleapp.example/"));
        assertFalse(a.isAppUrl("https://notsampleapp.example/"));
        // The built-in in-app host is accepted even over http.
        assertTrue(a.isInAppHost("http://chat.messenger.example/"));
        assertFalse(a.isInAppHost("https://pay.example/"));
        // Hosts in the cfg_inapp_hosts preference join the in-app list together with their
        // subdomains, but this one is accepted only over https.
        a.prefs.edit().putString("cfg_inapp_hosts", "pay.example").commit();
        assertTrue(a.isInAppHost("https://x.pay.example/"));
        assertFalse(a.isInAppHost("http://pay.example/"));
    }

    @Test
    public void popupRoutesAppUrlDocumentAndExternalLink() {
        MainActivity a = start();
        WebChromeClient chrome = web(a).getWebChromeClient();
        List<WebView> popups = new ArrayList<>();
        // Three popups, one per routing case; each onCreateWindow returns true and hands back a
        // new WebView through the transport in the message.
        for (int i = 0; i < 3; i++) {
            WebView.WebViewTransport t = a.webView.new WebViewTransport();
            Message m = Message.obtain(new android.os.Handler(Looper.getMainLooper()), 0, t);
            assertTrue(chrome.onCreateWindow(a.webView, false, true, m));
            popups.add(t.getWebView());
        }
        WebViewClient pc = shadowOf(popups.get(0)).getWebViewClient();
        // An app URL opened in a popup is loaded in the main WebView.
        assertTrue(pc.shouldOverrideUrlLoading(popups.get(0), req("https://sampleapp.example/w", true)));
        assertEquals("https://sampleapp.example/w", web(a).getLastLoadedUrl());
        // A .pdf path, even with a query string, is treated as a document and enqueued as one
        // download.
        shadowOf(popups.get(1)).getWebViewClient().shouldOverrideUrlLoading(popups.get(1), req("https://files.example/r.pdf?x=1", true));
        DownloadManager dm = a.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // A foreign link from a popup goes to an outside activity.
        shadowOf(popups.get(2)).getWebViewClient().shouldOverrideUrlLoading(popups.get(2), req("https://news.example/", true));
        assertEquals("https://news.example/", nextStarted(a).getDataString());
    }

    @Test
    public void pageDownloadIsEnqueuedWithTypeAndCookiesAndAnnounced() {
        MainActivity a = start();
        // The cookie is set before the download starts so the enqueued request can carry it as a
        // header.
        android.webkit.CookieManager.getInstance().setCookie("https://sampleapp.example/", "sid=1");
        // A generic server type: the file keeps its name and gets the type of its extension.
        shadowOf(a.webView).getDownloadListener().onDownloadStart("https://sampleapp.example/f/get?id=7", "UA",
                "attachment; filename=\"statement-2024.pdf\"", "application/octet-stream", 10);
        DownloadManager dm = a.getSystemService(DownloadManager.class);
        // downloadIds holds the ids of downloads this activity enqueued; the only one so far is
        // read back.
        long id = (Long) a.downloadIds.iterator().next();
        org.robolectric.shadows.ShadowDownloadManager.ShadowRequest r = shadowOf(shadowOf(dm).getRequest(id));
        assertEquals("application/pdf", r.getMimeType());
        assertEquals("statement-2024.pdf", r.getTitle().toString());
        assertTrue(r.getRequestHeaders().toString().contains("sid=1"));
        SnackbarContentLayout bar = snackbar(a);
        // The snackbar announces the start with the file name taken from the content disposition.
        assertEquals("" + a.getString(R.string.download_started) + " statement-2024.pdf", bar.getMessageView().getText().toString());
        // A finished download of ours that the manager can't open gives a toast; the id is consumed.
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(a.getPackageName()));
        // Lets the completion broadcast, limited to this package, reach the activity's receiver
        // before the check.
        idle();
        assertFalse(a.downloadIds.contains(id));
        // A specific type is kept, and so is the name.
        shadowOf(a.webView).getDownloadListener().onDownloadStart("https://sampleapp.example/f/get?id=8", "UA",
                "attachment; filename=\"ledger-may.csv\"", "text/csv", 10);
        r = shadowOf(shadowOf(dm).getRequest((Long) a.downloadIds.iterator().next()));
        assertEquals("text/csv", r.getMimeType());
        assertEquals("ledger-may.csv", r.getTitle().toString());
    }

    @Test
    public void deniedStoragePermissionSnackbarAsksAgain() {
        MainActivity a = start();
        // -1 is PERMISSION_DENIED; the denial leaves a snackbar whose action repeats the request
        // with the same code.
        a.onRequestPermissionsResult(1003, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{-1});
        Button action = snackbar(a).getActionView();
        assertEquals(a.getString(R.string.grant_permission), action.getText().toString());
        action.performClick();
        assertEquals(1003, shadowOf(a).getLastRequestedPermission().requestCode);
    }

    @Test
    public void buildContentDispositionRules() {
        Bundle b = new Bundle();
        b.putString("url", "https://x.example/r.pdf");
        b.putString("title", " Result June.pdf ");
        // With a matching URL, the title is trimmed and its inner space becomes an underscore.
        assertEquals("attachment; filename=\"Result_June.pdf\"", MainActivity.buildContentDisposition("https://x.example/r.pdf", b));
        // Null when the bundle's url differs from the download URL. It is also null when the
        // title's extension differs from the URL's (.doc against .pdf) and when no bundle is
        // given.
        assertNull(MainActivity.buildContentDisposition("https://x.example/other.pdf", b));
        b.putString("title", "Result.doc");
        assertNull(MainActivity.buildContentDisposition("https://x.example/r.pdf", b));
        assertNull(MainActivity.buildContentDisposition("https://x.example/r.pdf", null));
    }

    @Test
    public void fileUploadAsksCameraThenReturnsPickedFile() {
        MainActivity a = start();
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> cb = v -> got[0] = v;
        // An image accept type without the camera permission first requests it with code 1005 and
        // returns true, leaving the page's callback pending.
        assertTrue(web(a).getWebChromeClient().onShowFileChooser(a.webView, cb, params("image/*", false)));
        assertEquals(1005, shadowOf(a).getLastRequestedPermission().requestCode);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Makes sure the app's pictures directory exists before the grant leads to the camera
        // intent being built.
        a.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES).mkdirs();
        a.onRequestPermissionsResult(1005, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        // The grant opens a chooser with request code 1001 whose first initial intent is the
        // camera, writing to a content URI.
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1001, chooser.requestCode);
        Intent camera = (Intent) chooser.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        assertEquals("content", ((Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getScheme());
        Uri picked = Uri.parse("content://docs/1");
        // The picked URI goes back to the page's callback, and fileCallback is set back to null.
        a.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, got[0]);
        assertNull(a.fileCallback);
    }

    @Test
    public void acceptTypesRules() {
        // Extensions map to types case-insensitively, spaces are trimmed and duplicates dropped in
        // first-seen order: ".PDF, image/png,.pdf" gives pdf then png.
        assertArrayEquals(new String[]{"application/pdf", "image/png"}, MainActivity.parseAcceptTypes(params(".PDF, image/png,.pdf", false)));
        assertEquals(0, MainActivity.parseAcceptTypes(null).length);
        assertFalse(MainActivity.acceptsImages(params("application/pdf", false)));
        assertTrue(MainActivity.acceptsImages(params(".unknownext", false)));
        assertTrue(MainActivity.acceptsImages(params("*/*", false)));
    }

    @Test
    public void pageStatesProgressErrorRetryAndRecovery() {
        MainActivity a = start();
        WebChromeClient chrome = web(a).getWebChromeClient();
        // Partial progress shows the top bar; reaching 100 hides the center loader.
        chrome.onProgressChanged(a.webView, 40);
        assertEquals(View.VISIBLE, a.progressBar.getVisibility());
        chrome.onProgressChanged(a.webView, 100);
        assertEquals(View.GONE, a.centerLoader.getVisibility());
        // A network error shows the error screen and the retry dialog, whose button reloads.
        web(a).getWebViewClient().onReceivedError(a.webView, req(HOME, true), error(WebViewClient.ERROR_HOST_LOOKUP));
        // A host lookup failure counts as no internet: the error screen, that title and a retry
        // dialog.
        assertEquals(View.VISIBLE, a.errorLayout.getVisibility());
        assertEquals(a.getString(R.string.no_internet_title), a.errorTitle.getText().toString());
        latestDialog().findViewById(R.id.btn_retry).performClick();
        assertEquals(1, web(a).getReloadInvocations());
        assertEquals(View.GONE, a.errorLayout.getVisibility());
        // A server error gets the screen only; a failed subresource changes nothing.
        ShadowAlertDialog.reset();
        // The dialog record is cleared first so the null check below proves that no new dialog
        // appeared. A failed non-main-frame request leaves the error screen hidden.
        web(a).getWebViewClient().onReceivedError(a.webView, req(HOME + "x.png", false), error(WebViewClient.ERROR_UNKNOWN));
        assertEquals(View.GONE, a.errorLayout.getVisibility());
        web(a).getWebViewClient().onReceivedError(a.webView, req(HOME, true), error(WebViewClient.ERROR_UNKNOWN));
        assertEquals(a.getString(R.string.generic_error_title), a.errorTitle.getText().toString());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A crashed renderer gets a fresh WebView on home.
        WebView old = a.webView;
        // Returning true means the crash is handled; the activity swaps in a new WebView and loads
        // home.
        assertTrue(web(a).getWebViewClient().onRenderProcessGone(old, new RenderProcessGoneDetail() {
            public boolean didCrash() { return true; }
            public int rendererPriorityAtExit() { return 0; }
        }));
        assertNotSame(old, a.webView);
        assertEquals(HOME, web(a).getLastLoadedUrl());
    }

    @Test
    public void oldWebViewGetsUpdateDialogOpeningStore() {
        MainActivity a = start();
        // A user agent reporting version 100 triggers the update prompt once the page finishes.
        a.webView.getSettings().setUserAgentString("Mozilla/5.0 Chrome/100.0.1 Mobile");
        web(a).getWebViewClient().onPageFinished(a.webView, HOME);
        AlertDialog d = latestDialog();
        assertTrue(d.isShowing());
        d.findViewById(R.id.btn_webview_update).performClick();
        assertFalse(d.isShowing());
        // The prompt's button closes it and opens the store page for the system WebView package.
        assertEquals("market://details?id=com.google.android.webview", nextStarted(a).getDataString());
    }

    static WebResourceError error(int code) {
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "e"; }
        };
    }

    @Test
    public void jsDialogsAnswerThePage() {
        MainActivity a = start();
        WebChromeClient chrome = web(a).getWebChromeClient();
        boolean[] done = new boolean[2];
        // The receiver records that the alert was answered; the positive button confirms it.
        JsResult alert = new JsResult(r -> done[0] = true);
        chrome.onJsAlert(a.webView, HOME, "hi", alert);
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(done[0] && alert.getResult());
        JsResult confirm = new JsResult(r -> { });
        chrome.onJsConfirm(a.webView, HOME, "sure?", confirm);
        // The negative button cancels the confirm.
        click(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(shadowOf(confirm).wasCancelled());
        JsPromptResult prompt = new JsPromptResult(r -> done[1] = true);
        chrome.onJsPrompt(a.webView, HOME, "name?", "bob", prompt);
        // With nothing typed, confirming returns the default value that was passed in.
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals("bob", prompt.getStringResult());
        // Back on an alert still answers it.
        JsResult cancelled = new JsResult(r -> { });
        chrome.onJsAlert(a.webView, HOME, "x", cancelled);
        // Cancelling the dialog still confirms the alert, so the page is not left waiting on it.
        latestDialog().cancel();
        idle();
        assertTrue(cancelled.getResult());
    }

    @Test
    public void geolocationForAppOriginsOnly() {
        MainActivity a = start();
        boolean[] allowed = new boolean[2];
        GeolocationPermissions.Callback cb = (origin, allow, retain) -> allowed[origin.contains("evil") ? 1 : 0] = allow;
        // An app origin triggers an Android location request with code 1004, and granting it
        // allows the origin.
        web(a).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://sampleapp.example", cb);
        assertEquals(1004, shadowOf(a).getLastRequestedPermission().requestCode);
        a.onRequestPermissionsResult(1004, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        assertTrue(allowed[0]);
        // Preset to true so the assertion shows the callback was called with false for the foreign
        // origin.
        allowed[1] = true;
        web(a).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://evil.example", cb);
        assertFalse(allowed[1]);
    }

    @Test
    public void micConsentIsAskedOnceAndRememberedPerOrigin() {
        MainActivity a = start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        WebChromeClient chrome = web(a).getWebChromeClient();
        Request first = new Request("https://meet.example", PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        // The first microphone request from an origin shows a consent dialog; accepting grants
        // exactly the resource asked for.
        chrome.onPermissionRequest(first);
        click(AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE}, first.granted);
        ShadowAlertDialog.reset();
        Request again = new Request("https://meet.example", PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        // The same origin is granted again without a dialog, since the choice is remembered.
        chrome.onPermissionRequest(again);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNotNull(again.granted);
        Request blocked = new Request("https://spy.example", PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        // A refused origin is denied again later without asking; both requests end denied.
        chrome.onPermissionRequest(blocked);
        click(AlertDialog.BUTTON_NEGATIVE);
        Request blockedAgain = new Request("https://spy.example", PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome.onPermissionRequest(blockedAgain);
        assertTrue(blocked.denied && blockedAgain.denied);
        // A trusted origin missing CAMERA is asked through Android (1006), then granted what it got.
        Request own = new Request("https://sampleapp.example", PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome.onPermissionRequest(own);
        assertEquals(1006, shadowOf(a).getLastRequestedPermission().requestCode);
        // The camera is refused, so only the audio resource is granted and video is dropped.
        a.onRequestPermissionsResult(1006, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE}, own.granted);
    }

    @Test
    public void fullscreenVideoAndBackKey() {
        MainActivity a = start();
        boolean[] hidden = new boolean[1];
        View video = new View(a);
        // Showing a custom view swaps the WebView for the fullscreen container.
        web(a).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
        assertEquals(View.VISIBLE, a.fullscreenContainer.getVisibility());
        assertEquals(View.GONE, a.webView.getVisibility());
        // Back first leaves fullscreen through the hide callback. Next it goes back in history
        // when possible. With no history it asks to exit, and the positive button finishes the
        // activity.
        a.onBackPressed();
        assertTrue(hidden[0]);
        assertEquals(View.GONE, a.fullscreenContainer.getVisibility());
        web(a).setCanGoBack(true);
        a.onBackPressed();
        assertEquals(1, web(a).getGoBackInvocations());
        web(a).setCanGoBack(false);
        a.onBackPressed();
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(a.isFinishing());
    }

    @Test
    public void optionsMenu() {
        MainActivity a = start();
        // Navigating elsewhere first shows that the home item really reloads home.
        a.webView.loadUrl("https://sampleapp.example/other");
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_home));
        assertEquals(HOME, web(a).getLastLoadedUrl());
        // Share starts a chooser whose wrapped intent carries the current URL, which is home after
        // the previous step.
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_share));
        Intent share = nextStarted(a).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(HOME, share.getStringExtra(Intent.EXTRA_TEXT));
        // Clearing the cache clears both cache and history and confirms with a toast.
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_clear_cache));
        assertTrue(web(a).wasClearCacheCalled() && web(a).wasClearHistoryCalled());
        assertEquals(a.getString(R.string.cache_cleared), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(a).clickMenuItem(R.id.action_print));
    }

    @Test
    public void jsBridgeOnAppPagesOnly() {
        MainActivity a = start();
        JsBridge bridge = (JsBridge) web(a).getJavascriptInterface("Android");
        // The bridge checks lastLoadedHost; with the app host, its calls are answered and logins
        // are stored.
        a.lastLoadedHost = "sampleapp.example";
        assertEquals(a.prefs.getString("fcm_token", null), bridge.getFcmToken());
        assertEquals("36", bridge.getAppVersion());
        bridge.onUserLoggedIn("42", "Ann");
        assertEquals("42", a.prefs.getString("user_id", null));
        bridge.onLogoutButtonClicked();
        // Logout work is posted to the main looper, so idle runs it before the user_id check.
        idle();
        assertNull(a.prefs.getString("user_id", null));
        assertEquals("Logged out", ShadowToast.getTextOfLatestToast());
        bridge.openAppSettings();
        idle();
        // openAppSettings starts SettingsActivity for a result with code 1008.
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(1008, settings.requestCode);
        assertEquals(SettingsActivity.class.getName(), settings.intent.getComponent().getClassName());
        // On a foreign host the token comes back empty and a login is ignored.
        a.lastLoadedHost = "evil.example";
        assertEquals("", bridge.getFcmToken());
        bridge.onUserLoggedIn("7", "Eve");
        assertNull(a.prefs.getString("user_id", null));
        // The document-start script drops the bridge on every origin but the app's hosts.
        List<String> scripts = androidx.webkit.internal.WebViewGlueCommunicator.scripts.get(a.webView);
        // Exactly one document-start script is registered on this WebView.
        assertEquals(1, scripts.size());
        assertTrue(scripts.get(0).contains("\"sampleapp.example\"") && scripts.get(0).contains("delete window.Android"));
    }

    @Test
    public void appLockOverlayUnlocksAndComesBackAfterSixtySeconds() {
        Application app = RuntimeEnvironment.getApplication();
        // The lock needs both a secure device and the app_lock preference; setup then shows the
        // overlay and a prompt.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(true);
        app.getSharedPreferences("desawarBazarPrefs", 0).edit().putBoolean("app_lock", true).commit();
        org.robolectric.android.controller.ActivityController<MainActivity> c =
                Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        MainActivity a = c.get();
        assertEquals(View.VISIBLE, a.lockOverlay.getVisibility());
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.GONE, a.lockOverlay.getVisibility());
        c.pause().stop();
        // 59 s in the background keeps the app unlocked, while 60 s brings the overlay back, so
        // the cutoff of 60 s is inclusive.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(59));
        c.restart().resume();
        assertEquals(View.GONE, a.lockOverlay.getVisibility());
        c.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
        c.restart().resume();
        assertEquals(View.VISIBLE, a.lockOverlay.getVisibility());
        // Cancelling leaves the overlay; its unlock button asks again.
        latestDialog().cancel();
        idle();
        // Cancelling also clears unlockPending, leaving the overlay's own button to start the next
        // prompt.
        assertFalse(a.unlockPending);
        a.findViewById(R.id.lock_unlock).performClick();
        click(AlertDialog.BUTTON_POSITIVE);
        assertEquals(View.GONE, a.lockOverlay.getVisibility());
        // The device's screen lock is removed: no overlay and no prompt that could not unlock.
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(false);
        // Keeping the last dialog lets assertSame prove that no new prompt opened once the device
        // is no longer secure.
        AlertDialog last = latestDialog();
        c.pause().stop();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        c.restart().resume();
        assertEquals(View.GONE, a.lockOverlay.getVisibility());
        assertSame(last, latestDialog());
    }
}
