package com.onesignal.user.state;

/** Stand-in (stubs/) for OneSignal's user state observer. */
public interface IUserStateObserver {
    void onUserStateChange(UserChangedState state);
}
