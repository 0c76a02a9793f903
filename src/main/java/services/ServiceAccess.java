/*
 * Returns the keyguard system service as a plain Object, so the caller must cast it.
 */
package services;

import android.content.Context;

/**
 * System-service look-ups.
 */
public final class ServiceAccess {
    public static Object keyguardManager(Context context) {
        return context.getSystemService(Context.KEYGUARD_SERVICE);
    }
}
