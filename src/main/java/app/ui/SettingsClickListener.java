/*
 * One click handler for the settings screen, chosen by action: 0 closes the screen, 1 closes it
 * with RESULT_FIRST_USER for the caller, 2 opens a share chooser, and any other code flips the
 * lock switch and calls toggleAppLock.
 */
package app.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.app.desawarbazar.R;
import com.app.desawarbazar.SettingsActivity;

public final class SettingsClickListener implements View.OnClickListener {
    public final int action; public final SettingsActivity activity;
    public SettingsClickListener(SettingsActivity activity, int action) { this.action = action; this.activity = activity; }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0: activity.finish(); return;
            case 1: activity.setResult(Activity.RESULT_FIRST_USER); activity.finish(); return;
            // The share link comes from the cfg_share_url preference, with a built-in address used
            // when none is saved.
            case 2: {String shareUrl = activity.prefs.getString("cfg_share_url", "https://luckystar.example"); activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name)).putExtra(Intent.EXTRA_TEXT, "Lucky Star app download karein:\n" + shareUrl), "Share app")); return;}
            // The switch is flipped first, so toggleAppLock sees the new checked state.
            default: activity.lockSwitch.setChecked(!activity.lockSwitch.isChecked()); activity.toggleAppLock(); return;
        }
    }
}
