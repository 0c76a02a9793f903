package g1;

// Stand-in for the WebView support library's feature flag of document-start scripts: supported by
// the stand-in provider g1.m_2.
public final class l_2 {
    public static final l_2 b = new l_2();

    public boolean b() {
        return true;
    }
}
