package androidx.biometric;

import android.app.Activity;
import android.app.AlertDialog;

// Stand-in for androidx's BiometricPrompt (the system's credential screen, a device): a dialog whose
// "Unlock" reports success and whose "Cancel" reports an error; with no secure lock it reports the error at once.
public final class BiometricPrompt {
    public static final int ERROR_USER_CANCELED = 10;

    public abstract static class AuthenticationCallback {
        public void onAuthenticationError(int errorCode, CharSequence errString) {
        }

        public void onAuthenticationSucceeded() {
        }
    }

    private final Activity activity;
    private final AuthenticationCallback callback;

    public BiometricPrompt(Activity activity, AuthenticationCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void authenticate(CharSequence title, int authenticators) {
        int status = BiometricManager.from(activity).canAuthenticate(authenticators);
        if (status != BiometricManager.BIOMETRIC_SUCCESS) {
            callback.onAuthenticationError(status, "No screen lock");
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setPositiveButton("Unlock", (d, w) -> callback.onAuthenticationSucceeded())
                .setNegativeButton("Cancel", (d, w) -> d.cancel())
                .setOnCancelListener(d -> callback.onAuthenticationError(ERROR_USER_CANCELED, "Cancelled"))
                .show();
    }
}
