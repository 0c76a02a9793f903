package androidx.core.view;

import android.view.View;
import android.view.Window;
import android.view.WindowInsetsController;

// Stand-in for androidx's WindowInsetsControllerCompat: forwards to the platform controller (API 30 and up).
public final class WindowInsetsControllerCompat {
    private final WindowInsetsController controller;

    public WindowInsetsControllerCompat(Window window, View view) {
        // Unlike androidx, which falls back to system UI visibility flags below API 30, this stub
        // needs the platform controller.
        this(window.getInsetsController());
    }

    private WindowInsetsControllerCompat(WindowInsetsController controller) {
        this.controller = controller;
    }

    public static WindowInsetsControllerCompat toWindowInsetsControllerCompat(WindowInsetsController controller) {
        return new WindowInsetsControllerCompat(controller);
    }

    public void show(int types) {
        controller.show(types);
    }

    public void setAppearanceLightStatusBars(boolean light) {
        appearance(WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS, light);
    }

    public void setAppearanceLightNavigationBars(boolean light) {
        appearance(WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, light);
    }

    private void appearance(int mask, boolean on) {
        controller.setSystemBarsAppearance(on ? mask : 0, mask);
    }
}
