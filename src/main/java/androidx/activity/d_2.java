package androidx.activity;

import com.app.desawarbazar.SettingsActivity;

import app.unlock.ConfirmDialog;

/**
 * Cancel action of the app-lock prompt (kind 9): the switch goes back to the stored lock state.
 */
public final class d_2 implements Runnable {
    public final int kind; public final SettingsActivity activity;
    public d_2(int kind, SettingsActivity activity) { this.kind = kind; this.activity = activity; }

    @Override
    public void run() {
        activity.lockSwitch.setChecked(ConfirmDialog.isLockEnabled(activity));
    }
}
