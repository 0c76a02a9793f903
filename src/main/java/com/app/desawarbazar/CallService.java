/*
 * Runs a foreground service that keeps a silent, ongoing call-style notification visible during a
 * call. Each start command recreates the muted ongoing-call channel on API 26+. It then builds the
 * notification, whose tap reopens MainActivity and whose hang-up action sends an end-call
 * broadcast limited to this app's package, and promotes the service to the foreground. The service
 * is started, never bound. When its task is removed it stops itself only if CallHelper.callActive
 * reports no call.
 */
package com.app.desawarbazar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;
import androidx.core.content.ContextCompat;

import app.ui.ApiCompat;
import app.ui.CallHelper;

import java.util.Objects;

public class CallService extends Service {
    public static final int defaultFlags = 0;

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null makes the service unbindable, so it runs only through start commands.
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 26) {
            NotificationChannel channel = ApiCompat.ongoingCallChannel();
            ApiCompat.hideBadge(channel);
            ApiCompat.muteSound(channel);
            ApiCompat.disableVibration(channel);
            ContextCompat.getSystemService(this, NotificationManager.class).createNotificationChannel(channel);
        }
        // FLAG_IMMUTABLE is added only on API 23 and up; FLAG_UPDATE_CURRENT is always set. Both
        // PendingIntents below use these flags.
        int pendingFlags = (sdkInt >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0) | PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent activity = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), pendingFlags);
        // setPackage keeps the end-call broadcast inside this app's package. This intent is the
        // hang-up action of the call style, which requires it to be non-null.
        PendingIntent broadcast = PendingIntent.getBroadcast(this, 1, new Intent("com.app.desawarbazar.END_CALL").setPackage(getPackageName()), pendingFlags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "desawar_call_active");
        Notification builderNotification = builder.notification;
        builderNotification.icon = R.drawable.ic_notification;
        builder.color = -12015719;
        builder.contentTitle = NotificationCompat.Builder.limitCharSequenceLength("Support Call");
        builder.contentText = NotificationCompat.Builder.limitCharSequenceLength("Call in progress");
        Person caller = new Person();
        caller.name = "Support Call";
        caller.icon = null;
        caller.uri = null;
        caller.key = null;
        caller.bot = false;
        caller.important = false;
        Objects.requireNonNull(broadcast, "hangUpIntent is required");
        builder.setStyle(new NotificationCompat.CallStyle(NotificationCompat.CallStyle.CALL_TYPE_ONGOING, caller, broadcast, null, null));
        builder.contentIntent = activity;
        builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
        // The chronometer counts from the notification's when, which is set to now, so the shown
        // duration restarts at zero on every start command.
        builder.useChronometer = true;
        builderNotification.when = System.currentTimeMillis();
        builder.category = Notification.CATEGORY_CALL;
        builder.priority = Notification.PRIORITY_DEFAULT;
        builder.silent = true;
        Notification notification = builder.build();
        try {
            // API 29 and up also names the foreground service types; older versions call
            // startForeground with id 4201 alone.
            // If either throws, the service stops itself instead of crashing.
            if (sdkInt >= 29) {
                // Id 4201 differs from the 4202 used for incoming calls in the messaging service,
                // so the ongoing and incoming notifications never replace each other.
                startForeground(4201, notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE | ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
            } else {
                startForeground(4201, notification);
            }
        } catch (RuntimeException unused) {
            stopSelf();
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it; only a
        // new start brings it back.
        return START_NOT_STICKY;
    }

    @Override
    public final void onTaskRemoved(Intent intent) {
        // Removing the task while a call is still active leaves the service and its notification
        // running.
        if (!CallHelper.callActive) {
            stopSelf();
        }
    }
}
