package com.onesignal.user.subscriptions;

/** Stand-in (stubs/) for OneSignal's push subscription change. */
public final class PushSubscriptionChangedState {
    /**
     * OneSignal's version also holds the previous state.
     */
    private final PushSubscriptionState current;

    public PushSubscriptionChangedState(PushSubscriptionState current) {
        this.current = current;
    }

    public PushSubscriptionState getCurrent() {
        return current;
    }
}
