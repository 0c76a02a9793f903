// Stand-in for androidx.collection.ArrayMap as RemoteMessage's data map: c is kept equal to size().
package m;

import java.util.HashMap;

public final class k_2 extends HashMap<String, String> {
    public int c;

    @Override
    public String put(String key, String value) {
        String old = super.put(key, value);
        c = size();
        return old;
    }

    @Override
    public String remove(Object key) {
        String old = super.remove(key);
        c = size();
        return old;
    }

    @Override
    public void clear() {
        super.clear();
        c = 0;
    }
}
