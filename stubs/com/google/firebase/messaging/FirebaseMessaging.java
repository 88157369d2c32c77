package com.google.firebase.messaging;

import storage.MessagingStore;

/** Stand-in (stubs/) for a renamed library type that only androidx.activity.p names, in a kind no app code creates: the members p uses, plainest bodies. */
public class FirebaseMessaging {
    public static MessagingStore k;

    public String a() {
        return null;
    }
}
