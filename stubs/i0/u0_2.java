// Stand-in for ViewCompat's static per-view map.
package i0;

import java.util.WeakHashMap;

public class u0_2 {
    public static final WeakHashMap<Object, Object> a = new WeakHashMap<>();
}
