package app.ui;

import com.app.desawarbazar.SettingsActivity;

import app.unlock.ConfirmDialog;

/**
 * Cancel action of the app-lock prompt: the switch goes back to the stored lock state.
 */
public final class LockCancelRunnable implements Runnable {
    public final SettingsActivity activity;
    public LockCancelRunnable(SettingsActivity activity) { this.activity = activity; }

    @Override
    public void run() {
        activity.lockSwitch.setChecked(ConfirmDialog.isLockEnabled(activity));
    }
}
