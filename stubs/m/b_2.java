// Stand-in for androidx.collection.ArrayMap.
package m;

import java.util.HashMap;

public class b_2 extends HashMap<Object, Object> {
}
