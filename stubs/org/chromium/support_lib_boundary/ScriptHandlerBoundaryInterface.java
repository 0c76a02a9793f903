package org.chromium.support_lib_boundary;

// Stand-in for the WebView boundary interface of a document-start script's handler.
public interface ScriptHandlerBoundaryInterface {
    void remove();
}
