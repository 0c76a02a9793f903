package app.ui;

import android.webkit.WebViewClient;

/**
 * The plain client a parked WebView gets: it holds no Activity, and links load in the WebView itself.
 */
public final class AppWebViewClient extends WebViewClient {
}
