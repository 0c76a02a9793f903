// Stand-in for FCM's FirebaseMessaging client (no push server here): records topics, keeps one made-up token.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    public final Set<String> topics = new CopyOnWriteArraySet<>();
    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        Task<Void> task = new Task<>();
        // Completes at once; FCM completes it only after the server confirms the subscription.
        task.complete(null, null);
        return task;
    }

    public Task<String> getToken() {
        Task<String> task = new Task<>();
        task.complete(token, null);
        return task;
    }
}
