/*
 * Steers the WebView's navigation and what happens after each page load. shouldOverrideUrlLoading
 * passes app-scheme deep links to the activity, hands off-site and host-less links to other apps,
 * starts downloads for on-site .apk links and lets all other URLs load in the WebView.
 * shouldInterceptRequest rewrites cache headers on build-stamped CSS/JS responses when the base
 * implementation returns one. onPageFinished runs once per distinct URL, tracked by the activity's
 * lastFinishedUrl: it reads a user id from the cookies, injects scripts that report login state to
 * a JavaScript object named AndroidApp and adjust keyboard scrolling, images, file inputs and chat
 * pages, then re-applies any keyboard adjustment.
 */
package app.callbacks;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorletix.lgbt.MainActivity;

import java.util.HashMap;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MainWebViewClient extends WebViewClient {
    private static final String LOG_TAG = "com.dorletix.dev.MainActivity";

    /**
     * Fields read and written here (lastFinishedUrl, webView, keyboardVisible,
     * appliedKeyboardHeight) belong to this activity and are shared with it.
     */
    public final MainActivity activity;

    public MainWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        // Deep links are recognised by an exact, case-sensitive scheme comparison.
        if (url.getScheme() != null && url.getScheme().equals("com.dorletix.lgbt")) {
            activity.handleDeepLink(url);
            // Deep-Links selbst behandeln, nicht in der WebView laden
            return true;
        }
        // Externe Links im Browser öffnen (auch Links ohne Host wie mailto:), APKs fremder Hosts eingeschlossen
        String host = url.getHost();
        // Host-less URIs such as mailto: leave the WebView, as does any host that is neither the
        // app host nor a subdomain of it; the app host is parsed from a fixed URL on every call.
        if (host == null || !isAppHost(host, Objects.requireNonNull(Uri.parse("https://community.example/").getHost()))) {
            Intent intent = new Intent(Intent.ACTION_VIEW, url);
            try {
                // If no app can handle the link, the error is only logged; true is still returned,
                // so the WebView never loads the link itself.
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(LOG_TAG, "Keine App für Link gefunden: " + url);
            }
            return true;
        }
        // Only the app's own hosts reach this test, and it matches the whole URL string: a URL
        // ending in file.apk?x=1 fails endsWith and is loaded normally, unless the URL contains
        // downloads/app-latest.apk.
        if (url.toString().endsWith(".apk") || url.toString().contains("downloads/app-latest.apk")) {
            // APK-Download der eigenen Domain direkt starten
            MainActivity.startApkDownload(activity, url.toString());
            return true;
        }
        // Hauptdomain immer laden lassen
        return false;
    }

    /**
     * Case-insensitive match of the host itself or any subdomain of it; the leading dot keeps
     * look-alike names out, so with appHost b.c, the host x.b.c matches but xb.c does not.
     */
    public static boolean isAppHost(String host, String appHost) {
        String h = host.toLowerCase(java.util.Locale.ROOT);
        String a = appHost.toLowerCase(java.util.Locale.ROOT);
        return h.equals(a) || h.endsWith("." + a);
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // The request URL may be null; only URLs containing the ?v=build- marker are considered
        // for rewriting.
        String url = request.getUrl() != null ? request.getUrl().toString() : null;
        // Prüfe auf Build-Timestamp URLs und setze entsprechende Cache-Headers
        if (url != null && (url.contains("?v=build-"))) {
            Log.d(LOG_TAG, "🔧 Build-Timestamp-URL erkannt: " + url);
            // Setze aggressive Cache-Control-Headers für CSS/JS-Dateien
            if (url.matches(".*\\.(css|js)(\\?.*)?$")) {
                try {
                    // Only a non-null response with headers from the base implementation is
                    // rewritten; otherwise control reaches the final super call.
                    WebResourceResponse response = super.shouldInterceptRequest(view, request);
                    if (response != null && response.getResponseHeaders() != null) {
                        // The headers are copied into a new map, and the three no-cache entries
                        // overwrite any existing ones, while the other headers, status, encoding
                        // and body pass through unchanged.
                        java.util.Map<String, String> headers = new HashMap<>(response.getResponseHeaders());
                        // Aggressive Cache-Busting nur für Build-Timestamp URLs
                        headers.put("Cache-Control", "no-cache, no-store, must-revalidate");
                        headers.put("Pragma", "no-cache");
                        headers.put("Expires", "0");
                        return new WebResourceResponse(
                            response.getMimeType(),
                            response.getEncoding(),
                            response.getStatusCode(),
                            response.getReasonPhrase(),
                            headers,
                            response.getData()
                        );
                    }
                } catch (Exception e) {
                    // Any failure is logged, and the request falls through to the default handling
                    // below.
                    Log.e(LOG_TAG, "Fehler beim Setzen von Cache-Headers: " + e.getMessage());
                }
            }
        }
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // A null URL stops processing before lastFinishedUrl is updated.
        if (url == null) return;
        // Nicht erneut für die zuletzt geladene URL ausführen
        if (url.equals(activity.lastFinishedUrl)) return;
        activity.lastFinishedUrl = url;
        // Step 1: Get cookies from WebView cookie store
        String cookies = CookieManager.getInstance().getCookie(url);
        if (cookies != null) {
            // Suche nach Session-Token Cookie (höhere Priorität) UND userid Cookie (Legacy)
            if (cookies.contains("queerios_session_token=")) {
                Log.d(LOG_TAG, "Android: Session token found in cookies");
                // Parse userid from any cookie string
                Pattern pattern = Pattern.compile("userid=([0-9]+)");
                Matcher matcher = pattern.matcher(cookies);
                if (matcher.find()) {
                    String userId = matcher.group(1);
                    activity.updateUserId(userId);
                }
            } else if (cookies.contains("userid=")) {
                Log.d(LOG_TAG, "Android: Legacy userid cookie found");
                // Fallback für alte userid Cookies
                Pattern pattern = Pattern.compile("userid=([0-9]+)");
                Matcher matcher = pattern.matcher(cookies);
                if (matcher.find()) {
                    String userId = matcher.group(1);
                    activity.updateUserId(userId);
                }
            }
        }
        // Step 2: Inject JS to extract user ID and set login status
        String js = "(function() {" +
            "try {" +
                "// Check if user is logged in by looking for session token cookie\n" +
                "var isLoggedIn = document.cookie.includes('queerios_session_token=');" +
                "AndroidApp.setLoginStatus(isLoggedIn);" +
                "// NEU: Session-Validierung nach Login auslösen\n" +
                "if (isLoggedIn) {" +
                    "console.log('Android: Login erkannt - löse Session-Validierung aus');" +
                    "AndroidApp.validateSessionAndUpdateOneSignal();" +
                "}" +
                "// Try to get user ID from userid cookie\n" +
                "var cookies = document.cookie.split(';');" +
                "for (var i = 0; i < cookies.length; i++) {" +
                    "var cookie = cookies[i].trim();" +
                    "if (cookie.startsWith('userid=')) {" +
                        "var userId = cookie.substring('userid='.length);" +
                        "AndroidApp.setUserId(userId);" +
                        "break;" +
                    "}" +
                "}" +
                "// Perform session validation via API if session token exists\n" +
                "if (isLoggedIn) {" +
                    "fetch('/api/validate_session.php', {" +
                        "method: 'POST'," +
                        "headers: {'Content-Type': 'application/json'}," +
                        "credentials: 'include'" +
                    "}).then(response => response.json())" +
                    ".then(data => {" +
                        "if (data.success && data.valid && data.user) {" +
                            "console.log('Android: Valid session found for user:', data.user.username);" +
                            "AndroidApp.setLoginStatus(true);" +
                            "AndroidApp.setUserId(data.user.id.toString());" +
                            "AndroidApp.enablePushNotifications();" +
                        "} else {" +
                            "console.log('Android: Invalid session, redirecting to login');" +
                            "AndroidApp.setLoginStatus(false);" +
                            "AndroidApp.disablePushNotifications();" +
                        "}" +
                    "}).catch(error => {" +
                        "console.log('Android: Session validation failed:', error);" +
                        "AndroidApp.setLoginStatus(false);" +
                        "AndroidApp.disablePushNotifications();" +
                    "});" +
                "}" +
            "} catch(e) {" +
                "console.error('Error in injected script:', e);" +
            "}" +
        "})();";
        // Reports login state from whether the token cookie is present and passes the raw userid
        // cookie value on, with no digits check unlike the regex above. If the user is logged in,
        // it posts to the session endpoint and enables or disables push based on the JSON reply;
        // any fetch error counts as logged out. The // comments inside the script end in \n
        // because the pieces are joined with no line breaks; without it, everything after a
        // comment would be commented out.
        activity.webView.evaluateJavascript(js, null);
        // Step 3: Inject improved keyboard scrolling script
        String improvedKeyboardScript = "(function() {" +
            "try {" +
                "var inputs = document.querySelectorAll('input, textarea');" +
                "inputs.forEach(function(input) {" +
                    "input.addEventListener('focus', function(e) {" +
                        "setTimeout(function() {" +
                            "var rect = input.getBoundingClientRect();" +
                            "var scrollTop = window.pageYOffset || document.documentElement.scrollTop;" +
                            "var elementTop = rect.top + scrollTop;" +
                            "var elementHeight = rect.height;" +
                            "var viewportHeight = window.innerHeight;" +
                            "var desiredPosition = elementTop - (viewportHeight / 3);" +
                            "window.scrollTo({" +
                                "top: Math.max(0, desiredPosition)," +
                                "behavior: 'smooth'" +
                            "});" +
                        "}, 100);" +
                    "});" +
                    "input.addEventListener('blur', function(e) {" +
                        "// Don't auto-scroll on blur to prevent jumping\n" +
                    "});" +
                "});" +
                "var viewport = document.querySelector('meta[name=viewport]');" +
                "if (viewport) {" +
                    "viewport.setAttribute('content', 'width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no');" +
                "}" +
                "console.log('Improved keyboard handling script loaded');" +
            "} catch(e) {" +
                "console.error('Error in improved keyboard script:', e);" +
            "}" +
        "})();";
        // On focus, after a 100 ms delay, the page is scrolled so the field's top sits one third
        // of the viewport below the window top; for example, a field at 1200 px page offset in a
        // 900 px viewport scrolls to 900. The viewport meta tag, if present, is changed to block
        // zooming. Only fields present when the page finishes loading get listeners.
        activity.webView.evaluateJavascript(improvedKeyboardScript, null);
        // Step 3.5: Inject context menu support for images
        String contextMenuScript = "(function() {" +
            "try {" +
                "document.addEventListener('selectstart', function(e) {" +
                    "if (e.target.tagName === 'IMG') {" +
                        "e.preventDefault();" +
                    "}" +
                "});" +
                "var images = document.querySelectorAll('img');" +
                "images.forEach(function(img) {" +
                    "img.style.webkitUserSelect = 'none';" +
                    "img.style.webkitTouchCallout = 'default';" +
                "});" +
                "console.log('Context menu support injected');" +
            "} catch(e) {" +
                "console.error('Error injecting context menu support:', e);" +
            "}" +
        "})();";
        // Stops text selection that starts on an image and keeps the long-press callout enabled on
        // the images present at load time.
        activity.webView.evaluateJavascript(contextMenuScript, null);
        // Step 4: MultiUpload für File-Inputs aktivieren
        String multiUploadScript = "(function() {" +
            "try {" +
                "var fileInputs = document.querySelectorAll('input[type=\"file\"][multiple]');" +
                "fileInputs.forEach(function(input) {" +
                    "input.setAttribute('accept', 'image/*');" +
                    "input.setAttribute('multiple', 'multiple');" +
                "});" +
                "document.addEventListener('change', function(e) {" +
                    "if (e.target && e.target.type === 'file' && e.target.multiple) {" +
                    "}" +
                "});" +
            "} catch(e) {" +
                "console.error('Error in MultiUpload injection:', e);" +
            "}" +
        "})();";
        activity.webView.evaluateJavascript(multiUploadScript, null);
        // Step 5: Chat-spezifische Verbesserungen für Message-Seiten
        if (url.contains("/messages/") || url.contains("messages")) {
            // Runs for any URL containing 'messages'. Each run replaces an earlier style element
            // with the same id, and it swaps the focus/blur handlers kept on each input, so
            // repeated injection does not stack listeners. On blur, keyboard-active is removed
            // only if, after 100 ms, focus has not moved to another input or textarea.
            String chatEnhancementScript = "(function() {" +
                "try {" +
                    "var chatForms = document.querySelectorAll('.ossn-messages .ossn-form');" +
                    "var chatInputs = document.querySelectorAll('.ossn-messages .ossn-form input[type=\"text\"], .ossn-messages .ossn-form textarea');" +
                    "if (chatInputs.length > 0) {" +
                        "var chatStyle = document.createElement('style');" +
                        "chatStyle.id = 'chat-enhancements';" +
                        "chatStyle.textContent = '.ossn-messages {" +
                            "display: flex;" +
                            "flex-direction: column;" +
                            "height: 100vh;" +
                        "}" +
                        ".ossn-messages .ossn-form {" +
                            "background: #f8f9fa !important;" +
                            "padding: 10px !important;" +
                            "border-top: 1px solid #ddd !important;" +
                            "margin-top: auto;" +
                        "}" +
                        ".ossn-messages .ossn-form input[type=\"text\"]," +
                        ".ossn-messages .ossn-form textarea {" +
                            "width: 100% !important;" +
                            "max-width: none !important;" +
                            "padding: 10px !important;" +
                            "border: 1px solid #ccc !important;" +
                            "border-radius: 6px !important;" +
                            "font-size: 16px !important;" +
                            "background: white;" +
                            "color: #333;" +
                            "box-sizing: border-box !important;" +
                        "}" +
                        "[data-theme=\"dark\"] .ossn-messages .ossn-form," +
                        "[data-theme=\"dark\"] .message-form-form {" +
                            "background: #2d2d2d !important;" +
                            "border-top: 1px solid #444 !important;" +
                        "}" +
                        "[data-theme=\"dark\"] .ossn-messages .ossn-form input[type=\"text\"]," +
                        "[data-theme=\"dark\"] .ossn-messages .ossn-form textarea," +
                        "[data-theme=\"dark\"] .message-form-form input[type=\"text\"]," +
                        "[data-theme=\"dark\"] .message-form-form textarea {" +
                            "background: #1a1a1a !important;" +
                            "color: #e0e0e0 !important;" +
                            "border: 1px solid #444 !important;" +
                        "}" +
                        "[data-theme=\"dark\"] .ossn-messages .ossn-form input[type=\"text\"]:focus," +
                        "[data-theme=\"dark\"] .ossn-messages .ossn-form textarea:focus," +
                        "[data-theme=\"dark\"] .message-form-form input[type=\"text\"]:focus," +
                        "[data-theme=\"dark\"] .message-form-form textarea:focus {" +
                            "border-color: #666 !important;" +
                            "outline: none !important;" +
                        "}" +
                        ".ossn-messages .ossn-form input[type=\"submit\"] {" +
                            "margin-top: 8px !important;" +
                            "padding: 10px 20px !important;" +
                            "background: #007bff !important;" +
                            "color: white !important;" +
                            "border: none !important;" +
                            "border-radius: 6px !important;" +
                            "font-size: 16px !important;" +
                        "}" +
                        "[data-theme=\"dark\"] .ossn-messages .ossn-form input[type=\"submit\"] {" +
                            "background: #0056b3 !important;" +
                        "}';" +
                        "var existingStyle = document.getElementById('chat-enhancements');" +
                        "if (existingStyle) existingStyle.remove();" +
                        "document.head.appendChild(chatStyle);" +
                        "chatInputs.forEach(function(input, index) {" +
                            "input.removeEventListener('focus', input._chatFocusHandler);" +
                            "input.removeEventListener('blur', input._chatBlurHandler);" +
                            "input._chatFocusHandler = function(e) {" +
                                "document.body.classList.add('keyboard-active');" +
                            "};" +
                            "input._chatBlurHandler = function(e) {" +
                                "setTimeout(function() {" +
                                    "if (document.activeElement.tagName !== 'INPUT' && document.activeElement.tagName !== 'TEXTAREA') {" +
                                        "document.body.classList.remove('keyboard-active');" +
                                    "}" +
                                "}, 100);" +
                            "};" +
                            "input.addEventListener('focus', input._chatFocusHandler);" +
                            "input.addEventListener('blur', input._chatBlurHandler);" +
                        "});" +
                    "}" +
                "} catch(e) {" +
                    "console.error('Error in chat page enhancements:', e);" +
                "}" +
            "})();";
            activity.webView.evaluateJavascript(chatEnhancementScript, null);
        }
        // Step 6: Apply pending adjustment
        if (activity.keyboardVisible) {
            // Re-applies the last keyboard height, and only while the activity records the
            // keyboard as visible, so a page loaded while the keyboard is open gets the same
            // adjustment.
            activity.adjustForKeyboard(activity.appliedKeyboardHeight);
        }
    }
}
