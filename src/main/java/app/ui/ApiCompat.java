package app.ui;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.StrictMode;

/**
 * Wrappers for calls added in API 26 (notification channels, clipOutRect, detectUnbufferedIo).
 * Callers must check the SDK level first.
 */
public abstract class ApiCompat {
    public static void noOp() {}
    public static NotificationChannel createChannel(String name) {
        return new NotificationChannel(
                "com.google.android.gms.availability", name, NotificationManager.IMPORTANCE_HIGH);
    }
    public static NotificationChannel getChannel(NotificationManager nm) {
        return nm.getNotificationChannel("com.google.android.gms.availability");
    }
    public static void deleteChannel(NotificationManager nm) {
        nm.deleteNotificationChannel("CHANNEL_IID");
    }
    public static void clipRect(Canvas canvas, RectF rect) {
        canvas.clipOutRect(rect);
    }
    public static void enableUnbufferedIoDetection(StrictMode.ThreadPolicy.Builder b) {
        b.detectUnbufferedIo();
    }
}
