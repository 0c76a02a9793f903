package androidx.core.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

// Stand-in for androidx's ContextCompat: forwards to the platform calls of API 26 and up.
public final class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }

    // flags: Context.RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED.
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, int flags) {
        // Unlike androidx, which throws IllegalArgumentException unless exactly one export flag is
        // given, this stub passes flags through unchecked.
        return context.registerReceiver(receiver, filter, flags);
    }

    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }

    public static <T> T getSystemService(Context context, Class<T> serviceClass) {
        return context.getSystemService(serviceClass);
    }
}
