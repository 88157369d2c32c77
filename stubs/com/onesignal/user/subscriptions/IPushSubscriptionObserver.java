package com.onesignal.user.subscriptions;

/** Stand-in (stubs/) for OneSignal's push subscription observer. */
public interface IPushSubscriptionObserver {
    void onPushSubscriptionChange(PushSubscriptionChangedState state);
}
