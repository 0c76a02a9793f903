package keyguard;

import android.app.Activity;
import android.app.KeyguardManager;

/**
 * API 26+ call: asks the system to dismiss the keyguard for an Activity.
 */
public final class KeyguardHelper {
    public static void requestDismiss(KeyguardManager keyguardManager, Activity activity) {
        keyguardManager.requestDismissKeyguard(activity, new KeyguardManager.KeyguardDismissCallback() {});
    }
}
