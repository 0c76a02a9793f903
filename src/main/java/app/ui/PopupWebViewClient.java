/*
 * Routes the navigation of the throwaway popup WebView made in ChromeClient.onCreateWindow, and
 * always returns true so the popup does not load the URL itself. An http or https URL goes to the
 * main WebView when isAppUrl accepts it. Otherwise it becomes a download if its path ends in a
 * document extension, or it goes to the main WebView for in-app hosts (after upgradeToHttps), or
 * to an external browser. Other schemes go to handleUrlIntent.
 */
package app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.app.desawarbazar.MainActivity;

import java.util.Locale;

/**
 * WebViewClient installed on a temporary WebView created by {@link ChromeClient#onCreateWindow}
 * to intercept the popup's navigation and route it to the main WebView, a download, or
 * {@link android.content.Intent#ACTION_VIEW} as appropriate.
 */
public final class PopupWebViewClient extends WebViewClient {
    public final ChromeClient chromeClient;
    /**
     * extras is the Bundle filled by requestFocusNodeHref and is used only to build a download's
     * Content-Disposition.
     */
    public final Bundle extras;

    public PopupWebViewClient(ChromeClient chromeClient, Bundle extras) {
        this.chromeClient = chromeClient;
        this.extras = extras;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView popup, WebResourceRequest req) {
        MainActivity act = this.chromeClient.activity;
        String u = req.getUrl().toString();
        if (u == null) return true;
        if (u.startsWith("http://") || u.startsWith("https://")) {
            if (act.isAppUrl(u)) {
                act.webView.loadUrl(u);
            } else {
                // Popups may also be downloads.
                String p = Uri.parse(u).getPath();
                if (p != null) {
                    String pl = p.toLowerCase(Locale.ROOT);
                    for (String d : MainActivity.DOCUMENT_EXTENSIONS) { if (pl.endsWith(d)) {
                        WebSettings ws = act.webView.getSettings();
                        act.startDownload(u, ws.getUserAgentString(), MainActivity.buildContentDisposition(u, extras), null);
                        return true;
                    } }
                }
                // isInAppHost is consulted only after isAppUrl has rejected the URL and it was not
                // a download; such URLs load in the main WebView after upgradeToHttps.
                boolean isAppHost = act.isInAppHost(u);
                if (isAppHost) {
                    act.webView.loadUrl(act.upgradeToHttps(u));
                } else {
                    try {
                        act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(u))
                            .addCategory(Intent.CATEGORY_BROWSABLE));
                    } catch (ActivityNotFoundException e) {
                        // When no app can handle the ACTION_VIEW intent, the URL falls back to
                        // loading in the main WebView.
                        act.webView.loadUrl(u);
                    }
                }
            }
        } else {
            act.handleUrlIntent(u);
        }
        return true;
    }
}
