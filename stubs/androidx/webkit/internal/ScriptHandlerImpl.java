package androidx.webkit.internal;

import org.chromium.support_lib_boundary.ScriptHandlerBoundaryInterface;

// Stand-in for the WebView library's ScriptHandler: holds the handler of a document-start script.
public final class ScriptHandlerImpl {
    public final ScriptHandlerBoundaryInterface boundaryInterface;

    public ScriptHandlerImpl(ScriptHandlerBoundaryInterface boundaryInterface) {
        this.boundaryInterface = boundaryInterface;
    }
}
