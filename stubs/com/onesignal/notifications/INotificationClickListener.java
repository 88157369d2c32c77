package com.onesignal.notifications;

/** Stand-in (stubs/) for OneSignal's notification click listener. */
public interface INotificationClickListener {
    void onClick(INotificationClickEvent event);
}
