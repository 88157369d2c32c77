/*
 * Runnable whose int mode selects one action on MainActivity. Mode 0 is the delayed keyboard-hide
 * step queued by MainActivityCallbacks, and it posts mode 2, which resets keyboard styles in the
 * loaded page. Mode 9 runs a blocking session check and posts the outcome through
 * SessionStateApplier, or posts mode 3 on error. Mode 10 flushes cookies and then calls
 * checkSessionAtStart. The other listed modes show short toasts, and any unlisted mode shows the
 * link-copied toast.
 */
package app.callbacks;

import android.util.Log;
import android.webkit.CookieManager;
import android.widget.Toast;

import com.onesignal.OneSignal;
import com.dorletix.lgbt.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public final class MainActivityTask implements Runnable {
	public final int mode;
	public final MainActivity activity;

	public MainActivityTask(MainActivity mainActivity, int mode) {
		this.mode = mode;
		this.activity = mainActivity;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0:
				// Clearing keyboardVisible makes the next show apply the adjustment again, even at
				// the same height. Page styles are then reset via mode 2 on the WebView's queue.
				if (activity.keyboardVisible) {
					activity.keyboardVisible = false;
					activity.webView.post(new MainActivityTask(activity, 2));
				}
				activity.pendingTask = null;
				break;
			case 1:
				Toast.makeText(activity, "Download fehlgeschlagen", Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// The script removes the 'keyboard-adjustment-style' element, resets the chat form
				// position and the post-view paddings, and blurs the focused element. Errors are
				// caught inside the page, so they only reach the console.
				activity.webView.evaluateJavascript("(function() {" +
						"try {" +
						"var style = document.getElementById('keyboard-adjustment-style');" +
						"if (style) {" +
						"style.remove();" +
						"}" +
						"var chatForm = document.querySelector('.ossn-messages .ossn-form');" +
						"if (chatForm) {" +
						"chatForm.style.position = '';" +
						"chatForm.style.bottom = '';" +
						"}" +
						"if (window.location.href.includes('/post/view/')) {" +
						"var wallItem = document.querySelector('.ossn-wall-item');" +
						"if (wallItem) {" +
						"wallItem.style.paddingBottom = '';" +
						"}" +
						"document.body.style.paddingBottom = '';" +
						"}" +
						"var activeElement = document.activeElement;" +
						"if (activeElement && activeElement.blur) {" +
						"activeElement.blur();" +
						"}" +
						"} catch(e) {" +
						"console.error('Error in keyboard hide script:', e);" +
						"}" +
						"})();", null);
				break;
			case 3:
				// A null oneSignalEnabled counts as not disabled, so the subscription is opted
				// out. Only an explicit false skips the call.
				if (activity.oneSignalEnabled != null && !activity.oneSignalEnabled.booleanValue()) {
					Log.d("com.dorletix.dev.MainActivity", "⚠️ Session-Validierung fehlgeschlagen - OneSignal bereits deaktiviert (keine Änderung)");
					break;
				} else {
					OneSignal.getUser().getPushSubscription().optOut();
					activity.oneSignalEnabled = false;
					Log.d("com.dorletix.dev.MainActivity", "⚠️ Session-Validierung fehlgeschlagen - OneSignal deaktiviert");
				}
				break;
			case 4:
				Toast.makeText(activity, "Download gestartet...", Toast.LENGTH_SHORT).show();
				break;
			case 5:
				Toast.makeText(activity, "Download fehlgeschlagen", Toast.LENGTH_SHORT).show();
				break;
			case 6:
				Toast.makeText(activity, "Installation fehlgeschlagen", Toast.LENGTH_SHORT).show();
				break;
			case 7:
				Toast.makeText(activity, "Download gestartet", Toast.LENGTH_SHORT).show();
				break;
			case 8:
				Toast.makeText(activity, "Download fehlgeschlagen", Toast.LENGTH_SHORT).show();
				break;
			case 9:
				// This is a blocking HTTP call, so it must run off the main thread, where Android
				// rejects network I/O.
				try {
					URL url = new URL("https://community.example/api/validate_session.php");
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/json");
					conn.setRequestProperty("Accept", "application/json");
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(5000);

					CookieManager cookieManager = CookieManager.getInstance();
					// The WebView's cookies are forwarded, so the server checks the same login the
					// page uses.
					String cookies = cookieManager.getCookie("https://community.example/");
					if (cookies != null && !cookies.isEmpty()) {
						conn.setRequestProperty("Cookie", cookies);
					}

					int responseCode = conn.getResponseCode();
					Log.d("com.dorletix.dev.MainActivity", "Session-Validierung Response Code: " + responseCode);

					BufferedReader reader;
					// Non-2xx bodies are read from the error stream. If getErrorStream returns
					// null, the reader construction throws and control lands in the catch below.
					if (responseCode >= 200 && responseCode < 300) {
						reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					} else {
						reader = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
					}
					StringBuilder response = new StringBuilder();
					String line;
					try {
						while ((line = reader.readLine()) != null) {
							response.append(line);
						}
					} finally {
						reader.close();
						conn.disconnect();
					}

					String responseBody = response.toString();
					Log.d("com.dorletix.dev.MainActivity", "Session-Validierung Response: " + responseBody);

					// Missing or non-boolean fields count as false. Unparsable JSON throws and
					// goes to the catch.
					JSONObject jsonResponse = new JSONObject(responseBody);
					boolean success = jsonResponse.optBoolean("success", false);
					boolean valid = jsonResponse.optBoolean("valid", false);

					activity.runOnUiThread(new SessionStateApplier(activity, success, valid));

				} catch (Exception e) {
					Log.e("com.dorletix.dev.MainActivity", "Fehler bei Session-Validierung: " + e.getMessage());
					// Any failure, including a 5 s connect or read timeout, is treated as a failed
					// session check and opts out via mode 3.
					activity.runOnUiThread(new MainActivityTask(activity, 3));
				}
				break;
			case 10:
				CookieManager.getInstance().flush();
				activity.checkSessionAtStart();
				break;
			default:
				Toast.makeText(activity, "Link kopiert", Toast.LENGTH_SHORT).show();
				break;
		}
	}
}
