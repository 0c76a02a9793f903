package app.display;

import android.view.WindowInsetsController;

public final class ImmersiveHelper {
    // Hidden bars come back for a moment on a swipe from the edge.
    public static void hideBars(WindowInsetsController controller) {
        controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
