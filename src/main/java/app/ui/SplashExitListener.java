package app.ui;

import android.window.SplashScreen;
import android.window.SplashScreenView;

/**
 * API 31+ system splash: removed at once, the app's own launch overlay takes over.
 */
public final class SplashExitListener implements SplashScreen.OnExitAnimationListener {
    @Override
    public void onSplashScreenExit(SplashScreenView view) {
        view.remove();
    }
}
