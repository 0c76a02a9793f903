package d;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.VibrationEffect;
import android.webkit.WebView;

/**
 * API 26+ calls kept apart so older devices never load them.
 */
public final class z_2 {
    public static VibrationEffect h(long duration) {
        return VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE);
    }

    // Keeps the page's renderer important, also while the app is in the background during a call.
    public static void t(WebView webView) {
        webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_IMPORTANT, false);
    }

    public static NotificationChannel f(String id, String name) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static NotificationChannel b() {
        return new NotificationChannel("desawar_call_active", "Ongoing call", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel y() {
        return new NotificationChannel("desawar_incoming_call", "Incoming calls", NotificationManager.IMPORTANCE_HIGH);
    }

    public static void C(NotificationChannel channel) {
        channel.enableVibration(true);
    }

    public static void m(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    public static void z(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static void B(NotificationChannel channel) {
        channel.enableVibration(false);
    }

    public static void D(NotificationChannel channel) {
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
    }
}
