package g1;

import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

// Stand-in for the WebView support library's glue to the WebView provider (a host program): it keeps
// each WebView's document-start scripts until their handler's remove(), so a run can read them.
public final class m_2 {
    public static final m_2 a = new m_2(null);
    public static final Map<WebView, List<String>> scripts = new WeakHashMap<>();
    private final WebView webView;

    private m_2(WebView webView) {
        this.webView = webView;
    }

    public m_2 createWebView(WebView webView) {
        return new m_2(webView);
    }

    public InvocationHandler addDocumentStartJavaScript(String script, String[] allowedOrigins) {
        List<String> list = scripts.computeIfAbsent(webView, w -> new ArrayList<>());
        list.add(script);
        return (proxy, method, args) -> "remove".equals(method.getName()) ? list.remove(script) : null;
    }
}
