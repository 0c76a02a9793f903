package app.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

/** Consumes the back key so a forced update dialog stays up. */
public final class BackKeyBlocker implements DialogInterface.OnKeyListener {
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
