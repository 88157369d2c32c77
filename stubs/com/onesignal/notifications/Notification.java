package com.onesignal.notifications;

import org.json.JSONObject;

/** Stand-in (stubs/) for a OneSignal notification: the additional data it carries. */
public final class Notification {
    private final JSONObject additionalData;

    public Notification(JSONObject additionalData) {
        this.additionalData = additionalData;
    }

    public JSONObject getAdditionalData() {
        return additionalData;
    }
}
