/*
 * Stores a snooze for the offered version in the activity's preferences and then closes the update
 * dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.view.View;

import com.app.desawarbazar.MainActivity;

/** "Later" on the update dialog: the silent check skips this version for 24 h. */
public final class LaterClickListener implements View.OnClickListener {
    public final MainActivity activity; public final String version; public final AlertDialog dialog;
    public LaterClickListener(MainActivity activity, String version, AlertDialog dialog) {
        this.activity = activity; this.version = version; this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Both keys go into one editor and one apply. 24 * 3600_000L is 86,400,000 ms, so the end
        // time is one day after the click.
        activity.prefs.edit().putString("update_snooze_ver", version)
                .putLong("update_snooze_until", System.currentTimeMillis() + 24 * 3600_000L).apply();
        dialog.dismiss();
    }
}
