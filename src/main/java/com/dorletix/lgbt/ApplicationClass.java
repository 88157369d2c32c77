/*
 * Sets up push when the process starts: OneSignal is initialised with the app id from resources,
 * observers are attached to the user and to the push subscription, and then the notification
 * permission is requested, with the answer going to PermissionResultHandler.
 */
package com.dorletix.lgbt;

import android.app.Application;
import android.util.Log;

import app.callbacks.ExternalIdObserver;
import app.callbacks.PermissionResultHandler;
import app.callbacks.PushSubscriptionObserver;

import com.onesignal.Continue;
import com.onesignal.OneSignal;

public class ApplicationClass extends Application {
    private static final String TAG = "com.dorletix.lgbt.ApplicationClass";

    @Override
    public void onCreate() {
        super.onCreate();

        // OneSignal einrichten; Push bleibt aus, bis die Session validiert ist
        OneSignal.initWithContext(this, getString(R.string.onesignal_app_id));
        OneSignal.getUser().addObserver(new ExternalIdObserver());
        OneSignal.getUser().getPushSubscription().addObserver(new PushSubscriptionObserver());
        Log.d(TAG, "OneSignal initialisiert");

        OneSignal.getNotifications().requestPermission(true, Continue.with(new PermissionResultHandler()));
    }
}
