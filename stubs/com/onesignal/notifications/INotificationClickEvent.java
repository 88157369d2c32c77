package com.onesignal.notifications;

/** Stand-in (stubs/) for OneSignal's notification click event. */
public interface INotificationClickEvent {
    Notification getNotification();
}
