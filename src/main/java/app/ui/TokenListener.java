/*
 * Completion listener for Play services tasks, where kind picks one of two uses. A failure of
 * either kind is logged with the task's exception, and a success is logged or stored.
 */
package app.ui;

import android.util.Log;

import com.app.desawarbazar.MainActivity;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * kind 0 logs the topic subscription's result; kind 1 stores the FCM token as fcm_token.
 */
public final class TokenListener implements OnCompleteListener {
    public final int kind; public final MainActivity activity;
    /**
     * The one-argument form leaves activity null, which suits kind 0 because its branches never
     * touch activity.
     */
    public TokenListener(int kind) { this(kind, null); }
    public TokenListener(int kind, MainActivity activity) { this.kind = kind; this.activity = activity; }

    @Override
    public void onComplete(Task task) {
        if (!task.isSuccessful()) {
            Log.w("FCM", (kind == 0 ? "Topic subscription" : "Token request") + " failed", task.getException());
        } else if (kind == 0) {
            Log.d("FCM", "Subscribed to topic");
        } else {
            // Kind 1 needs a non-null activity. The result is cast to String and replaces any
            // earlier fcm_token.
            activity.prefs.edit().putString("fcm_token", (String) task.getResult()).apply();
        }
    }
}
