/*
 * Static helpers that each make one platform call and keep no state. The channel factories build
 * NotificationChannel objects that are not yet registered. The setters below change such an object
 * in place, so they must run before the channel is passed to
 * NotificationManager.createNotificationChannel; after that the system keeps the user's settings
 * instead.
 */
package app.ui;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.StrictMode;
import android.os.VibrationEffect;
import android.webkit.WebView;

/**
 * Wrappers for calls added in API 26 (notification channels, vibration effects, renderer priority,
 * clipOutRect, detectUnbufferedIo), kept apart so older devices never load them.
 * Callers must check the SDK level first.
 */
public abstract class ApiCompat {
    /**
     * Builds a high-importance channel under a fixed id, the same id that getChannel reads back.
     */
    public static NotificationChannel createChannel(String name) {
        return new NotificationChannel(
                "com.google.android.gms.availability", name, NotificationManager.IMPORTANCE_HIGH);
    }
    /**
     * Returns null when no channel with that id has been registered.
     */
    public static NotificationChannel getChannel(NotificationManager nm) {
        return nm.getNotificationChannel("com.google.android.gms.availability");
    }
    public static void deleteChannel(NotificationManager nm) {
        nm.deleteNotificationChannel("CHANNEL_IID");
    }
    /**
     * Removes the rectangle from the canvas clip, so drawing after this call leaves that area
     * untouched until the canvas state is restored.
     */
    public static void clipRect(Canvas canvas, RectF rect) {
        canvas.clipOutRect(rect);
    }
    public static void enableUnbufferedIoDetection(StrictMode.ThreadPolicy.Builder b) {
        b.detectUnbufferedIo();
    }

    /**
     * The duration is in milliseconds and must be positive, or the platform throws
     * IllegalArgumentException.
     */
    public static VibrationEffect oneShotVibration(long duration) {
        return VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    // Keeps the page's renderer important, also while the app is in the background during a call.
    public static void setRendererImportant(WebView webView) {
        webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false);
    }

    /**
     * Unlike createChannel, the caller chooses the id, so several high-importance channels can
     * exist side by side.
     */
    public static NotificationChannel highImportanceChannel(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
    }

    /**
     * Default importance plays sound but does not pop up as a heads-up, unlike the incoming-call
     * channel below.
     */
    public static NotificationChannel ongoingCallChannel() {
        return new NotificationChannel("desawar_call_active", "Ongoing call", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel incomingCallChannel() {
        return new NotificationChannel("desawar_incoming_call", "Incoming calls", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void enableVibration(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void hideBadge(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    /**
     * Passing null for both the sound and the audio attributes leaves the channel silent.
     */
    public static void muteSound(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static void disableVibration(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void showOnLockScreen(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }
}
