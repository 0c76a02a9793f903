package app.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import androidx.webkit.internal.ScriptHandlerImpl;

import com.app.desawarbazar.CallService;
import com.app.desawarbazar.MainActivity;

/**
 * Holds the Activity that may own a live call and, once that Activity is gone, the parked call:
 * its WebView, bridge, document-start script and END_CALL receiver.
 */
public final class CallHelper {
    public static MainActivity activity;
    public static WebView webView;
    public static Object bridge;
    public static ScriptHandlerImpl scriptHandle;
    public static boolean hostAllowed;
    public static String lastHost;
    public static CallEndReceiver endReceiver;
    public static Context appContext;
    public static volatile boolean callActive;

    /**
     * Ends the parked call as DownloadReceiver does for a live Activity, then lets the parked
     * WebView go once the page has heard the end. Runs on the main thread.
     */
    public static void endCall() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(CallHelper::endCall);
            return;
        }
        callActive = false;
        Context context = appContext;
        WebView view = webView;
        if (context == null) return;
        context.stopService(new Intent(context, CallService.class));
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am != null) {
            am.setSpeakerphoneOn(false);
            am.setMode(AudioManager.MODE_NORMAL);
        }
        if (endReceiver != null) {
            try { context.unregisterReceiver(endReceiver); } catch (IllegalArgumentException ignored) {}
            endReceiver = null;
        }
        // Cleared so no later onCreate takes over a WebView whose call has ended.
        webView = null; bridge = null; scriptHandle = null;
        if (view != null) view.evaluateJavascript("window.dispatchEvent(new Event('desawar:endcall'))", value -> view.destroy());
    }
}
