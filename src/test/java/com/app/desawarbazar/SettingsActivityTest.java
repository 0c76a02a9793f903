/*
 * Drives SettingsActivity in Robolectric and checks its rows, switches and buttons. start() fixes
 * whether the device has a secure keyguard before building the activity, because the app-lock row
 * and the prompt both depend on that flag. The first test covers the insecure device: version
 * labels, the disabled lock row, a notification category switch that the static
 * isNotificationEnabled reads back, sharing, the update button and back. The second test covers
 * the secure device, where the lock is turned on through the prompt dialog and a cancelled prompt
 * restores the stored state.
 */
package com.app.desawarbazar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * The keyguard flag is set before setup() runs create, start and resume, so anything the
     * activity reads from KeyguardManager while starting already sees it.
     */
    static SettingsActivity start(boolean secure) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(KeyguardManager.class)).setIsDeviceSecure(secure);
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void switchesVersionUpdateShareAndBack() {
        SettingsActivity a = start(false);
        assertEquals("VERSION 36", ((TextView) a.findViewById(R.id.settings_version_tag)).getText().toString());
        assertEquals("Version 36", ((TextView) a.findViewById(R.id.version_text)).getText().toString());
        // Without a screen lock the lock switch is disabled and says why.
        assertFalse(a.lockSwitch.isEnabled());
        assertEquals("Set a screen lock in phone settings first", ((TextView) a.findViewById(R.id.lock_subtitle)).getText().toString());
        a.findViewById(R.id.lock_row).performClick();
        // A disabled lock row opens no prompt, so there is no latest dialog; a prompt on an
        // insecure device would report its error without a dialog anyway.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // A category row flips its switch, which is stored and read back by the push filter.
        SwitchCompat offers = a.findViewById(R.id.notify_offer_switch);
        assertTrue(offers.isChecked());
        a.findViewById(R.id.notify_offer_row).performClick();
        // Only the "offer" category was turned off; "result" keeps its default, and a null
        // category counts as enabled.
        assertFalse(SettingsActivity.isNotificationEnabled(a, "offer"));
        assertTrue(SettingsActivity.isNotificationEnabled(a, "result"));
        assertTrue(SettingsActivity.isNotificationEnabled(a, null));
        a.findViewById(R.id.share_row).performClick();
        // The share row starts a chooser, so the share intent itself is read from the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://luckystar.example"));
        a.findViewById(R.id.update_button).performClick();
        // The update button returns RESULT_FIRST_USER to the caller and finishes this screen.
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(a).getResultCode());
        assertTrue(a.isFinishing());
        // A second activity is needed because the first is already finishing.
        SettingsActivity b = start(false);
        b.findViewById(R.id.settings_back).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void appLockToggleGoesThroughThePrompt() {
        SettingsActivity a = start(true);
        assertTrue(a.lockSwitch.isEnabled());
        a.findViewById(R.id.lock_row).performClick();
        // The prompt's positive button reports success; idling the main looper then runs whatever
        // the activity posted, so the stored flag and the switch can be checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(a.prefs.getBoolean("app_lock", false));
        assertTrue(a.lockSwitch.isChecked());
        // Tapping the switch flips it at once; a cancelled prompt puts it back to the stored state.
        a.lockSwitch.performClick();
        // Cancelling the dialog makes the prompt report ERROR_USER_CANCELED.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(a.lockSwitch.isChecked());
        assertTrue(a.prefs.getBoolean("app_lock", false));
    }
}
