package app.ui;

import android.content.DialogInterface;
import android.webkit.JsResult;

/**
 * kind 1 cancels the page's confirm(); 0 and 2 (confirm's and alert's OK) confirm it.
 */
public final class JsResultClickListener implements DialogInterface.OnClickListener {
    public final JsResult result; public final int kind;
    public JsResultClickListener(JsResult result, int kind) { this.result = result; this.kind = kind; }

    @Override
    public void onClick(DialogInterface d, int w) {
        if (kind == 1) result.cancel(); else result.confirm();
    }
}
