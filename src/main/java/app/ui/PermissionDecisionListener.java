/*
 * Click listener for one button of the consent dialog. It records the choice for the origin in the
 * activity's grant map and clears the request from pending if it is still the one waiting. It then
 * grants through the activity or denies.
 */
package app.ui;

import android.content.DialogInterface;
import android.webkit.PermissionRequest;

import com.app.desawarbazar.MainActivity;

/**
 * Allow (0) or Block (1) on the mic/camera consent dialog: the decision is remembered for the origin.
 */
public final class PermissionDecisionListener implements DialogInterface.OnClickListener {
    public final MainActivity activity; public final String origin; public final PermissionRequest request; public final int action;
    public PermissionDecisionListener(MainActivity activity, String origin, PermissionRequest request, int action) {
        this.activity = activity; this.origin = origin; this.request = request; this.action = action;
    }

    @Override
    public void onClick(DialogInterface d, int w) {
        // Stores true for action 0 and false for any other value, keyed by origin. A later
        // decision for the same origin replaces this one.
        activity.permissionGrantMap.put(origin, action == 0);
        // The comparison is by identity, so a newer pending request that took this one's place is
        // left alone.
        if (activity.pendingCaptureRequest == request) activity.pendingCaptureRequest = null;
        if (action == 0) activity.handlePermissionRequest(request); else request.deny();
    }
}
