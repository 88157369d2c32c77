package com.onesignal.user.state;

/** Stand-in (stubs/) for OneSignal's user state. */
public final class UserState {
    private final String externalId;

    public UserState(String externalId) {
        this.externalId = externalId;
    }

    public String getExternalId() {
        return externalId;
    }
}
