package com.app.desawarbazar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.lifecycle.g0_2;

import androidx.core.content.ContextCompat;

import app.ui.ApiCompat;
import app.ui.CallHelper;

import java.util.Objects;

import x.a0_2;
import x.s0_2;
import x.u_2;

/**
 * Service that shows the ongoing-call notification with a hang-up action.
 */
public class CallService extends Service {
    public static final int defaultFlags = 0;

    /**
     * Binding is not supported, so this always returns null.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        int sdkInt = Build.VERSION.SDK_INT;
        // Notification channels exist only from API 26, so the channel is created only there.
        if (sdkInt >= 26) {
            NotificationChannel channel = ApiCompat.ongoingCallChannel();
            ApiCompat.hideBadge(channel);
            ApiCompat.muteSound(channel);
            ApiCompat.disableVibration(channel);
            ContextCompat.getSystemService(this, NotificationManager.class).createNotificationChannel(channel);
        }
        // The first flag bit is added only on API 23 and up; the second is always set. Both
        // PendingIntents below use these flags.
        int pendingFlags = (sdkInt >= 23 ? 67108864 : 0) | 0x8000000;
        PendingIntent activity = PendingIntent.getActivity(this, 0, new Intent(this, (Class<?>) MainActivity.class).addFlags(536870912), pendingFlags);
        // setPackage limits the end-call broadcast to receivers in this app.
        PendingIntent broadcast = PendingIntent.getBroadcast(this, 1, new Intent("com.app.desawarbazar.END_CALL").setPackage(getPackageName()), pendingFlags);
        u_2 builder = new u_2(this, "desawar_call_active");
        Notification builderNotification = builder.w;
        builderNotification.icon = R.drawable.ic_notification;
        builder.r = -12015719;
        builder.e = u_2.b("Support Call");
        builder.f = u_2.b("Call in progress");
        s0_2 caller = new s0_2();
        caller.a = "Support Call";
        caller.b = null;
        caller.c = null;
        caller.d = null;
        caller.e = false;
        caller.f = false;
        // Fails at once with a message if getBroadcast returned null.
        Objects.requireNonNull(broadcast, "hangUpIntent is required");
        builder.e(new a0_2(2, caller, broadcast, null, null));
        builder.g = activity;
        builder.c(2, true);
        builder.m = true;
        builderNotification.when = System.currentTimeMillis();
        builder.p = "call";
        builder.k = 0;
        builder.x_3 = true;
        Notification notification = builder.a();
        try {
            // API 29 and up goes through g0_2.r; older versions call startForeground with id 4201.
            // If either throws, the service stops itself instead of crashing.
            if (sdkInt >= 29) {
                g0_2.r(this, notification);
            } else {
                startForeground(4201, notification);
            }
        } catch (RuntimeException unused) {
            stopSelf();
        }
        return 2;
    }

    @Override
    public final void onTaskRemoved(Intent intent) {
        // The service keeps running after task removal while CallHelper.callActive is true.
        if (!CallHelper.callActive) {
            stopSelf();
        }
    }
}
