/*
 * Handles two kinds of click chosen by an action code. Code 0 moves an incoming call into the main
 * screen: it stops the call alerts, asks for the keyguard to be dismissed on API 26 and above, and
 * starts MainActivity with the call id and URL before closing the call screen. Any other code runs
 * a wrapped click listener and then dismisses the snackbar that holds it.
 */
package app.ui;

import android.app.KeyguardManager;
import android.content.Intent;
import android.os.Build;
import android.view.View;

import calls.CallAlerts;

import com.app.desawarbazar.IncomingCallActivity;
import com.app.desawarbazar.MainActivity;

import keyguard.KeyguardHelper;
import services.ServiceAccess;
import com.google.android.material.snackbar.Snackbar;

public final class CallClickListener implements View.OnClickListener {
    public final int action;
    public final Object extra;
    public final Object target;

    /**
     * The argument order differs from the field order: target comes first here.
     */
    public CallClickListener(Object target, int action, Object extra) {
        this.action = action;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        Object extra = this.extra;
        Object target = this.target;
        switch (action) {
            case 0:
                IncomingCallActivity incomingCallActivity = (IncomingCallActivity) target;
                String callUrl = (String) extra;
                CallAlerts.stop(incomingCallActivity, incomingCallActivity.callId);
                if (Build.VERSION.SDK_INT >= 26) {
                    KeyguardManager keyguardManager = (KeyguardManager) ServiceAccess.keyguardManager(incomingCallActivity);
                    if (keyguardManager != null) {
                        KeyguardHelper.requestDismiss(keyguardManager, incomingCallActivity);
                    }
                }
                String callId = incomingCallActivity.callId;
                // NEW_TASK allows the start from this activity context as a new task, and
                // SINGLE_TOP reuses MainActivity when it is already on top, delivering these
                // extras to it instead of creating a second instance.
                Intent intent = new Intent(incomingCallActivity, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("call_id", callId).putExtra("call_url", callUrl);
                incomingCallActivity.startActivity(intent);
                incomingCallActivity.finish();
                return;
            default:
                Snackbar snackbarHelper = (Snackbar) target;
                View.OnClickListener onClickListener = (View.OnClickListener) extra;
                onClickListener.onClick(view);
                // The wrapped listener runs first with the same view, and only then is the
                // snackbar dismissed.
                snackbarHelper.dismiss(1);
                return;
        }
    }
}
