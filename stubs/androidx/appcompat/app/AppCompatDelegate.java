package androidx.appcompat.app;

// Stand-in for AppCompatDelegate's default night mode: the activities here are platform ones, which
// follow the system night mode by themselves, so the mode is only kept.
public abstract class AppCompatDelegate {
    public static final int MODE_NIGHT_FOLLOW_SYSTEM = -1;
    public static int defaultNightMode = MODE_NIGHT_FOLLOW_SYSTEM;

    public static void setDefaultNightMode(int mode) {
        defaultNightMode = mode;
    }
}
