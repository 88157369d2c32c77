package com.onesignal;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.onesignal.notifications.INotificationClickEvent;
import com.onesignal.notifications.INotificationClickListener;
import com.onesignal.notifications.INotificationLifecycleListener;
import com.onesignal.notifications.INotificationWillDisplayEvent;
import com.onesignal.notifications.Notification;
import com.onesignal.user.state.IUserStateObserver;
import com.onesignal.user.state.UserChangedState;
import com.onesignal.user.state.UserState;
import com.onesignal.user.subscriptions.IPushSubscriptionObserver;
import com.onesignal.user.subscriptions.PushSubscriptionChangedState;
import com.onesignal.user.subscriptions.PushSubscriptionState;

import org.json.JSONObject;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in (stubs/) for the OneSignal SDK, a push service that can't be had here: the members the app
 * calls, doing the plain work in this process. The push permission is the POST_NOTIFICATIONS grant of
 * the context given at init. receive() and click() play the push service's part.
 */
public final class OneSignal {
    private static Context context;
    private static Notifications notifications;
    private static User user;

    /** Starts from a fresh state: no listeners, no external id, not opted in. */
    public static void initWithContext(Context context, String appId) {
        OneSignal.context = context;
        notifications = new Notifications();
        user = new User();
    }

    public static void login(String externalId, String jwtToken) {
        user.externalId = externalId;
        user.jwtToken = jwtToken;
        for (IUserStateObserver observer : user.observers) {
            // Observers fire at once on every login, with a state holding only the external id,
            // whereas OneSignal's UserState also carries a OneSignal id.
            observer.onUserStateChange(new UserChangedState(new UserState(externalId)));
        }
    }

    public static Notifications getNotifications() {
        return notifications;
    }

    public static User getUser() {
        return user;
    }

    /** A notification with this data arrives while the app runs: the foreground listeners see it first. */
    public static WillDisplayEvent receive(JSONObject additionalData) {
        WillDisplayEvent event = new WillDisplayEvent(new Notification(additionalData));
        for (INotificationLifecycleListener listener : notifications.lifecycleListeners) {
            listener.onWillDisplay(event);
        }
        return event;
    }

    /** The user opens the notification. */
    public static void click(Notification notification) {
        INotificationClickEvent event = () -> notification;
        for (INotificationClickListener listener : notifications.clickListeners) {
            listener.onClick(event);
        }
    }

    public static final class Notifications {
        private final List<INotificationClickListener> clickListeners = new CopyOnWriteArrayList<>();
        private final List<INotificationLifecycleListener> lifecycleListeners = new CopyOnWriteArrayList<>();

        public boolean getPermission() {
            return context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
        }

        public void requestPermission(boolean fallbackToSettings, Continue<Boolean> continuation) {
            // No system prompt is shown here, and the continuation just gets the current grant,
            // whereas OneSignal asks the user when permission is missing.
            continuation.resume(getPermission());
        }

        public void addClickListener(INotificationClickListener listener) {
            clickListeners.add(listener);
        }

        public void addForegroundLifecycleListener(INotificationLifecycleListener listener) {
            lifecycleListeners.add(listener);
        }

        public void removeForegroundLifecycleListener(INotificationLifecycleListener listener) {
            lifecycleListeners.remove(listener);
        }
    }

    public static final class User {
        private final List<IUserStateObserver> observers = new CopyOnWriteArrayList<>();
        private final PushSubscription pushSubscription = new PushSubscription();
        private volatile String externalId;
        private volatile String jwtToken;

        public void addObserver(IUserStateObserver observer) {
            observers.add(observer);
        }

        public PushSubscription getPushSubscription() {
            return pushSubscription;
        }

        public String getExternalId() {
            return externalId;
        }

        public String getJwtToken() {
            return jwtToken;
        }
    }

    public static final class PushSubscription {
        private final List<IPushSubscriptionObserver> observers = new CopyOnWriteArrayList<>();
        private volatile boolean optedIn;
        private String id;

        public boolean getOptedIn() {
            return optedIn;
        }

        public String getId() {
            return id;
        }

        /** Opting in gives the subscription its id. */
        public void optIn() {
            if (id == null) {
                // The id is a random UUID made locally, whereas OneSignal's subscription id comes
                // from its backend, and OneSignal's optIn may also prompt for permission.
                id = UUID.randomUUID().toString();
            }
            change(true);
        }

        public void optOut() {
            change(false);
        }

        public void addObserver(IPushSubscriptionObserver observer) {
            observers.add(observer);
        }

        private void change(boolean optedIn) {
            if (this.optedIn == optedIn) {
                return;
            }
            this.optedIn = optedIn;
            for (IPushSubscriptionObserver observer : observers) {
                // Observers fire here only when the opt-in flag flips, and the state lacks the
                // previous value that OneSignal's change carries.
                observer.onPushSubscriptionChange(new PushSubscriptionChangedState(new PushSubscriptionState(id)));
            }
        }
    }

    public static final class WillDisplayEvent implements INotificationWillDisplayEvent {
        private final Notification notification;
        private volatile boolean prevented;

        WillDisplayEvent(Notification notification) {
            this.notification = notification;
        }

        @Override
        public Notification getNotification() {
            return notification;
        }

        @Override
        public void preventDefault() {
            prevented = true;
        }

        public boolean isPrevented() {
            return prevented;
        }
    }
}
