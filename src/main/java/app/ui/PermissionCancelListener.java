/*
 * Denies a WebView permission request when its dialog is cancelled, but only while that request is
 * still the activity's pending capture request, and clears the pending slot. The identity check
 * keeps a stale dialog from denying or clearing a newer request.
 */
package app.ui;

import android.content.DialogInterface;
import android.webkit.PermissionRequest;

import com.app.desawarbazar.MainActivity;

public final class PermissionCancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;
    public final PermissionRequest permissionRequest;

    public PermissionCancelListener(MainActivity mainActivity, PermissionRequest permissionRequest) {
        this.activity = mainActivity;
        this.permissionRequest = permissionRequest;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        PermissionRequest permissionRequest;
        MainActivity mainActivity = this.activity;
        permissionRequest = mainActivity.pendingCaptureRequest;
        if (permissionRequest == this.permissionRequest) {
            // The slot is cleared before deny, so it never holds a request that has already been
            // answered.
            mainActivity.pendingCaptureRequest = null;
            this.permissionRequest.deny();
        }
    }
}
