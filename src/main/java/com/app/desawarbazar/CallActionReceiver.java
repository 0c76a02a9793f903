/*
 * Receives the decline action of the incoming-call notification and stops the ring for the call id
 * carried in the intent.
 */
package com.app.desawarbazar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import calls.CallAlerts;

/**
 * The incoming-call notification's decline action: stops the ring.
 */
public class CallActionReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        // Any other action is ignored. The constant comes first, so a null action compares false
        // instead of throwing.
        if ("com.app.desawarbazar.CALL_DECLINE".equals(intent.getAction())) {
            CallAlerts.stop(context, intent.getStringExtra("call_id"));
        }
    }
}
