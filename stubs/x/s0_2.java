// Stand-in for androidx's Person: a name, icon, uri, key, bot, important.
package x;

import android.graphics.drawable.Icon;

public final class s0_2 {
    public CharSequence a;
    public Icon b;
    public String c;
    public String d;
    public boolean e;
    public boolean f;
}
