/*
 * Calls toggleAppLock on click only when built with enabled true; with false the click does
 * nothing.
 */
package app.ui;

import android.view.View;

import com.app.desawarbazar.SettingsActivity;

public final class ToggleClickListener implements View.OnClickListener {
    public final SettingsActivity activity; public final boolean enabled;
    public ToggleClickListener(SettingsActivity activity, boolean enabled) { this.activity = activity; this.enabled = enabled; }
    @Override public void onClick(View v) { if (enabled) { activity.toggleAppLock(); } }
}
