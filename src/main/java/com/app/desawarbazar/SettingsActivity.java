/*
 * Shows the settings screen, including the app-lock switch and one notification switch per
 * category. Each category switch starts from isNotificationEnabled and passes changes to
 * NotifyToggleListener. The messaging service calls the same static check before posting. The lock
 * switch is enabled only when the device can authenticate with a weak biometric or a device
 * credential, and toggling the lock goes through a confirmation dialog.
 */
package com.app.desawarbazar;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricManager;

import app.unlock.ConfirmDialog;

import app.ui.ActionClickListener;
import app.ui.SettingsClickListener;
import app.ui.ToggleClickListener;
import app.ui.NotifyToggleListener;
import app.ui.LockOrKeyboardRunnable;
import app.ui.LockCancelRunnable;

public class SettingsActivity extends Activity {
    public static final int defaultFlags = 0;
    public SwitchCompat lockSwitch;
    public SharedPreferences prefs;

    /**
     * Only "result", "offer" and "money" read the notify_<category> preference, which defaults to
     * true when unset; null and any other category are always enabled. Example: "offer" with
     * notify_offer stored as false returns false.
     */
    public static boolean isNotificationEnabled(Context context, String str) {
        if ("result".equals(str) || "offer".equals(str) || "money".equals(str)) {
            return context.getSharedPreferences("desawarBazarPrefs", 0).getBoolean("notify_" + str, true);
        }
        return true;
    }

    public final void setupNotificationSwitch(int switchId, int rowId, String str) {
        SwitchCompat switchCompat = (SwitchCompat) findViewById(switchId);
        switchCompat.setChecked(isNotificationEnabled(this, str));
        switchCompat.setOnCheckedChangeListener(new NotifyToggleListener(this, str));
        // The row's listener receives the switch itself, so clicks on the row reach the same
        // control.
        findViewById(rowId).setOnClickListener(new ActionClickListener(2, switchCompat));
    }

    public final void toggleAppLock() {
        // The requested state is the inverse of the stored lock state. It sets both the dialog
        // title and the flag passed to the confirm runnable, and cancelling runs
        // LockCancelRunnable.
        boolean enable = !ConfirmDialog.isLockEnabled(this);
        ConfirmDialog.show(this, enable ? "Turn on App Lock" : "Turn off App Lock", new LockOrKeyboardRunnable(this, enable, 0), new LockCancelRunnable(this));
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_settings);
        this.prefs = getSharedPreferences("desawarBazarPrefs", 0);
        ((TextView) findViewById(R.id.settings_version_tag)).setText("VERSION 36");
        ((TextView) findViewById(R.id.version_text)).setText("VERSION 36".charAt(0) + "VERSION 36".substring(1).toLowerCase());
        findViewById(R.id.settings_back).setOnClickListener(new SettingsClickListener(this, 0));
        this.lockSwitch = (SwitchCompat) findViewById(R.id.lock_switch);
        // 33023: weak biometric or device credential
        boolean available = BiometricManager.from(this).canAuthenticate(33023) == BiometricManager.BIOMETRIC_SUCCESS;
        // With no usable authenticator the switch is disabled but still shows the stored lock
        // state, and the row listener receives the same availability flag.
        this.lockSwitch.setEnabled(available);
        this.lockSwitch.setChecked(ConfirmDialog.isLockEnabled(this));
        if (!available) {
            ((TextView) findViewById(R.id.lock_subtitle)).setText("Set a screen lock in phone settings first");
        }
        findViewById(R.id.lock_row).setOnClickListener(new ToggleClickListener(this, available));
        // SettingsClickListener is shared by the back button, lock switch, update button and share
        // row; its int argument selects the action.
        this.lockSwitch.setOnClickListener(new SettingsClickListener(this, 3));
        setupNotificationSwitch(R.id.notify_result_switch, R.id.notify_result_row, "result");
        setupNotificationSwitch(R.id.notify_offer_switch, R.id.notify_offer_row, "offer");
        setupNotificationSwitch(R.id.notify_money_switch, R.id.notify_money_row, "money");
        findViewById(R.id.update_button).setOnClickListener(new SettingsClickListener(this, 1));
        findViewById(R.id.share_row).setOnClickListener(new SettingsClickListener(this, 2));
    }
}
