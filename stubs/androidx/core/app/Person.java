// Stand-in for androidx's Person: a name, icon, uri, key, bot, important.
package androidx.core.app;

import android.graphics.drawable.Icon;

public final class Person {
    public CharSequence name;
    public Icon icon;
    public String uri;
    public String key;
    public boolean bot;
    public boolean important;
}
