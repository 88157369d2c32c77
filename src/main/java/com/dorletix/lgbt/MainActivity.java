/*
 * Hosts the community site in a single WebView and connects it to the device: cookies, page
 * settings, a custom user agent, a JavaScript bridge, image context menus, downloads and deep
 * links. It also decides whether the OneSignal push subscription should be on. That decision uses
 * a manual-disable flag kept in SharedPreferences, a token-authentication flag and the site's
 * session cookies. onCreate does the whole setup once per instance and loads the feed. onPause
 * records when the app left the foreground. onResume reloads supported pages after two minutes
 * away, validates the session, and on its first run installs the notification listener and the
 * session timer. onDestroy removes listeners, callbacks, the WebView and the download receiver.
 * Most work is handed to helper runnables built with this activity and an int code, run on the
 * main looper, the UI thread or new background threads.
 */
package com.dorletix.lgbt;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.EdgeToEdge;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import receivers.DownloadCompleteReceiver;

import app.callbacks.FileChooserChromeClient;
import app.callbacks.LoginStatusRunnable;
import app.callbacks.MainActivityCallbacks;
import app.callbacks.MainActivityTask;
import app.callbacks.MainWebViewClient;
import app.callbacks.NotificationClickHandler;
import app.callbacks.NotificationWillDisplayListener;
import app.callbacks.SessionValidationTask;
import app.callbacks.SettingsIntentClickListener;
import app.callbacks.WebActionRunnable;
import app.callbacks.WebActionTask;
import app.callbacks.WebStringActionRunnable;
import app.callbacks.WebViewBackCallback;

import com.onesignal.OneSignal;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Most state is kept in public fields, so any class holding a reference to this activity can reach
 * it, including the helper objects constructed with `this` below.
 */
public class MainActivity extends AppCompatActivity {
    public static final int FILE_CHOOSER_RESULT_CODE = 0;
    private static final String TAG = "com.dorletix.dev.MainActivity";
    /**
     * Request code for the combined media-and-camera permission request in onCreate;
     * onRequestPermissionsResult branches on the same value.
     */
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 1001;
    /**
     * When a permission result arrives with this code, onRequestPermissionsResult opts into push
     * if it was granted and shows one of two dialogs.
     */
    public static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 1002;

    /**
     * Assigned in onCreate from the layout and set to null in onDestroy, so any code that runs
     * after destroy sees null here.
     */
    public WebView webView;
    /**
     * Filled in onCreate; startApkDownload enqueues APK downloads through this instance.
     */
    public DownloadManager downloadManager;
    /**
     * Kept in a field so onDestroy can unregister exactly the instance that onCreate registered.
     */
    public DownloadCompleteReceiver downloadReceiver;
    /**
     * Holds the id of the most recently enqueued APK download; -1 means nothing has been enqueued
     * by this instance.
     */
    public long downloadId = -1;
    public int retryCount = 0;
    public boolean isRetrying = false;
    /**
     * Handler on the main looper. onDestroy clears all its callbacks and messages and then sets it
     * to null, so posting to it after destroy would throw a NullPointerException.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * If this is set when the activity is destroyed, onDestroy removes it from mainHandler so it
     * cannot run later.
     */
    public MainActivityTask pendingTask;

    // Tastatur-Status: angezeigt und zuletzt angewandte Höhe
    public boolean keyboardVisible = false;
    public int appliedKeyboardHeight = 0;

    /**
     * Registered in onCreate, before the activity reaches STARTED as registerForActivityResult
     * requires. Results go to a MainActivityCallbacks bound to this activity.
     */
    public ActivityResultLauncher activityResultLauncher;


    /**
     * Stops onCreate from repeating its setup on the same instance. It becomes true only when
     * onCreate completes and is reset to false in onDestroy.
     */
    public boolean created = false;

    /**
     * Registered with OneSignal and built with this activity. It is replaced during onResume's
     * one-time setup and removed in onDestroy, so OneSignal does not keep calling into a destroyed
     * activity.
     */
    public NotificationWillDisplayListener foregroundListener = null;

    // Session-Validierung für minimierte Apps
    public final Handler sessionHandler = new Handler(Looper.getMainLooper());
    /**
     * Runnable posted on sessionHandler 5 seconds after the first onResume. onDestroy cancels it
     * through this field, so the field must keep referring to the posted instance.
     */
    public SessionValidationTask sessionValidationTask = null;
    /**
     * Makes onResume install the listener and start the timer only once per instance. Nothing in
     * this class sets it back to false.
     */
    public boolean sessionHandlersInstalled = false;

    // OneSignal Status-Tracking
    public Boolean oneSignalEnabled = null;
    /**
     * The value persists under the key onesignal_manually_disabled in dorletix_prefs.
     * saveOneSignalManualState writes the key and this field together, so they stay in step.
     */
    public boolean oneSignalManuallyDisabled = false; // Manuelle Deaktivierung tracken

    // Pause-Zeit für Minimierungs-Erkennung
    public long pausedAt = 0;
    public Uri pendingUri = null;

    public String lastFinishedUrl = null;

    // File Chooser Properties
    public ValueCallback<Uri[]> filePathCallback;

    // OneSignal Authentifizierung über Token
    public boolean oneSignalTokenAuthenticated = false;
    /**
     * The last id accepted by updateUserId. Passing the same id again does not start another token
     * fetch.
     */
    public String userId = null;


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs before the early return as well, because the framework requires it
        // on every onCreate call.
        super.onCreate(savedInstanceState);

        // An exception partway through setup leaves created false, because the flag is only set on
        // the last line of onCreate.
        if (created) {
            // Nur einmal initialisieren
            return;
        }

        // Manuelle Deaktivierung aus SharedPreferences laden
        SharedPreferences prefs = getSharedPreferences("dorletix_prefs", MODE_PRIVATE);
        // This must run before checkSessionAtStart, whose first branch reads this flag. When the
        // key has never been saved, the default is false.
        oneSignalManuallyDisabled = prefs.getBoolean("onesignal_manually_disabled", false);
        Log.d(TAG, "🔍 OneSignal manuelle Deaktivierung geladen: " + oneSignalManuallyDisabled);
        
        // Prüfe Session-Cookie beim App-Start und aktiviere OneSignal entsprechend
        checkSessionAtStart();

        // Lets content draw behind the system bars. The insets listener registered further down
        // then receives the keyboard and bar sizes.
        EdgeToEdge.enable(this);
        // The layout has to be set before the findViewById calls below for R.id.main and
        // R.id.webView.
        setContentView(R.layout.activity_main);

        // Activity-Result-Launcher registrieren
        activityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new MainActivityCallbacks(this)
        );

        // Initialize DownloadManager and register receiver
        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Created before registration so that the same object is held in downloadReceiver for
        // unregistering later.
        downloadReceiver = new DownloadCompleteReceiver(1, this);

        // Register receiver with appropriate flags for target SDK
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the export flag is passed explicitly. RECEIVER_NOT_EXPORTED accepts
            // system broadcasts, such as DownloadManager's completion, and this app's own
            // broadcasts, but not those from other apps.
            registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Before Android 13, registerReceiver has no flags parameter, so the plain overload is
            // used.
            registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

        // WindowInsets Listener für Keyboard-Handling
        findViewById(R.id.main).setOnApplyWindowInsetsListener(new MainActivityCallbacks(this));

        // Setup OneSignal notification click handling
        try {
            // Any exception is only logged, and startup continues without the notification click
            // handler.
            OneSignal.getNotifications().addClickListener(new NotificationClickHandler(this));
        } catch (Exception e) {
            Log.e(TAG, "Error setting up OneSignal notification handling: " + e.getMessage());
        }

        // Request media permissions for gallery access (needed for photo uploads)
        List<String> permsToRequest = new ArrayList<>();
        
        // On Android 14 and later, full and user-selected image access are requested together when
        // missing, so the user can also grant access to chosen photos only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // Android 14+: check classic and partial photo permissions
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED) {
                permsToRequest.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
            // On Android 14 and later this is checked separately, because partial access can be
            // held without READ_MEDIA_IMAGES.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED)
                    != PackageManager.PERMISSION_GRANTED) {
                permsToRequest.add(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES)
                    != PackageManager.PERMISSION_GRANTED) {
                // Android 13 uses the granular image permission in place of storage access.
                permsToRequest.add(Manifest.permission.READ_MEDIA_IMAGES);
            }
        } else {
            // <= Android 12L
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Up to Android 12L, gallery reads are covered by the legacy storage permission.
                permsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
        
        // Also check camera permission for taking photos
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // The camera is added to the same list, so every missing permission goes into one
            // system request with one request code.
            permsToRequest.add(Manifest.permission.CAMERA);
        }
        
        // When everything is already granted, no request is made and no permission callback
        // follows.
        if (!permsToRequest.isEmpty()) {
            // The request is asynchronous. onCreate does not wait for it, and the WebView setup
            // and first page load continue straight away.
            ActivityCompat.requestPermissions(
                    this,
                    permsToRequest.toArray(new String[0]),
                    CAMERA_PERMISSION_REQUEST_CODE
            );
        }

        // From here on, every WebView setting is applied before the first loadUrl, so the first
        // page already uses them.
        webView = findViewById(R.id.webView);

        // Configure WebView settings
        WebSettings webSettings = webView.getSettings();
        // Scripting is needed by the site and by the AndroidApp bridge. DOM storage enables
        // localStorage and sessionStorage for the page.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT); // Respektiert Cache-Control Header und Query-Parameter
        Log.d(TAG, "🔧 WebView Cache-Mode: LOAD_DEFAULT (respektiert Cache-Control und Query-Parameter)");
        
        // Cookies inklusive Third-Party-Cookies erlauben
        CookieManager cookieManager = CookieManager.getInstance();
        // The site's login state depends on cookies, and both helper checks in this class read
        // them from this shared CookieManager.
        cookieManager.setAcceptCookie(true);
        // Third-party cookie acceptance is set per WebView, which is why this call takes webView.
        cookieManager.setAcceptThirdPartyCookies(webView, true);
        
        // Writes the current cookie store to persistent storage.
        cookieManager.flush();
        
        // Cookies für file://-URLs erlauben
        cookieManager.setAcceptFileSchemeCookies(true);
        
        // Together with the wide viewport on the next line, the page lays out to its viewport meta
        // tag and is zoomed out to fit the screen width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

       // WebView Settings
        webSettings.setBuiltInZoomControls(false); // Disable built-in zoom controls
        webSettings.setSupportZoom(false); // Disable zoom support
        webSettings.setDisplayZoomControls(false); // Hide zoom buttons
        webSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING); // Enable text autosizing
        webSettings.setTextZoom(100); // Prevent text scaling
        
        // Set custom User-Agent with the app version
        String originalUserAgent = webSettings.getUserAgentString();
        
        // Get app version dynamically
        String appVersion;
        // Reads the installed versionName for the user agent suffix. The string "unknown" is used
        // only when the package lookup fails.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "Error getting app version: " + e.getMessage());
            appVersion = "unknown";
        }
        
        // The tag is appended to the stock WebView agent, so the server still receives the usual
        // browser string followed by the app name and version.
        String customUserAgent = originalUserAgent + " dorletix-Android/" + appVersion;
        webSettings.setUserAgentString(customUserAgent);
        Log.d(TAG, "🔔 Custom User-Agent gesetzt: " + customUserAgent);

        // WebView Performance optimized
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);  // Enable hardware acceleration
        // Applied here, before the first load, like the other settings.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);  // Block plain-HTTP content on https pages
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        // Focus in touch mode lets text fields inside the page take focus and raise the soft
        // keyboard.
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);

        // WebView debugging disabled
        WebView.setWebContentsDebuggingEnabled(false);

        // Add JavaScript interface for app detection
        webView.addJavascriptInterface(new WebAppBridge(), "AndroidApp");


        // Set WebViewClient
        webView.setWebViewClient(new MainWebViewClient(this));

        // Set WebChromeClient for file upload handling
        webView.setWebChromeClient(new FileChooserChromeClient(this));


        // The feed is the start page. A deep link handled at the end of onCreate stops this load
        // and navigates elsewhere after a short delay.
        webView.loadUrl("https://community.example/feed");
        Log.d(TAG, "Loading URL: https://community.example/feed");

        // Posted on a new Handler rather than mainHandler, so the mainHandler cleanup in onDestroy
        // does not remove it.
        new Handler(Looper.getMainLooper()).postDelayed(new MainActivityTask(this, 10), 1000);

        // Long presses go to the context menu registered next, which offers image actions.
        webView.setOnLongClickListener(null);

        // Handle context menu for images
        registerForContextMenu(webView);

        // Set up back press handling
        getOnBackPressedDispatcher().addCallback(this, new WebViewBackCallback(this));

        // Handle Deep Links
        Intent intent = getIntent();
        // A link that starts the activity arrives in the launch intent. Links that arrive while
        // the activity already exists come through onNewIntent.
        if (intent != null) {
            Uri data = intent.getData();
            if (data != null) {
                handleDeepLink(data);
            }
        }
        
        // Set only after every step above has succeeded, so a failed setup can be run again on the
        // same instance.
        created = true;
    }

    /**
     * Prüfe Session bei App-Start
     */
    public final void checkSessionAtStart() {
        // Sets oneSignalEnabled in priority order: manual disable first, then token
        // authentication, then session cookies. Every branch assigns the field.
        Log.d(TAG, "🔍 Prüfe Session beim App-Start...");
        
        // Wenn OneSignal manuell deaktiviert wurde, NIEMALS automatisch aktivieren
        if (oneSignalManuallyDisabled) {
            Log.d(TAG, "ℹ️ OneSignal wurde manuell deaktiviert - bleibt deaktiviert beim App-Start");
            // Sicherstellen, dass OneSignal deaktiviert ist
            if (OneSignal.getUser().getPushSubscription().getOptedIn()) {
                // Only an active subscription is opted out. Both paths leave the flag false, so a
                // manual disable always wins at start.
                OneSignal.getUser().getPushSubscription().optOut();
                oneSignalEnabled = false;
            } else {
                oneSignalEnabled = false;
            }
            return;
        }
        
        // Wenn OneSignal bereits mit Token authentifiziert ist, bleibt es aktiviert
        if (oneSignalTokenAuthenticated) {
            // A token login keeps push on without reading cookies or the permission state.
            Log.d(TAG, "✅ OneSignal bereits mit Token authentifiziert - bleibt aktiviert");
            oneSignalEnabled = true;
            return;
        }
        
        // Prüfe Session-Cookies
        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are read for the site root. The test below is a plain substring search of the
        // header string, for example "a=1; userid=42" matches the second key.
        String cookies = cookieManager.getCookie("https://community.example/");
        
        if (cookies != null && (cookies.contains("queerios_session_token=") ||
                               cookies.contains("userid=") )) {
            Log.d(TAG, "🍪 Session-Cookies gefunden - aktiviere OneSignal");
            
            // Prüfe Push-Berechtigung
            boolean hasPushPermission = OneSignal.getNotifications().getPermission();
            // Permission and opt-in are both read fresh, and the three branches below depend on
            // the pair.
            boolean isSubscribed = OneSignal.getUser().getPushSubscription().getOptedIn();
            
            if (hasPushPermission && !isSubscribed) {
                // Nutzer hat Push-Berechtigung aber ist nicht subscribed - aktiviere OneSignal
                OneSignal.getUser().getPushSubscription().optIn();
                // Case with permission granted but no subscription: opting in here turns push on
                // automatically for a user with a session.
                oneSignalEnabled = true;
                Log.d(TAG, "✅ OneSignal beim App-Start aktiviert - Session-Cookies vorhanden");
            } else if (!hasPushPermission) {
                // Keine Push-Berechtigung - OneSignal bleibt deaktiviert
                Log.d(TAG, "⚠️ Session-Cookies vorhanden, aber Push-Berechtigung nicht erteilt");
                // Only the flag changes in this branch; no optIn or optOut call is made on the
                // subscription.
                oneSignalEnabled = false;
            } else {
                // Bereits subscribed - Status beibehalten
                Log.d(TAG, "✅ OneSignal bereits aktiviert beim App-Start (keine Änderung)");
                // The permission is held and the user is already subscribed, so the flag just
                // mirrors the existing state.
                oneSignalEnabled = true;
            }
        } else {
            // Without session cookies, any existing opt-in is revoked, so push does not continue
            // for a user who is logged out.
            Log.d(TAG, "❌ Keine Session-Cookies gefunden - OneSignal bleibt deaktiviert");
            // Sicherstellen, dass OneSignal deaktiviert ist ohne Session
            if (OneSignal.getUser().getPushSubscription().getOptedIn()) {
                OneSignal.getUser().getPushSubscription().optOut();
                oneSignalEnabled = false;
            } else {
                oneSignalEnabled = false;
            }
        }
    }



    /**
     * Turns an incoming link into a page URL on the site. It then either scrolls inside the loaded
     * feed or navigates after a 200 ms delay. A null link, or a link that matches no branch, does
     * nothing.
     */
    public final void handleDeepLink(Uri data) {
        // The null guard matters because onNewIntent and onCreate pass intent data directly.
        if (data == null) return;

        // Extrahiere Parameter
        String scheme = data.getScheme();
        // All parts are read up front; each branch below uses only the parts it needs.
        String host = data.getHost();
        String path = data.getPath();
        String query = data.getQuery();
        String fragment = data.getFragment();

        String webUrl = null;

        // Behandle App-Scheme Deep Links
        if ("com.dorletix.lgbt".equals(scheme)) {
            // Entferne scheme und parse den rest
            String afterScheme = data.toString().substring("com.dorletix.lgbt://".length());
            // Teile bei #
            String[] parts = afterScheme.split("#", 2);
            // Splitting at the first # with limit 2 keeps any later # inside the hash. For
            // example, "feed.html#post-12" gives pathPart "feed.html" and hash "post-12". A query
            // stays inside pathPart.
            String pathPart = parts[0];
            String hash = parts.length > 1 ? parts[1] : null;

            // Pfad immer mit führendem Schrägstrich anhängen
            webUrl = "https://community.example" + (!pathPart.startsWith("/") ? "/" + pathPart : pathPart);

            // The result is the site root, a leading slash, the path part and, when present, the
            // hash.
            if (hash != null) {
                webUrl += "#" + hash;
            }
        }
        // Behandle HTTPS Universal Links
        else if ("https".equals(scheme) && ("community.example".equals(host) || "www.community.example".equals(host))) {
            // Bereits eine https URL der eigenen Domain
            if (path != null) {
                // Both the bare host and the www host are normalised onto the bare https host,
                // with query and fragment appended in that order. getQuery and getFragment return
                // decoded text, so percent-escapes are not carried over.
                webUrl = "https://community.example" + path;
                if (query != null) {
                    webUrl += "?" + query;
                }
                if (fragment != null) {
                    webUrl += "#" + fragment;
                }
            }
        } // Behandle HTTP Universal Links
        else if ("http".equals(scheme) && ("community.example".equals(host) || "www.community.example".equals(host))) {
            // http URL, auf https umleiten
            if (path != null) {
                webUrl = "https://community.example" + path;
                if (query != null) {
                    webUrl += "?" + query;
                }
                if (fragment != null) {
                    webUrl += "#" + fragment;
                }
            }
        } // Behandle reine Pfade (ohne Scheme)
        else if (scheme == null && path != null && path.startsWith("/")) {
            // Links without a scheme, such as "/photos", are resolved against the site root.
            webUrl = "https://community.example" + path;
            if (query != null) {
                webUrl += "?" + query;
            }
            if (fragment != null) {
                webUrl += "#" + fragment;
            }
        } // Behandle vollständige URLs
        else if (data.toString().startsWith("https://community.example")) {
            // Fallback: any string that already starts with the site's https root is used
            // unchanged.
            webUrl = data.toString();
        }

        // Navigiere zur aufgelösten URL wenn vorhanden
        if (webUrl != null && webView != null) {
            // Stoppe aktuelles Laden
            webView.stopLoading();

            // Prüfe, ob es sich um einen Post mit Hash handelt, den wir speziell behandeln können
            String currentUrl = webView.getUrl();
            // The in-page case needs both the current URL and the target to contain feed.html.
            // Otherwise the generic delayed navigation at the end of the method runs.
            boolean isSameBasePath = currentUrl != null && 
                                    currentUrl.contains("feed.html") && 
                                    webUrl.contains("feed.html");
            
            // Spezialbehandlung für Posts mit Hash
            if (isSameBasePath && webUrl.contains("#post-")) {
                String postHash = null;
                if (webUrl.contains("#post-")) {
                    // The + 6 skips the six characters of "#post-". The id ends at the next hyphen
                    // or at the end of the URL. For example, "#post-123-comment" gives "123", and
                    // "#post-77" gives "77".
                    int start = webUrl.indexOf("#post-") + 6;
                    int end = webUrl.indexOf("-", start);
                    if (end == -1) end = webUrl.length();
                    postHash = webUrl.substring(start, end);
                }
                
                if (postHash != null) {
                    // Führe Scroll-Logik direkt aus, ohne Seite neu zu laden
                    final String finalPostHash = postHash;
                    // JSONObject.quote turns the id into a JSON string literal with quotes and
                    // backslashes escaped, so text taken from the link is passed as a string
                    // argument, not inserted as raw script.
                    String scrollToPostScript = "javascript:(function() {" +
                            "var element = document.getElementById(" + JSONObject.quote("post-" + finalPostHash) + ");" +
                            "if (element) {" +
                            "element.scrollIntoView({behavior: 'smooth', block: 'center'});" +
                            "}" +
                            "})();";
                    
                    // Scrolls without reloading the page. If no element has that id, the script
                    // does nothing, and the load stopped earlier is not restarted.
                    webView.evaluateJavascript(scrollToPostScript, null);
                    return; // Wichtig: Beende hier, um Standard-Navigation zu überspringen
                }
            }
            
            // Für andere Fälle: Verwende Verzögerung und Standard-Navigation
            new Handler(Looper.getMainLooper()).postDelayed(new WebActionTask(this, webUrl, 2), 200);
        }
    }

    public static boolean acceptsImages(MainActivity mainActivity, String[] acceptTypes) {
        if (acceptTypes == null)
            return true;

        for (String type : acceptTypes)
            if (type != null && (type.startsWith("image/") || type.equals("*/*")))
                return true;
        return false;
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Nur neue Deep Links verarbeiten
        if (intent.getData() != null) {
            // The new link is compared as a string with the data of the launch intent, which
            // getIntent() still returns because setIntent is not called. So a later intent
            // carrying the launch URL again is ignored.
            if (!intent.getData().toString().equals(
                    getIntent().getData() != null ? getIntent().getData().toString() : "")) {
                // Any other URL is routed the same way as a cold-start link.
                handleDeepLink(intent.getData());
            }
        } else {
            Uri data = intent.getData();
            if (data != null) {
                handleDeepLink(data);
            }
        }
    }

    @Override
    public final void onPause() {
        super.onPause();

        // Paired with webView.onResume in onResume.
        webView.onPause();
        // Flushing here keeps session cookies on disk if the process is killed while the app is in
        // the background.
        CookieManager.getInstance().flush();
        
        // Speichere Zeitpunkt der Minimierung
        pausedAt = System.currentTimeMillis();
        Log.d(TAG, "App minimiert um: " + pausedAt);
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            // Ergebnis der Medien- und Kamera-Berechtigungen wird nicht weiter ausgewertet
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
            }
        } else if (requestCode == NOTIFICATION_PERMISSION_REQUEST_CODE) {
            // Only grantResults[0] is checked. An empty array, as with a cancelled request, falls
            // through to the denied dialog below.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                OneSignal.getUser().getPushSubscription().optIn();

                // Only a default language of "de" gets German text; every other language gets
                // English.
                boolean isGerman = Locale.getDefault().getLanguage().equals("de");
                String title = isGerman ? "Push-Benachrichtigungen" : "Push Notifications";
                String message = isGerman
                        ? "Push-Benachrichtigungen wurden aktiviert. Sie erhalten nun Benachrichtigungen von examplesocial.\n\nTipp: Für Pop-up Benachrichtigungen aktivieren Sie 'Pop-up auf dem Bildschirm' beim Kanal 'Sonstiges' in den Einstellungen."
                        : "Push notifications have been enabled. You will now receive notifications from examplesocial.\n\nTip: For pop-up notifications, enable 'Pop on screen' for the 'Miscellaneous' channel in the settings.";
                String settingsButton = isGerman ? "Einstellungen" : "Settings";

                // Dialog-Parameter: Titel, Text, OK-Button und Einstellungen-Button
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(title);
                builder.setMessage(message);
                builder.setPositiveButton("OK", null);
                // The two dialogs pass different codes to SettingsIntentClickListener, which
                // builds the settings action from that code.
                builder.setNeutralButton(settingsButton, new SettingsIntentClickListener(this, 0));
                builder.create().show();
                // The return skips the denied dialog below, so exactly one dialog is shown per
                // result.
                return;
            }

            boolean isGerman = Locale.getDefault().getLanguage().equals("de");
            String title = isGerman ? "Benachrichtigungen deaktiviert" : "Notifications Disabled";
            String message = isGerman
                    ? "Bitte aktivieren Sie Benachrichtigungen in den Einstellungen, um Push-Nachrichten zu erhalten."
                    : "Please enable notifications in settings to receive push messages.";
            String settingsButton = isGerman ? "Einstellungen öffnen" : "Open Settings";
            String cancelButton = isGerman ? "Abbrechen" : "Cancel";

            // Dialog-Parameter: Titel, Text, Einstellungen-Button und Abbrechen-Button
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(message);
            builder.setPositiveButton(settingsButton, new SettingsIntentClickListener(this, 1));
            builder.setNegativeButton(cancelButton, null);
            builder.create().show();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Resumes the WebView that onPause paused.
        webView.onResume();

        // Refresh cookies when app returns to foreground
        CookieManager.getInstance().flush();

        // Session-Validierung und Reload bei minimierter App
        if (pausedAt > 0) {
            // Example: paused at 1,000,000 ms and resumed at 1,150,000 ms gives 150,000 ms away,
            // which is at least 120,000, so a supported page reloads. Resuming at 1,100,000 ms
            // gives 100,000 ms, and nothing reloads.
            long timeAway = System.currentTimeMillis() - pausedAt;
            Log.d(TAG, "App wurde für " + (timeAway/1000) + " Sekunden minimiert");
            
            // Wenn App länger als 2 Minuten (120 Sekunden) minimiert war, lade Seite neu
            if (timeAway >= 120000) { // 120000 ms = 2 Minuten
                Log.d(TAG, "App war länger als 120 Sekunden minimiert - lade Seite neu");
                
                // Prüfe ob wir auf supported Seiten sind
                String currentUrl = webView.getUrl();
                // Only URLs that contain /feed, /questions or /photos are reloaded. Other pages
                // keep their state, such as a half-written form.
                if (currentUrl != null && (currentUrl.contains("/feed") || 
                    currentUrl.contains("/questions") || currentUrl.contains("/photos"))) {
                    // Lade Seite direkt ohne Verzögerung
                    webView.reload();
                    Log.d(TAG, "Seite wurde neu geladen: " + currentUrl);
                }
                
            }
            
            // Reset pausedAt
            pausedAt = 0;
        }
        
        // Session immer validieren bei onResume
        Log.d(TAG, "onResume - führe Session-Validierung durch");

        // Session direkt über API prüfen
        validateSession();
        
        // Einmalig Handler einrichten
        if (!sessionHandlersInstalled) {
            // Notification-Handler einrichten
            try {
                // Any earlier listener is removed before a new one is added, so two listeners are
                // never registered at once.
                if (foregroundListener != null) {
                    OneSignal.getNotifications().removeForegroundLifecycleListener(foregroundListener);
                }
                
                foregroundListener = new NotificationWillDisplayListener(this);
                OneSignal.getNotifications().addForegroundLifecycleListener(foregroundListener);
                Log.d(TAG, "🔔 Notification-Handler für Session-Validierung eingerichtet");
            } catch (Exception e) {
                Log.e(TAG, "Fehler beim Einrichten des Notification-Handlers: " + e.getMessage());
            }
            
            // Starte periodische Session-Prüfung
            Log.d(TAG, "🕐 Starte periodische Session-Validierung (alle 10 Sekunden)");
            // The first run comes 5 seconds after the first resume. onDestroy later cancels it by
            // this same reference.
            sessionValidationTask = new SessionValidationTask(1, this);
            sessionHandler.postDelayed(sessionValidationTask, 5000); // Starte nach 5 Sekunden
            
            // Set even when the listener setup threw, so a failed registration is not retried on
            // later resumes.
            sessionHandlersInstalled = true;
        }
    }

    public final void validateSession() {
        Log.d(TAG, "Validiere Session direkt über API...");

        // Each call starts a new background thread, so the UI thread is not blocked. onResume
        // calls this every time, so quick repeated resumes start overlapping checks.
        new Thread(new MainActivityTask(this, 9)).start();
    }

    /**
     * Adjust layout when keyboard appears
     */
    public final void adjustForKeyboard(int keyboardHeight) {
        // Inject JavaScript to handle chat UI adjustments
        String adjustChatUI = String.format(Locale.US,
            "(function() {" +
            "try {" +
            "var keyboardHeightPx = %d;" +
            "var pixelRatio = window.devicePixelRatio || 1;" +
            "var keyboardHeightCSS = keyboardHeightPx / pixelRatio;" +
            "var chatForm = document.querySelector('.ossn-messages .ossn-form');" +
            "if (chatForm) {" +
            "console.log('Chat form detected, applying keyboard adjustments');" +
            "var style = document.getElementById('keyboard-adjustment-style');" +
            "if (!style) {" +
            "style = document.createElement('style');" +
            "style.id = 'keyboard-adjustment-style';" +
            "document.head.appendChild(style);" +
            "}" +
            "var isDarkMode = document.documentElement.getAttribute('data-theme') === 'dark' || document.body.getAttribute('data-theme') === 'dark';" +
            "var formBg = isDarkMode ? '#2d2d2d' : '#f8f9fa';" +
            "var borderColor = isDarkMode ? '#444' : '#ddd';" +
            "style.textContent = '.ossn-messages {' +" +
            "'padding-bottom: ' + keyboardHeightCSS + 'px !important;' +" +
            "'}' +" +
            "'.ossn-messages .ossn-form {' +" +
            "'position: fixed !important;' +" +
            "'bottom: ' + keyboardHeightCSS + 'px !important;' +" +
            "'left: 0 !important;' +" +
            "'right: 0 !important;' +" +
            "'background: ' + formBg + ' !important;' +" +
            "'padding: 10px !important;' +" +
            "'border-top: 1px solid ' + borderColor + ' !important;' +" +
            "'z-index: 9999 !important;' +" +
            "'box-shadow: 0 -2px 10px rgba(0,0,0,0.1) !important;' +" +
            "'}';" +
            "var messagesContainer = document.querySelector('.ossn-messages');" +
            "if (messagesContainer) {" +
            "messagesContainer.scrollTop = messagesContainer.scrollHeight;" +
            "}" +
            "}" +
            "if (window.location.href.includes('/post/view/')) {" +
            "console.log('Post view detected, applying keyboard adjustments');" +
            "var wallItem = document.querySelector('.ossn-wall-item');" +
            "if (wallItem) {" +
            "var style = document.getElementById('keyboard-adjustment-style');" +
            "if (!style) {" +
            "style = document.createElement('style');" +
            "style.id = 'keyboard-adjustment-style';" +
            "document.head.appendChild(style);" +
            "style.textContent = '';" +
            "}" +
            "style.textContent += '.ossn-wall-item {' +" +
            "'padding-bottom: ' + keyboardHeightCSS + 'px !important;' +" +
            "'} ' +" +
            "'body {' +" +
            "'padding-bottom: ' + keyboardHeightCSS + 'px !important;' +" +
            "'}';" +
            "}" +
            "}" +
            "var activeElement = document.activeElement;" +
            "if (activeElement && (activeElement.tagName === 'INPUT' || activeElement.tagName === 'TEXTAREA')) {" +
            "console.log('Active input detected:', activeElement.className, activeElement.id);" +
            "setTimeout(function() {" +
            "var rect = activeElement.getBoundingClientRect();" +
            "var viewportHeight = window.innerHeight;" +
            "var availableHeight = viewportHeight - keyboardHeightCSS;" +
            "if (rect.bottom > availableHeight || rect.top < 0) {" +
            "var elementCenter = rect.top + (rect.height / 2);" +
            "var targetPosition = elementCenter - (availableHeight / 2);" +
            "var scrollTarget = window.pageYOffset + targetPosition;" +
            "console.log('Scrolling to position:', scrollTarget);" +
            "window.scrollTo({" +
            "top: Math.max(0, scrollTarget)," +
            "behavior: 'instant'" +  // Use instant for immediate response
            "});" +
            "activeElement.focus();" +
            "}" +
            "}, 50);" +
            "}" +
            "} catch(e) {" +
            "console.error('Error in keyboard show script:', e);" +
            "}" +
            "})();",
            keyboardHeight
        );

        // Run on UI thread
        webView.post(new WebActionTask(this, adjustChatUI, 0));

        // The adjustment script above is built with Locale.US so that %d always prints ASCII
        // digits. It divides the physical keyboard height by devicePixelRatio, for example 840 px
        // at ratio 2.625 gives 320 CSS px, used both as bottom padding and as the fixed chat
        // form's offset.
        String keyboardVisibilityCheck = 
            "(function() {" +
            " var chatForm = document.querySelector('.ossn-messages .ossn-form');" +
            " if (chatForm) {" +
            " console.log('Chat form found, keyboard handling active');" +
            "}" +
            "})()";
        // This script only logs whether the chat form is present; its result is discarded through
        // the null callback.
        webView.evaluateJavascript(keyboardVisibilityCheck, null);
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The menu is registered only for the WebView, but the type check keeps other views from
        // being treated as one.
        if (v instanceof WebView) {
            WebView webView = (WebView) v;
            WebView.HitTestResult result = webView.getHitTestResult();

            // Items are added only for image hits. With no items, Android shows no menu for links
            // or text.
            if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                    result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                menu.setHeaderTitle("Bild-Optionen");
                // Item ids 1 to 3 must match the cases in onContextItemSelected; changing an id on
                // one side needs the same change on the other.
                menu.add(0, 1, 0, "Bild speichern");
                menu.add(0, 2, 0, "Bild teilen");
                menu.add(0, 3, 0, "Link kopieren");
            }
        }
    }

    @Override
    public final boolean onContextItemSelected(MenuItem item) {
        // The hit test is read again when an item is chosen, not saved when the menu was built.
        // For image hits, getExtra gives the image source URL.
        WebView.HitTestResult result = webView.getHitTestResult();
        String imageUrl = result.getExtra();

        switch (item.getItemId()) {
            case 1: // Save image
                if (imageUrl != null) {
                    // Uses a local DownloadManager lookup. These downloads do not touch
                    // downloadId, which only tracks the APK download.
                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                    try {
                        // DownloadManager.Request throws IllegalArgumentException for URIs other
                        // than http or https, such as data: images, and that lands in the catch
                        // below.
                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(imageUrl));
                        // The name is a fixed prefix, System.currentTimeMillis() and .jpg, so
                        // repeated saves get different names. The extension is .jpg whatever the
                        // image format is.
                        request.setDestinationInExternalPublicDir(
                            Environment.DIRECTORY_DOWNLOADS,
                            "examplesocial_" + System.currentTimeMillis() + ".jpg"
                        );
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                        request.setTitle("Examplesocial Bild");
                        request.setDescription("Bild wird heruntergeladen...");
                        
                        downloadManager.enqueue(request);
                        // Success and failure are reported through MainActivityTask on the UI
                        // thread, using different codes.
                        runOnUiThread(new MainActivityTask(this,7));
                    } catch (Exception e) {
                        Log.e(TAG, "Error downloading image: " + e.getMessage());
                        runOnUiThread(new MainActivityTask(this,8));
                    }
                }
                return true;
            case 2: // Share image
                if (imageUrl != null) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // Shares the image URL as plain text, not the image bytes.
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, imageUrl);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Bild von Examplesocial");
                    
                    try {
                        // Any failure to start the chooser is only logged, and the menu item still
                        // counts as handled.
                        startActivity(Intent.createChooser(shareIntent, "Bild teilen"));
                    } catch (Exception e) {
                        Log.e(TAG, "Error sharing image: " + e.getMessage());
                    }
                }
                return true;
            case 3: // Copy link
                if (imageUrl != null) {
                    ClipboardManager clipboard = (ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Bild URL", imageUrl);
                    // The clip label names the content for the clipboard; the text itself is the
                    // image URL.
                    clipboard.setPrimaryClip(clip);

                    runOnUiThread(new MainActivityTask(this,11));
                }
                return true;
        }
        // Ids other than 1 to 3 fall through to the default handling.
        return super.onContextItemSelected(item);
    }


    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Remove listeners
        if (foregroundListener != null) {
            // Removed first, so OneSignal no longer calls into this activity while the rest is
            // torn down.
            OneSignal.getNotifications().removeForegroundLifecycleListener(foregroundListener);
            foregroundListener = null;
        }

        // Stoppe periodische Session-Validierung
        if (sessionValidationTask != null) {
            // Cancels the pending session check; a null field means the timer was never started.
            sessionHandler.removeCallbacks(sessionValidationTask);
            sessionValidationTask = null;
            Log.d(TAG, "🛑 Periodische Session-Validierung gestoppt");
        }

        if (pendingTask != null) {
            // Removes the task before mainHandler itself is cleared and set to null below.
            mainHandler.removeCallbacks(pendingTask);
            pendingTask = null;
        }


        // Clean up WebView completely
        if (webView != null) {
            // The steps run in order: stop loading, blank the page, then destroy. A destroyed
            // WebView cannot be used again, so the field is set to null.
            webView.stopLoading();
            webView.loadUrl("about:blank");
            webView.destroy();
            webView = null;
        }

        // Remove handler callbacks
        if (mainHandler != null) {
            // A null token removes every callback and message of this handler. Afterwards the
            // field is null, so later code that posts to it would throw.
            mainHandler.removeCallbacksAndMessages(null);
            mainHandler = null;
        }

        // Unregister download receiver
        if (downloadReceiver != null) {
            try {
                // Wrapped because unregistering a receiver that is not registered throws
                // IllegalArgumentException, and teardown should continue anyway.
                unregisterReceiver(downloadReceiver);
            } catch (Exception e) {
                Log.e(TAG, "Error unregistering download receiver: " + e.getMessage());
            }
            downloadReceiver = null;
        }

        // Reset flag
        created = false;
    }

    /**
     * Holt bei einer neuen User-ID ein OneSignal-Token im Hintergrund
     */
    public final void updateUserId(String newUserId) {
        // A null id, or the same id as before, is ignored. The field is set before the thread
        // starts, so a repeat call with the same id while the fetch is still running starts no
        // second fetch.
        if (newUserId != null && !newUserId.equals(this.userId)) {
            this.userId = newUserId;
            Log.d(TAG, "🔐 Hole sicheres OneSignal-Token für User ID: " + newUserId);
            
            // Token-basierte Authentifizierung statt direkter User-ID-Verwendung
            new Thread(new WebActionTask(this,newUserId, 1)).start();
        }
    }


    /**
     * Exposed to page scripts under the name given in onCreate. JavaScript interface methods run
     * on a WebView background thread, so every method here except checkMediaPermissions passes its
     * work to runOnUiThread.
     */
    public class WebAppBridge {
        public final MainActivity activity = MainActivity.this;

        @JavascriptInterface
        public String checkMediaPermissions() {
            boolean hasGallery;
            boolean hasCamera;
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                hasGallery = ContextCompat.checkSelfPermission(
                        MainActivity.this,
                        Manifest.permission.READ_MEDIA_IMAGES
                ) == PackageManager.PERMISSION_GRANTED ||
                        ContextCompat.checkSelfPermission(
                                MainActivity.this,
                                Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED
                        ) == PackageManager.PERMISSION_GRANTED;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                hasGallery = ContextCompat.checkSelfPermission(
                        MainActivity.this,
                        Manifest.permission.READ_MEDIA_IMAGES
                ) == PackageManager.PERMISSION_GRANTED;
            } else {
                hasGallery = ContextCompat.checkSelfPermission(
                        MainActivity.this,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED;
            }
            
            hasCamera = ContextCompat.checkSelfPermission(
                    MainActivity.this,
                    Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED;
            
            // The booleans are concatenated directly, so the values are always the JSON literals
            // true or false.
            String result = "{"
                    + "\"hasGalleryPermission\":" + hasGallery + ","
                    + "\"hasCameraPermission\":" + hasCamera
                    + "}";
            
            Log.d(TAG, "Media permissions check: " + result);
            return result;
        }

        @JavascriptInterface
        public void setUserId(String userIdValue) {
            // Among the string actions, setUserId is distinguished from the others only by the
            // code 3 passed to the runnable.
            runOnUiThread(new WebStringActionRunnable(this, userIdValue, 3));
        }

        @JavascriptInterface
        public void onUserLoggedIn(String userIdValue) {
            Log.d(TAG, "JavaScript interface onUserLoggedIn called with userId: " + userIdValue);
            // Differs from setUserId only in the logging and in code 4.
            runOnUiThread(new WebStringActionRunnable(this, userIdValue, 4));
        }

        @JavascriptInterface
        public void enablePushNotifications() {
            Log.d(TAG, "JavaScript interface enablePushNotifications called");
            // Enable and disable pass codes 1 and 0 to the same runnable class.
            runOnUiThread(new WebActionRunnable(this,1));
        }

        @JavascriptInterface
        public void disablePushNotifications() {
            Log.d(TAG, "JavaScript interface disablePushNotifications called");
            runOnUiThread(new WebActionRunnable(this,0));
        }

        @JavascriptInterface
        public void setLoginStatus(boolean loggedInValue) {
            // Passes the boolean through unchanged; no checks are made here.
            runOnUiThread(new LoginStatusRunnable(this, loggedInValue));
        }

        @JavascriptInterface
        public void getNotificationStatus(String callbackName) {
            Log.d(TAG, "JavaScript interface getNotificationStatus called with callback: " + callbackName);
            // The page supplies the name of a callback function as a string; it is passed on
            // unchanged.
            runOnUiThread(new WebStringActionRunnable(this, callbackName, 0));
        }

        @JavascriptInterface
        public void clearWebViewCache() {
            Log.d(TAG, "JavaScript interface clearWebViewCache called");
            runOnUiThread(new WebActionRunnable(this,3));
        }

        @JavascriptInterface
        public void updateOneSignalStatus(String userIdValue) {
            runOnUiThread(new WebStringActionRunnable(this, userIdValue, 2));
        }

        @JavascriptInterface
        public void validateSessionAndUpdateOneSignal() {
            Log.d(TAG, "JavaScript interface validateSessionAndUpdateOneSignal called");
            runOnUiThread(new WebActionRunnable(this,2));
        }
        
        @JavascriptInterface
        public void downloadApk(String downloadUrl) {
            Log.d(TAG, "JavaScript interface downloadApk called with URL: " + downloadUrl);

            // The URL is not checked here; startApkDownload applies the scheme and host test
            // before anything is enqueued.
            runOnUiThread(new WebStringActionRunnable(this, downloadUrl, 1));
        }
    }

    /**
     * Start APK download using DownloadManager
     */
    public static void startApkDownload(MainActivity activity, String downloadUrl) {
        try {
            // Only updates from the app's own domain over https
            Uri apkUri = Uri.parse(downloadUrl);
            // Only https on a host accepted by MainWebViewClient.isAppHost for the site domain
            // passes. The SecurityException thrown otherwise is caught below and reported like any
            // other failure.
            if (!"https".equals(apkUri.getScheme()) || apkUri.getHost() == null
                    || !MainWebViewClient.isAppHost(apkUri.getHost(), "community.example")) {
                throw new SecurityException("APK source not allowed: " + downloadUrl);
            }

            // Check if we can install from unknown sources
            if (!activity.getPackageManager().canRequestPackageInstalls()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
                return;
            }

            DownloadManager.Request request = new DownloadManager.Request(apkUri);

            // Set download title and description
            request.setTitle("examplesocial App Update");
            request.setDescription("Lade die neueste Version der examplesocial App herunter...");

            // Show notification
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            // Set destination to Downloads folder
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "examplesocial-latest.apk");

            // Set MIME type for APK files
            request.setMimeType("application/vnd.android.package-archive");

            // Enqueue download
            activity.downloadId = activity.downloadManager.enqueue(request);

            // Both success and failure are reported on the UI thread through MainActivityTask,
            // using different codes.
            activity.runOnUiThread(new MainActivityTask(activity, 4));

        } catch (Exception e) {
            Log.e(TAG, "Error starting APK download: " + e.getMessage());
            activity.runOnUiThread(new MainActivityTask(activity, 5));
        }
    }

    /**
     * Save OneSignal manual disabled state to SharedPreferences
     * @param disabled true if OneSignal was manually disabled, false if enabled
     */
    public static void saveOneSignalManualState(MainActivity activity, boolean disabled) {
        // Uses the same file and key that onCreate reads, so the saved value takes effect at the
        // next start.
        SharedPreferences prefs = activity.getSharedPreferences("dorletix_prefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("onesignal_manually_disabled", disabled);
        // apply() writes to disk asynchronously, while the field on the next line updates the
        // current instance at once.
        editor.apply();
        activity.oneSignalManuallyDisabled = disabled;
        Log.d(TAG, "💾 OneSignal manuelle Deaktivierung gespeichert: " + disabled);
    }
}
