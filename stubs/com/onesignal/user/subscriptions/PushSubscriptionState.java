package com.onesignal.user.subscriptions;

/** Stand-in (stubs/) for OneSignal's push subscription state. */
public final class PushSubscriptionState {
    private final String id;

    public PushSubscriptionState(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
