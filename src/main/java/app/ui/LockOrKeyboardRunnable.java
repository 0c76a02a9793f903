/*
 * Runnable posted with an action code. Code 0 saves the app-lock flag and syncs the settings
 * switch; any other code requests the soft keyboard for a view. The view field must hold a
 * SettingsActivity or a View to match the code. For the keyboard, enabled selects the
 * insets-controller path first. Whenever that path yields no controller, or enabled is false, the
 * code falls back to InputMethodManager.showSoftInput.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.app.desawarbazar.SettingsActivity;

public final class LockOrKeyboardRunnable implements Runnable {
    public final int action; public final KeyEvent.Callback view; public final boolean enabled;
    public LockOrKeyboardRunnable(KeyEvent.Callback view, boolean enabled, int action) {
        this.action = action; this.view = view; this.enabled = enabled;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                SettingsActivity a = (SettingsActivity) view;
                // apply writes in the background, and the switch is set right after so the screen
                // matches the stored value.
                a.getSharedPreferences("desawarBazarPrefs", Context.MODE_PRIVATE).edit().putBoolean("app_lock", enabled).apply();
                a.lockSwitch.setChecked(enabled);
                break;
            default: {
                View v = (View) view;
                if (enabled) {
                    WindowInsetsControllerCompat wic;
                    // Below API 30 the controller is built from the hosting Activity's window. The
                    // loop stops at the first Activity it finds, so a null window leaves wic null
                    // and the fallback runs.
                    if (Build.VERSION.SDK_INT < 30) {
                        // Walk up the context chain to the hosting activity's window
                        wic = null;
                        Context context = v.getContext();
                        while (context instanceof ContextWrapper) {
                            if (context instanceof Activity) {
                                Window window = ((Activity) context).getWindow();
                                if (window != null) wic = new WindowInsetsControllerCompat(window, v);
                                break;
                            }
                            context = ((ContextWrapper) context).getBaseContext();
                        }
                    } else {
                        WindowInsetsController controller = v.getWindowInsetsController();
                        wic = controller != null ? WindowInsetsControllerCompat.toWindowInsetsControllerCompat(controller) : null;
                    }
                    // Once the IME is requested through insets, break skips the InputMethodManager
                    // fallback below.
                    if (wic != null) { wic.show(WindowInsetsCompat.Type.ime()); break; }
                }
                Context context = v.getContext();
                InputMethodManager imm;
                // The class-based getSystemService overload exists only from API 23, so older
                // levels use the string lookup.
                if (Build.VERSION.SDK_INT >= 23) imm = context.getSystemService(InputMethodManager.class);
                else imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                break;
            }
        }
    }
}
