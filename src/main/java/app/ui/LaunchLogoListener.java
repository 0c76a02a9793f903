package app.ui;

import android.view.ViewTreeObserver;

import com.app.desawarbazar.MainActivity;

/**
 * Pre-draw listener of the launch logo: on its first frame the logo grows and fades in, once.
 */
public final class LaunchLogoListener implements ViewTreeObserver.OnPreDrawListener {
    public final MainActivity activity;
    public LaunchLogoListener(MainActivity activity) { this.activity = activity; }

    @Override
    public boolean onPreDraw() {
        activity.launchLogo.getViewTreeObserver().removeOnPreDrawListener(this);
        activity.launchLogo.setAlpha(0f);
        activity.launchLogo.setScaleX(0.8f);
        activity.launchLogo.setScaleY(0.8f);
        activity.launchLogo.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(300);
        return true;
    }
}
