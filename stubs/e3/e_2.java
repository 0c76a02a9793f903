package e3;

// Stand-in for the WebView support library's feature check (WebViewFeature.isFeatureSupported): the
// stand-in WebView provider (g1.m_2) supports document-start scripts.
public final class e_2 {
    public static boolean L(String feature) {
        return "DOCUMENT_START_SCRIPT".equals(feature);
    }
}
