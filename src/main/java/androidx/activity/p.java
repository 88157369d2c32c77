package androidx.activity;

import android.app.Activity;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.util.Log;
import android.webkit.CookieManager;

import androidx.work.impl.workers.ConstraintTrackingWorker;

import async.FutureSupport;
import app.callbacks.NotificationWillDisplayListener;
import app.callbacks.OneSignalOptOutTask;
import checks.NullChecks;
import components.DeferredHandler;
import components.DeferredProvider;
import components.LazyValueSet;
import concurrent.ObservableFuture;
import controllers.StateController;
import fonts.TypefaceCallback;
import futures.CancelledState;
import futures.SettableResult;
import loaders.ResultLoader;
import logging.LogTags;
import model.WorkRef;
import providers.ValueProvider;
import results.RetryResult;
import scheduling.ExecutionTracker;
import scheduling.WorkRunner;
import storage.MessagingStore;
import tasks.CallableCompleter;
import threads.TaskFuture;
import threads.ThreadSettings;
import tracking.StateTracker;
import work.ForegroundInfoRequest;
import work.SerialRunner;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.messaging.FirebaseMessaging;
import com.onesignal.notifications.INotificationClickEvent;
import com.onesignal.notifications.INotificationWillDisplayEvent;
import com.dorletix.lgbt.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONObject;

public final class p implements Runnable {
    public final int f;
    public final Object g;
    public final Object h;

    public p(int kind, Object target, Object payload) {
        this.f = kind;
        this.g = target;
        this.h = payload;
    }

    @Override
    public final void run() {
        int kind = this.f;
        String url = null;
        switch (kind) {
            case 0: {
                androidx.fragment.app.e0_2 host = (androidx.fragment.app.e0_2) this.g;
                i0_2 listener = (i0_2) this.h;
                int x = q_2.x;
                host.f.a(new h_2(listener, host));
                return;
            }
            case 1: {
                Iterable items = (List) this.g;
                StateTracker source = (StateTracker) this.h;
                for (StateController observer : (Iterable<StateController>) items) {
                    Object value = observer.lastState = source.currentState;
                    observer.notifyListener(observer.listener, value);
                }
                return;
            }
            case 2: {
                DeferredProvider holder = (DeferredProvider) this.g;
                ValueProvider result = (ValueProvider) this.h;
                if (holder.delegate != DeferredProvider.UNSET) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                DeferredHandler waiter;
                synchronized (holder) {
                    waiter = holder.handler;
                    holder.handler = null;
                    holder.delegate = result;
                }
                waiter.getClass();
                return;
            }
            case 3: {
                LazyValueSet holder = (LazyValueSet) this.g;
                ValueProvider result = (ValueProvider) this.h;
                synchronized (holder) {
                    if (holder.values == null) {
                        holder.providers.add(result);
                    } else {
                        holder.values.add(result.get());
                    }
                }
                return;
            }
            case 4: {
                // Opens the link carried in the clicked notification's additional data
                MainActivity activity = (MainActivity) this.g;
                INotificationClickEvent event = (INotificationClickEvent) this.h;
                int defaultZeroCode = MainActivity.defaultZeroCode;
                try {
                    JSONObject additionalData = event.getNotification().getAdditionalData();
                    if (additionalData != null) {
                        String deepLink = additionalData.optString("deep_link_url", "");
                        String webUrl = additionalData.optString("web_url", "");
                        String appUrl = additionalData.optString("app_url", "");
                        String urlValue = additionalData.optString("url", "");
                        if (!deepLink.isEmpty()) {
                            url = deepLink;
                        } else if (!webUrl.isEmpty()) {
                            url = webUrl;
                        } else if (!appUrl.isEmpty()) {
                            url = appUrl;
                        } else if (!urlValue.isEmpty()) {
                            if (urlValue.startsWith("/")) {
                                url = "com.dorletix.lgbt://" + urlValue.substring(1);
                            } else {
                                url = urlValue;
                            }
                        }
                        // Carry over the fragment of "url" when the chosen link has none
                        if (url != null && !url.contains("#") && !urlValue.isEmpty() && urlValue.contains("#")) {
                            int indexOf = urlValue.indexOf("#");
                            if (indexOf > 0) {
                                url = url + urlValue.substring(indexOf);
                            }
                        }
                        if (url != null) {
                            try {
                                Uri uri = Uri.parse(url);
                                if (activity.webView != null) {
                                    new Handler(Looper.getMainLooper()).postDelayed(new androidx.emoji2.text.k_2(activity, uri, url, 1), 500);
                                }
                            } catch (Exception e) {
                                Log.e("com.example.dev.MainActivity", "Error parsing target URL: " + e.getMessage());
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("com.example.dev.MainActivity", "Error in notification click handler: " + e.getMessage());
                }
                return;
            }
            case 5: {
                // Shows the push notification only while the server reports a valid session
                NotificationWillDisplayListener listener = (NotificationWillDisplayListener) this.g;
                INotificationWillDisplayEvent event = (INotificationWillDisplayEvent) this.h;
                Activity activity = listener.activity;
                try {
                    int defaultZeroCode = MainActivity.defaultZeroCode;
                    activity.getClass();
                    HttpURLConnection connection = (HttpURLConnection) new URL("https://community.example/api/validate_session.php").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(3000);
                    String cookie = CookieManager.getInstance().getCookie("https://community.example/");
                    if (cookie != null && !cookie.isEmpty()) {
                        connection.setRequestProperty("Cookie", cookie);
                    }
                    int responseCode = connection.getResponseCode();
                    BufferedReader reader;
                    if (responseCode >= 200 && responseCode < 300) {
                        reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                    } else {
                        reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                    }
                    StringBuilder builder = new StringBuilder();
                    try {
                        while (true) {
                            String line = reader.readLine();
                            if (line == null) {
                                break;
                            }
                            builder.append(line);
                        }
                    } finally {
                        reader.close();
                        connection.disconnect();
                    }
                    JSONObject object = new JSONObject(builder.toString());
                    boolean optBoolean = object.optBoolean("success", false);
                    boolean optBoolean1 = object.optBoolean("valid", false);
                    if (optBoolean && optBoolean1) {
                        Log.d("com.example.dev.MainActivity", "✅ Session gültig - Push-Benachrichtigung wird angezeigt");
                        return;
                    }
                    Log.d("com.example.dev.MainActivity", "❌ Session ungültig - Push-Benachrichtigung unterdrückt");
                    event.preventDefault();
                    activity.runOnUiThread(new OneSignalOptOutTask(3));
                    return;
                } catch (Exception e) {
                    Log.e("com.example.dev.MainActivity", "Fehler bei Session-Validierung in Notification-Handler: " + e.getMessage());
                    event.preventDefault();
                    activity.runOnUiThread(new OneSignalOptOutTask(4));
                }
                return;
            }
            case 6: {
                ThreadSettings executor = (ThreadSettings) this.g;
                Runnable task = (Runnable) this.h;
                android.os.Process.setThreadPriority(executor.priority);
                StrictMode.ThreadPolicy policy = executor.threadPolicy;
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy);
                }
                task.run();
                return;
            }
            case 7: {
                Callable callable = (Callable) this.g;
                CallableCompleter completer = (CallableCompleter) this.h;
                try {
                    Object value = callable.call();
                    TaskFuture future = (TaskFuture) completer.future;
                    Object result = value == null ? FutureSupport.NULL_RESULT : value;
                    if (FutureSupport.ATOMIC.compareAndSetValue(future, null, result)) {
                        FutureSupport.complete(future);
                    }
                } catch (Exception e) {
                    completer.fail(e);
                }
                return;
            }
            case 8: {
                ForegroundInfoRequest workerJob = (ForegroundInfoRequest) this.g;
                SettableResult future = (SettableResult) this.h;
                if (!(workerJob.future.value instanceof CancelledState)) {
                    future.setFuture(workerJob.worker.getForegroundInfoAsync());
                } else {
                    future.cancel(true);
                }
                return;
            }
            case 9:
                ((TypefaceCallback) this.g).deliverTypeface((Typeface) this.h);
                return;
            case 10: {
                SerialRunner tracker = (SerialRunner) this.g;
                Runnable command = (Runnable) this.h;
                tracker.getClass();
                try {
                    command.run();
                    return;
                } finally {
                    tracker.scheduleNext();
                }
            }
            case 11: {
                ConstraintTrackingWorker worker = (ConstraintTrackingWorker) this.g;
                ObservableFuture work = (ObservableFuture) this.h;
                synchronized (worker.g) {
                    if (worker.h) {
                        SettableResult future = worker.i_2;
                        NullChecks.checkNotNullValue(future, "future");
                        String tag = LogTags.TAG;
                        future.set(new RetryResult());
                    } else {
                        worker.i_2.setFuture(work);
                    }
                }
                return;
            }
            case 12: {
                JobService service = (JobInfoSchedulerService) this.g;
                JobParameters params = (JobParameters) this.h;
                int serviceId = JobInfoSchedulerService.f;
                service.jobFinished(params, false);
                return;
            }
            case 13: {
                FirebaseMessaging messaging = (FirebaseMessaging) this.g;
                TaskCompletionSource source = (TaskCompletionSource) this.h;
                MessagingStore key = FirebaseMessaging.k;
                messaging.getClass();
                try {
                    source.setResult(messaging.a());
                    return;
                } catch (Exception e) {
                    source.setException(e);
                    return;
                }
            }
            case 14: {
                ResultLoader provider = (ResultLoader) this.g;
                TaskCompletionSource source = (TaskCompletionSource) this.h;
                try {
                    source.setResult(provider.load());
                    return;
                } catch (Exception e) {
                    source.setException(e);
                    return;
                }
            }
            case 15:
                ((ExecutionTracker) this.g).onExecuted((WorkRef) this.h, false);
                return;
            default: {
                WorkRunner job = (WorkRunner) this.g;
                Future work = (ObservableFuture) this.h;
                if (job.future.value instanceof CancelledState) {
                    work.cancel(true);
                }
                return;
            }
        }
    }
}
