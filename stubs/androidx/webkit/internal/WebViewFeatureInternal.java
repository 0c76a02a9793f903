package androidx.webkit.internal;

// Stand-in for the WebView support library's feature flag of document-start scripts: supported by
// the stand-in provider WebViewGlueCommunicator.
public final class WebViewFeatureInternal {
    public static final WebViewFeatureInternal DOCUMENT_START_SCRIPT = new WebViewFeatureInternal();

    public boolean isSupportedByWebView() {
        return true;
    }
}
