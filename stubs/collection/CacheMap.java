// Stand-in for androidx.collection.ArrayMap (VersionedParcel's caches).
package collection;

import java.util.HashMap;

public class CacheMap extends HashMap<Object, Object> {
}
