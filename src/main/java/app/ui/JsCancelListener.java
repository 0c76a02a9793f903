package app.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * A dialog closed with back: an alert (kind 1) is confirmed, a confirm (0) or prompt (2) cancelled,
 * so the page's script is never left blocked.
 */
public final class JsCancelListener implements DialogInterface.OnCancelListener {
    public final JsResult result; public final int kind;
    public JsCancelListener(JsResult result, int kind) { this.result = result; this.kind = kind; }

    @Override
    public void onCancel(DialogInterface d) {
        if (kind == 1) result.confirm(); else result.cancel();
    }
}
