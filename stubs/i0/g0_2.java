// Stand-in for ViewCompat.isLaidOut.
package i0;

import android.view.View;

public class g0_2 {
    public static boolean c(View view) {
        return view.isLaidOut();
    }
}
