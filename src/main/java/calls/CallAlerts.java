package calls;

import android.app.NotificationManager;
import android.content.Context;

import com.app.desawarbazar.IncomingCallActivity;

/**
 * Stops the ring of an incoming call: its notification (4202) and its open incoming-call screen.
 */
public final class CallAlerts {
    public static void stop(Context context, String callId) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancel(4202);
        IncomingCallActivity screen = IncomingCallActivity.current;
        if (screen != null && callId != null && callId.equals(screen.callId)) screen.finish();
    }
}
