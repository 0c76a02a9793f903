/*
 * Saves a switch's state as a boolean preference named notify_ followed by the key, so a key k
 * lands under notify_k; apply writes it in the background.
 */
package app.ui;

import android.widget.CompoundButton;

import com.app.desawarbazar.SettingsActivity;

public final class NotifyToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final SettingsActivity activity; public final String key;
    public NotifyToggleListener(SettingsActivity activity, String key) { this.activity = activity; this.key = key; }
    @Override public void onCheckedChanged(CompoundButton b, boolean c) {
        activity.prefs.edit().putBoolean("notify_" + key, c).apply();
    }
}
