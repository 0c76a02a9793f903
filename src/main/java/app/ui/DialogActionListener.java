/*
 * One dialog click handler whose action code picks the behavior, and the target must have the type
 * that code expects: a MainActivity for 0 and 1, and a JsPromptResult for any other value, or the
 * cast throws ClassCastException.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JsPromptResult;

import com.app.desawarbazar.MainActivity;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int action; public final Object target;
    public DialogActionListener(int action, Object target) { this.action = action; this.target = target; }

    @Override
    public void onClick(DialogInterface d, int w) {
        switch (action) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                activity.vibrate(50L);
                activity.finish();
                return;
            }
            case 1: {
                MainActivity activity = (MainActivity) target;
                // The result of the install-unknown-apps settings screen comes back to the
                // activity with request code 1101.
                activity.startActivityForResult(new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                        Uri.parse("package:" + activity.getPackageName())), 1101);
                return;
            }
            default: ((JsPromptResult) target).cancel(); return;
        }
    }
}
