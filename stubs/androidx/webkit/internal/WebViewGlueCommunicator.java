package androidx.webkit.internal;

import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

// Stand-in for the WebView support library's glue to the WebView provider (a host program): it keeps
// each WebView's document-start scripts until their handler's remove(), so a run can read them.
public final class WebViewGlueCommunicator {
    public static final Map<WebView, List<String>> scripts = new WeakHashMap<>();
    private static final WebViewProviderFactory FACTORY = new WebViewProviderFactory();

    public static WebViewProviderFactory getFactory() {
        return FACTORY;
    }

    public static final class WebViewProviderFactory {
        public WebViewProvider createWebView(WebView webView) {
            return new WebViewProvider(webView);
        }
    }

    public static final class WebViewProvider {
        private final WebView webView;

        private WebViewProvider(WebView webView) {
            this.webView = webView;
        }

        public InvocationHandler addDocumentStartJavaScript(String script, String[] allowedOrigins) {
            List<String> list = scripts.computeIfAbsent(webView, w -> new ArrayList<>());
            list.add(script);
            return (proxy, method, args) -> "remove".equals(method.getName()) ? list.remove(script) : null;
        }
    }
}
