package androidx.core.app;

import android.app.Activity;

// Stand-in for androidx's ActivityCompat: asks the platform for runtime permissions.
public final class ActivityCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}
