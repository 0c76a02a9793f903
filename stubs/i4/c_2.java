package i4;

// Stand-in for the WebView library's ScriptHandler: holds the handler of a document-start script.
public final class c_2 {
    public final Object a;

    public c_2(Object a) {
        this.a = a;
    }
}
