package v;

import android.view.ViewTreeObserver;

import com.app.desawarbazar.MainActivity;

/**
 * Pre-draw listener of the launch logo: on its first frame the logo grows and fades in, once.
 */
public final class e_2 implements ViewTreeObserver.OnPreDrawListener {
    public final MainActivity activity; public final int kind;
    public e_2(MainActivity activity, int kind) { this.activity = activity; this.kind = kind; }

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
