/*
 * Closes the clicked dialog, whichever button was pressed.
 */
package app.ui;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {
    @Override public void onClick(DialogInterface d, int w) {
        d.dismiss();
    }
}
