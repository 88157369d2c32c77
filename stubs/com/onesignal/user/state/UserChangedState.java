package com.onesignal.user.state;

/** Stand-in (stubs/) for OneSignal's user state change. */
public final class UserChangedState {
    private final UserState current;

    public UserChangedState(UserState current) {
        this.current = current;
    }

    public UserState getCurrent() {
        return current;
    }
}
