package androidx.core.view;

import android.view.WindowInsets;

// Stand-in for androidx's WindowInsetsCompat: the platform inset types (API 30 and up).
public final class WindowInsetsCompat {
    public static final class Type {
        public static int ime() {
            return WindowInsets.Type.ime();
        }
    }
}
