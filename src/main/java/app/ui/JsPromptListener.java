/*
 * OK-button listener for a prompt dialog: it answers the page's pending prompt() with whatever the
 * EditText holds when the button is clicked.
 */
package app.ui;

import android.content.DialogInterface;
import android.webkit.JsPromptResult;
import android.widget.EditText;

/**
 * OK on the page's prompt(): answers it with the typed text.
 */
public final class JsPromptListener implements DialogInterface.OnClickListener {
    public final JsPromptResult result; public final int kind; public final EditText input;
    public JsPromptListener(JsPromptResult result, int kind, EditText input) { this.result = result; this.kind = kind; this.input = input; }

    @Override
    public void onClick(DialogInterface d, int w) {
        // The text is read at click time, so edits made after the dialog opened are sent, and an
        // empty field answers with an empty string.
        result.confirm(input.getText().toString());
    }
}
