package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * END_CALL (the ongoing-call notification's hang-up) while the call is parked in CallHelper.
 */
public final class CallEndReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        CallHelper.endCall();
    }
}
