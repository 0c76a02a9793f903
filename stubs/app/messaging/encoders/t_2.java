// Stand-in for FCM's RemoteMessage: the delivered extras; data is every string extra but "from" and the
// gcm./google. keys, the notification payload is gcm.notification.title/body.
package app.messaging.encoders;

import android.os.Bundle;

import java.util.Map;

import m.k_2;

public final class t_2 {
    public final Bundle a;
    private k_2 data;

    public t_2(Bundle extras) {
        a = extras != null ? extras : new Bundle();
    }

    public synchronized Map<String, String> a() {
        if (data == null) {
            data = new k_2();
            for (String key : a.keySet()) {
                Object value = a.get(key);
                if (value instanceof String && !key.equals("from") && !key.equals("collapse_key")
                        && !key.startsWith("google.") && !key.startsWith("gcm.")) data.put(key, (String) value);
            }
        }
        return data;
    }

    public Notification b() {
        String title = a.getString("gcm.notification.title"), body = a.getString("gcm.notification.body");
        if (title == null && body == null) return null;
        Notification n = new Notification();
        n.a = title;
        n.b = body;
        return n;
    }

    public static final class Notification {
        public String a;
        public String b;
    }
}
