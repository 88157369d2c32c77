package com.onesignal.notifications;

/** Stand-in (stubs/) for OneSignal's will-display event: preventDefault() keeps the notification from showing. */
public interface INotificationWillDisplayEvent {
    Notification getNotification();

    void preventDefault();
}
