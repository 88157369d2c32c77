/*
 * Runs one of seventeen small callbacks chosen by kind, so one Runnable class can be posted to
 * executors and handlers for many unrelated jobs. Each instance is immutable: run casts target and
 * payload to the types its kind expects and acts on them. Most branches pass a result from one
 * asynchronous holder to another (futures, task completion sources, deferred and lazy providers).
 * Two handle a push notification being clicked or about to display, and the rest set up a thread,
 * finish a scheduled job or deliver a typeface. A target or payload of the wrong type fails with
 * ClassCastException only when run executes.
 */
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
import app.callbacks.NotificationLinkTask;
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
import model.WorkRef;
import providers.ValueProvider;
import results.RetryResult;
import scheduling.ExecutionTracker;
import scheduling.WorkRunner;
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
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

import org.json.JSONObject;

public final class CallbackRunnable implements Runnable {
    /**
     * Picks the branch in run; values 0 to 15 have their own case, and every other value falls to
     * the default, which expects a WorkRunner and an ObservableFuture.
     */
    public final int kind;
    /**
     * Usually the object acted on; its required type depends on kind, e.g. kind 9 needs a
     * TypefaceCallback and kind 12 a JobInfoSchedulerService.
     */
    public final Object target;
    /**
     * Either the value handed to target or the holder that receives a result, e.g. the Typeface
     * for kind 9 or the TaskCompletionSource for kinds 13 and 14.
     */
    public final Object payload;

    public CallbackRunnable(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Only kind 4 uses this; it stays null when none of the notification's link keys has a
        // value, and then nothing is opened.
        String url = null;
        switch (kind) {
            case 0: {
                androidx.fragment.app.e0_2 host = (androidx.fragment.app.e0_2) this.target;
                i0_2 listener = (i0_2) this.payload;
                host.f.a(new h_2(listener, host));
                return;
            }
            case 1: {
                StateTracker source = (StateTracker) this.payload;
                // Each observer stores the current state as lastState before its listener is told,
                // so a listener that reads lastState sees the new value.
                for (StateController observer : (List<StateController>) this.target) {
                    Object value = observer.lastState = source.currentState;
                    observer.notifyListener(observer.listener, value);
                }
                return;
            }
            case 2: {
                DeferredProvider holder = (DeferredProvider) this.target;
                ValueProvider result = (ValueProvider) this.payload;
                // A second call fails here: once delegate holds anything other than the UNSET
                // marker, a value has already been delivered.
                if (holder.delegate != DeferredProvider.UNSET) {
                    throw new IllegalStateException("provide() can be called only once.");
                }
                DeferredHandler waiter;
                // Taking the waiting handler and installing the delegate under the holder's lock
                // makes them one step for any thread that also locks the holder.
                synchronized (holder) {
                    waiter = holder.handler;
                    holder.handler = null;
                    holder.delegate = result;
                }
                Objects.requireNonNull(waiter);
                return;
            }
            case 3: {
                LazyValueSet holder = (LazyValueSet) this.target;
                ValueProvider result = (ValueProvider) this.payload;
                // While values is null the provider is queued for later; once values exists the
                // provider is resolved at once with get() and its value is added, both under the
                // lock.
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
                MainActivity activity = (MainActivity) this.target;
                INotificationClickEvent event = (INotificationClickEvent) this.payload;
                try {
                    JSONObject additionalData = event.getNotification().getAdditionalData();
                    if (additionalData != null) {
                        // Keys are tried in the order deep_link_url, web_url, app_url, url, and
                        // the first non-empty one wins; the empty default makes a missing key
                        // count as empty.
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
                            // A path such as /photos/3 becomes the app's own scheme followed by
                            // photos/3, so it is later handled as a deep link.
                            if (urlValue.startsWith("/")) {
                                url = "com.dorletix.lgbt://" + urlValue.substring(1);
                            } else {
                                url = urlValue;
                            }
                        }
                        // Carry over the fragment of "url" when the chosen link has none
                        if (url != null && !url.contains("#") && !urlValue.isEmpty() && urlValue.contains("#")) {
                            int indexOf = urlValue.indexOf("#");
                            // The '#' must come after the first character: with url "/feed#post-7"
                            // and a deep_link_url without a fragment, "#post-7" is appended. When
                            // url itself was chosen it already holds its '#', so nothing is
                            // doubled.
                            if (indexOf > 0) {
                                url = url + urlValue.substring(indexOf);
                            }
                        }
                        if (url != null) {
                            try {
                                Uri uri = Uri.parse(url);
                                if (activity.webView != null) {
                                    // The link opens 500 ms later on the main thread through
                                    // NotificationLinkTask kind 1; with no WebView the click opens
                                    // nothing.
                                    new Handler(Looper.getMainLooper()).postDelayed(new NotificationLinkTask(activity, uri, url, 1), 500);
                                }
                            } catch (Exception e) {
                                Log.e("com.example.dev.MainActivity", "Error parsing target URL: " + e.getMessage());
                            }
                        }
                    }
                } catch (Exception e) {
                    // A malformed payload ends here in the log instead of propagating out of the
                    // click callback.
                    Log.e("com.example.dev.MainActivity", "Error in notification click handler: " + e.getMessage());
                }
                return;
            }
            case 5: {
                // Shows the push notification only while the server reports a valid session
                NotificationWillDisplayListener listener = (NotificationWillDisplayListener) this.target;
                INotificationWillDisplayEvent event = (INotificationWillDisplayEvent) this.payload;
                Activity activity = listener.activity;
                try {
                    Objects.requireNonNull(activity);
                    HttpURLConnection connection = (HttpURLConnection) new URL("https://community.example/api/validate_session.php").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    // Three-second connect and read limits; a timeout throws and takes the catch
                    // path below.
                    connection.setConnectTimeout(3000);
                    connection.setReadTimeout(3000);
                    // The WebView's cookies for the site are forwarded so the server checks the
                    // session the page is logged into; without a cookie the request goes out
                    // without one.
                    String cookie = CookieManager.getInstance().getCookie("https://community.example/");
                    if (cookie != null && !cookie.isEmpty()) {
                        connection.setRequestProperty("Cookie", cookie);
                    }
                    int responseCode = connection.getResponseCode();
                    BufferedReader reader;
                    // Non-2xx answers are read from the error stream so a JSON body is still
                    // parsed; if there is no error body the stream is null, building the reader
                    // throws, and the catch suppresses the notification.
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
                    // Both flags must be true; a missing key counts as false, so an answer with
                    // only success set to true still suppresses the push.
                    boolean success = object.optBoolean("success", false);
                    boolean valid = object.optBoolean("valid", false);
                    if (success && valid) {
                        Log.d("com.example.dev.MainActivity", "✅ Session gültig - Push-Benachrichtigung wird angezeigt");
                        return;
                    }
                    Log.d("com.example.dev.MainActivity", "❌ Session ungültig - Push-Benachrichtigung unterdrückt");
                    // preventDefault keeps this notification from being shown; OneSignalOptOutTask
                    // with kind 3 then runs on the UI thread.
                    event.preventDefault();
                    activity.runOnUiThread(new OneSignalOptOutTask(3));
                    return;
                } catch (Exception e) {
                    Log.e("com.example.dev.MainActivity", "Fehler bei Session-Validierung in Notification-Handler: " + e.getMessage());
                    // Any error takes the same path as an invalid session, with kind 4 instead of
                    // 3.
                    event.preventDefault();
                    activity.runOnUiThread(new OneSignalOptOutTask(4));
                }
                return;
            }
            case 6: {
                ThreadSettings executor = (ThreadSettings) this.target;
                Runnable task = (Runnable) this.payload;
                // Priority, then StrictMode policy, are applied to the thread running this, so
                // task runs with the executor's settings; a null policy leaves the thread's
                // current one in place.
                android.os.Process.setThreadPriority(executor.priority);
                StrictMode.ThreadPolicy policy = executor.threadPolicy;
                if (policy != null) {
                    StrictMode.setThreadPolicy(policy);
                }
                task.run();
                return;
            }
            case 7: {
                Callable callable = (Callable) this.target;
                CallableCompleter completer = (CallableCompleter) this.payload;
                try {
                    Object value = callable.call();
                    TaskFuture future = (TaskFuture) completer.future;
                    // Null is swapped for NULL_RESULT because the compare-and-set treats null as
                    // not yet done; only the first completion wins, and only that winner calls
                    // complete.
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
                ForegroundInfoRequest workerJob = (ForegroundInfoRequest) this.target;
                SettableResult future = (SettableResult) this.payload;
                // If the worker's own future was already cancelled, the result is cancelled rather
                // than started; otherwise it follows the worker's asynchronous foreground info.
                if (!(workerJob.future.value instanceof CancelledState)) {
                    future.setFuture(workerJob.worker.getForegroundInfoAsync());
                } else {
                    future.cancel(true);
                }
                return;
            }
            case 9:
                ((TypefaceCallback) this.target).deliverTypeface((Typeface) this.payload);
                return;
            case 10: {
                SerialRunner tracker = (SerialRunner) this.target;
                Runnable command = (Runnable) this.payload;
                Objects.requireNonNull(tracker);
                try {
                    // scheduleNext sits in finally so the next queued command starts even when
                    // this one throws; the exception still propagates.
                    command.run();
                    return;
                } finally {
                    tracker.scheduleNext();
                }
            }
            case 11: {
                ConstraintTrackingWorker worker = (ConstraintTrackingWorker) this.target;
                ObservableFuture work = (ObservableFuture) this.payload;
                synchronized (worker.g) {
                    // When worker.h is set the result future gets a RetryResult and work is not
                    // chained; otherwise the result future follows work.
                    if (worker.h) {
                        SettableResult future = worker.i_2;
                        NullChecks.checkNotNullValue(future, "future");
                        future.set(new RetryResult());
                    } else {
                        worker.i_2.setFuture(work);
                    }
                }
                return;
            }
            case 12: {
                JobService service = (JobInfoSchedulerService) this.target;
                JobParameters params = (JobParameters) this.payload;
                // false tells JobScheduler not to reschedule the job.
                service.jobFinished(params, false);
                return;
            }
            case 13: {
                FirebaseMessaging messaging = (FirebaseMessaging) this.target;
                TaskCompletionSource source = (TaskCompletionSource) this.payload;
                Objects.requireNonNull(messaging);
                try {
                    // Whatever the call returns or throws completes the TaskCompletionSource,
                    // bridging a blocking call to a Task; kind 14 does the same with load().
                    source.setResult(messaging.a());
                    return;
                } catch (Exception e) {
                    source.setException(e);
                    return;
                }
            }
            case 14: {
                ResultLoader provider = (ResultLoader) this.target;
                TaskCompletionSource source = (TaskCompletionSource) this.payload;
                try {
                    source.setResult(provider.load());
                    return;
                } catch (Exception e) {
                    source.setException(e);
                    return;
                }
            }
            case 15:
                ((ExecutionTracker) this.target).onExecuted((WorkRef) this.payload, false);
                return;
            default: {
                WorkRunner job = (WorkRunner) this.target;
                Future work = (ObservableFuture) this.payload;
                // Cancellation flows one way: a cancelled job future cancels work with
                // interruption allowed; otherwise nothing happens.
                if (job.future.value instanceof CancelledState) {
                    work.cancel(true);
                }
                return;
            }
        }
    }
}
