/*
 * Handles incoming push messages on two paths. A "call" message posts an insistent full-screen
 * incoming-call notification with answer and decline actions, unless the call is more than 45
 * seconds old, and a "call_end" message stops the alerts for that call id. Every other message
 * becomes an ordinary notification. Its title, body and link come from the data payload, and the
 * notification payload fills any title or body left empty. It is posted on a per-category channel
 * only when the user has that category enabled. A new token is saved to shared preferences and its
 * sync marker is cleared.
 */
package com.app.desawarbazar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.Person;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.ui.ApiCompat;

import calls.CallAlerts;

import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    public static final int defaultFlags = 0;

    /**
     * "result", "offer" and "money" each map to their own channel id; null or any other category
     * falls back to the general alerts channel. The same three categories pick the channel's
     * display name when it is created.
     */
    public static String channelIdForCategory(String str) {
        return "result".equals(str) ? "desawar_results" : "offer".equals(str) ? "desawar_offers" : "money".equals(str) ? "desawar_money" : "desawar_alerts";
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("FCMService", "Message received from: " + remoteMessage.bundle.getString("from"));
        // Only "call" and "call_end" take the call branch; any other type, or none, goes to the
        // plain notification path.
        String messageType = remoteMessage.getData().getOrDefault("type", null);
        if ("call".equals(messageType) || "call_end".equals(messageType)) {
            Map<String, String> data = remoteMessage.getData();
            String dataType = data.getOrDefault("type", null);
            // A missing call_id becomes the empty string, so CallAlerts.stop and the intent extras
            // never receive null.
            String callId = data.getOrDefault("call_id", null) != null ? data.getOrDefault("call_id", null) : "";
            if ("call_end".equals(dataType)) {
                CallAlerts.stop(this, callId);
                return;
            }
            if ("call".equals(dataType)) {
                String sentAt = data.getOrDefault("sent_at", null);
                // If sent_at is absent or not a number, the send time is taken as now, which gives
                // the call the full window.
                long sentAtMillis = System.currentTimeMillis();
                if (sentAt != null) {
                    try {
                        sentAtMillis = Long.parseLong(sentAt.trim());
                    } catch (NumberFormatException unused) {
                    }
                }
                // The 45-second window starts at the earlier of the send time and now, so a
                // sent_at ahead of the device clock cannot lengthen it. Example: sent_at 1,000,000
                // ms with now at 1,030,000 gives an expiry of 1,045,000, leaving 15 s. With now at
                // 1,050,000 the expiry has passed and the message is dropped.
                long expiresAt = Math.min(sentAtMillis, System.currentTimeMillis()) + 45000L;
                if (expiresAt <= System.currentTimeMillis()) {
                    return;
                }
                String callUrl = data.getOrDefault("link", null);
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // If no actual ringtone is set, the system's default ringtone URI is used instead.
                Uri ringtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
                if (ringtoneUri == null) {
                    ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
                }
                int sdkInt = Build.VERSION.SDK_INT;
                // On API 26+ sound and vibration come from the channel, so the channel gets the
                // ringtone, a 0/1000/1000 ms vibration pattern and lock-screen visibility. The
                // per-notification sound and vibrate set further down cover older versions.
                if (sdkInt >= 26) {
                    NotificationChannel channel = ApiCompat.incomingCallChannel();
                    channel.setSound(ringtoneUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
                    ApiCompat.enableVibration(channel);
                    channel.setVibrationPattern(new long[]{0L, 1000L, 1000L});
                    ApiCompat.showOnLockScreen(channel);
                    notificationManager.createNotificationChannel(channel);
                }
                int pendingFlags = (sdkInt >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0) | PendingIntent.FLAG_UPDATE_CURRENT;
                // Request codes 1, 2 and 3 keep the full-screen, answer and decline PendingIntents
                // apart. With FLAG_UPDATE_CURRENT, each new call replaces the extras of the
                // matching earlier intent. Only the full-screen activity also receives expires_at.
                PendingIntent activity = PendingIntent.getActivity(this, 1, new Intent(this, IncomingCallActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION).putExtra("call_id", callId).putExtra("call_url", callUrl).putExtra("expires_at", expiresAt), pendingFlags);
                PendingIntent answerActivity = PendingIntent.getActivity(this, 2, new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra("call_id", callId).putExtra("call_url", callUrl), pendingFlags);
                // Decline is an explicit broadcast to CallActionReceiver that carries the call id.
                PendingIntent broadcast = PendingIntent.getBroadcast(this, 3, new Intent(this, CallActionReceiver.class).setAction("com.app.desawarbazar.CALL_DECLINE").putExtra("call_id", callId), pendingFlags);
                Person caller = new Person();
                caller.name = "Support Call";
                caller.icon = null;
                caller.uri = null;
                caller.key = null;
                caller.bot = false;
                // This caller is marked important, unlike the ongoing-call Person in CallService.
                caller.important = true;
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "desawar_incoming_call");
                Notification builderNotification = builder.notification;
                builderNotification.icon = R.drawable.ic_notification;
                builder.color = -12015719;
                builder.contentTitle = NotificationCompat.Builder.limitCharSequenceLength("Support Call");
                builder.contentText = NotificationCompat.Builder.limitCharSequenceLength("Incoming voice call");
                Objects.requireNonNull(broadcast, "declineIntent is required");
                Objects.requireNonNull(answerActivity, "answerIntent is required");
                // An incoming call style leaves the hang-up slot null and needs non-null decline
                // and answer intents, which the checks just above enforce.
                builder.setStyle(new NotificationCompat.CallStyle(NotificationCompat.CallStyle.CALL_TYPE_INCOMING, caller, null, broadcast, answerActivity));
                builder.category = Notification.CATEGORY_CALL;
                builder.priority = Notification.PRIORITY_MAX;
                builder.visibility = Notification.VISIBILITY_PUBLIC;
                builder.fullScreenIntent = activity;
                builder.setFlag(Notification.FLAG_HIGH_PRIORITY, true);
                builder.contentIntent = activity;
                builder.setFlag(Notification.FLAG_ONGOING_EVENT, true);
                builder.setFlag(Notification.FLAG_AUTO_CANCEL, false);
                // The timeout is the time left in the window, at least 1 ms. With 15,000 ms left,
                // the notification is removed after 15 s.
                builder.timeout = Math.max(1L, expiresAt - System.currentTimeMillis());
                builderNotification.sound = ringtoneUri;
                builderNotification.audioStreamType = AudioManager.STREAM_RING;
                builderNotification.audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setLegacyStreamType(AudioManager.STREAM_RING).build();
                builderNotification.vibrate = new long[]{0L, 1000L, 1000L};
                Notification notification = builder.build();
                // The ring repeats until answered: FLAG_INSISTENT is set on the built notification.
                notification.flags |= Notification.FLAG_INSISTENT;
                // The fixed id 4202 makes a newer incoming call replace an earlier one instead of
                // stacking.
                notificationManager.notify(4202, notification);
                return;
            }
            return;
        }
        String title;
        String body;
        String link;
        // Data-payload values are read first. A missing title or body becomes empty, and a missing
        // link becomes the "nolink" sentinel that is tested later.
        if (remoteMessage.getData().size() > 0) {
            if (remoteMessage.getData().getOrDefault("title", null) != null) {
                title = remoteMessage.getData().getOrDefault("title", null);
            } else {
                title = "";
            }
            body = remoteMessage.getData().getOrDefault("body", null) != null ? remoteMessage.getData().getOrDefault("body", null) : "";
            link = remoteMessage.getData().getOrDefault("link", null) != null ? remoteMessage.getData().getOrDefault("link", null) : "nolink";
        } else {
            link = "nolink";
            title = "";
            body = "";
        }
        // The notification payload only fills a title or body that is still empty after the data
        // payload.
        if (remoteMessage.getNotification() != null) {
            if (title.isEmpty()) {
                title = remoteMessage.getNotification().title != null ? remoteMessage.getNotification().title : "";
            }
            if (body.isEmpty()) {
                body = remoteMessage.getNotification().body != null ? remoteMessage.getNotification().body : "";
            }
        }
        String category = remoteMessage.getData().getOrDefault("category", null);
        // A disabled category is dropped silently, and so is a message with neither title nor
        // body; neither ever reaches the notification manager.
        if (!SettingsActivity.isNotificationEnabled(this, category)) {
            return;
        }
        if (title.isEmpty() && body.isEmpty()) {
            return;
        }
        // A random id per message lets plain notifications stack instead of replacing each other.
        // Reusing it as the request code keeps each tap PendingIntent separate.
        int notificationId = UUID.randomUUID().hashCode();
        Intent intent;
        // Only a real link is passed as notification_url. CLEAR_TOP with SINGLE_TOP lets a running
        // MainActivity at the top receive the intent instead of being recreated.
        if (link != null && !link.equals("nolink") && !link.isEmpty()) {
            intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("notification_url", link);
        } else {
            intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // FLAG_ONE_SHOT lets each notification's tap action fire only once.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        // The bundled sound is addressed by an android.resource URI built from the package name
        // and the raw resource id.
        Uri uri = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.notification_sound);
        String channelId = channelIdForCategory(category);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.notification.icon = R.drawable.ic_notification;
        builder.color = -12015719;
        builder.contentTitle = NotificationCompat.Builder.limitCharSequenceLength(title);
        builder.contentText = NotificationCompat.Builder.limitCharSequenceLength(body);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText = NotificationCompat.Builder.limitCharSequenceLength(body);
        builder.setStyle(bigTextStyle);
        Notification builderNotification = builder.notification;
        builderNotification.sound = uri;
        builderNotification.audioStreamType = Notification.STREAM_DEFAULT;
        builderNotification.audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_NOTIFICATION).build();
        builder.notification.defaults = Notification.DEFAULT_VIBRATE;
        builder.contentIntent = contentIntent;
        builder.priority = Notification.PRIORITY_HIGH;
        builder.setFlag(Notification.FLAG_AUTO_CANCEL, true);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            // The channel is created on every message, with the category's id and display name,
            // vibration and the bundled sound. Creating an existing channel id again does not add
            // a second channel.
            NotificationChannel channel = ApiCompat.highImportanceChannel(channelIdForCategory(category), "result".equals(category) ? "Results" : "offer".equals(category) ? "Offers" : "money".equals(category) ? "Deposit & Withdrawal" : "Desawar Bazar Notifications");
            ApiCompat.enableVibration(channel);
            channel.setSound(uri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
            notificationManager.createNotificationChannel(channel);
            ApiCompat.deleteChannel(notificationManager);
        }
        notificationManager.notify(notificationId, builder.build());
    }

    @Override
    public final void onNewToken(String token) {
        // The new token overwrites the stored one, and fcm_last_synced is removed, so no sync is
        // recorded for it.
        SharedPreferences.Editor editor = getSharedPreferences("desawarBazarPrefs", MODE_PRIVATE).edit();
        editor.putString("fcm_token", token);
        editor.remove("fcm_last_synced");
        editor.apply();
    }
}
