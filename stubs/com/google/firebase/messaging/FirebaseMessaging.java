// Stand-in for Firebase Cloud Messaging (cannot run here): keeps the subscribed topics so tests can read them.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private static final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        synchronized (topics) {
            topics.add(topic);
        }
    }

    public static Set<String> topics() {
        synchronized (topics) {
            return new LinkedHashSet<>(topics);
        }
    }
}
