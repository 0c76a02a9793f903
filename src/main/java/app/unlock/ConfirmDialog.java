package app.unlock;

import android.app.Activity;
import android.content.Context;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;

/**
 * App lock: the app_lock flag, on only while the device can authenticate, and the
 * device-credential prompt (weak biometric or screen lock, 33023).
 */
public final class ConfirmDialog {
    public static boolean isLockEnabled(Context context) {
        return context.getSharedPreferences("desawarBazarPrefs", Context.MODE_PRIVATE).getBoolean("app_lock", false)
                && BiometricManager.from(context).canAuthenticate(33023) == BiometricManager.BIOMETRIC_SUCCESS;
    }

    public static void show(Activity activity, String title, Runnable onSuccess, Runnable onCancel) {
        new BiometricPrompt(activity, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded() { onSuccess.run(); }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) { onCancel.run(); }
        }).authenticate(title, 33023);
    }
}
