package androidx.webkit;

// Stand-in for the WebView support library's feature check: the stand-in WebView provider
// (internal.WebViewGlueCommunicator) supports document-start scripts.
public final class WebViewFeature {
    public static final String DOCUMENT_START_SCRIPT = "DOCUMENT_START_SCRIPT";

    public static boolean isFeatureSupported(String feature) {
        return DOCUMENT_START_SCRIPT.equals(feature);
    }
}
