package com.onesignal.notifications;

/** Stand-in (stubs/) for OneSignal's foreground lifecycle listener. */
public interface INotificationLifecycleListener {
    void onWillDisplay(INotificationWillDisplayEvent event);
}
