// Stand-in for FCM's RemoteMessage: the delivered extras; data is every string extra but "from" and the
// gcm./google. keys, the notification payload is gcm.notification.title/body.
package com.google.firebase.messaging;

import android.os.Bundle;
import android.util.ArrayMap;

import java.util.Map;

public final class RemoteMessage {
    public final Bundle bundle;
    private Map<String, String> data;

    public RemoteMessage(Bundle extras) {
        bundle = extras != null ? extras : new Bundle();
    }

    public synchronized Map<String, String> getData() {
        if (data == null) {
            data = new ArrayMap<>();
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                // Keeps "message_type", which FCM's RemoteMessage also leaves out of getData.
                if (value instanceof String && !key.equals("from") && !key.equals("collapse_key")
                        && !key.startsWith("google.") && !key.startsWith("gcm.")) data.put(key, (String) value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        String title = bundle.getString("gcm.notification.title"), body = bundle.getString("gcm.notification.body");
        if (title == null && body == null) return null;
        Notification n = new Notification();
        n.title = title;
        n.body = body;
        return n;
    }

    public static final class Notification {
        public String title;
        public String body;
    }
}
