/*
 * Runnable whose mode selects one of three actions: running a script in MainActivity's WebView,
 * fetching a OneSignal login token over HTTP, or loading a URL. The token path sends the WebView's
 * cookies and parses the JSON reply. It posts OneSignalLoginTask to the UI thread only when the
 * returned user_id matches value, and failures post OneSignalOptOutTask with mode 0, 1 or 2. Mode
 * 0 and the default touch the WebView, so they must run on the UI thread. Mode 1 blocks on the
 * network, so it must run off it.
 */
package app.callbacks;

import android.util.Log;
import android.webkit.CookieManager;

import com.dorletix.lgbt.MainActivity;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Mode 0 runs value as script in the WebView. Mode 1 fetches a push token for the user ID passed in value.
 * Other modes load value as a URL.
 */
public final class WebActionTask implements Runnable {
	public final int mode;
	public final MainActivity activity;
	public final String value;

	public WebActionTask(MainActivity mainActivity, String value, int mode) {
		this.mode = mode;
		this.activity = mainActivity;
		this.value = value;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0:
				// The result callback is null, so whatever the script returns is discarded.
				activity.webView.evaluateJavascript(value, null);
				break;
			case 1:
				try {
					String tokenUrl = "https://community.example/api/onesignal/generate_token.php";
					Log.d("com.dorletix.dev.MainActivity", "Fetching OneSignal token from: " + tokenUrl);

					URL url = new URL(tokenUrl);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/json");
					conn.setRequestProperty("Accept", "application/json");
					// Each timeout is 10 s, twice the session check's, so a stalled server can
					// hold the thread about 20 s before the exception path opts out.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					CookieManager cookieManager = CookieManager.getInstance();
					String cookies = cookieManager.getCookie("https://community.example/");
					// Without cookies the request is still sent, and the server's reply decides
					// which failure path runs.
					if (cookies != null && !cookies.isEmpty()) {
						conn.setRequestProperty("Cookie", cookies);
						Log.d("com.dorletix.dev.MainActivity", "Session-Cookie hinzugefügt");
					} else {
						Log.w("com.dorletix.dev.MainActivity", "⚠️ Keine Session-Cookies gefunden - Token-Generierung wird fehlschlagen");
					}
					int responseCode = conn.getResponseCode();
					Log.d("com.dorletix.dev.MainActivity", "OneSignal Token API Response Code: " + responseCode);

					BufferedReader reader;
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
					// the body carries the token, so only its size is logged
					Log.d("com.dorletix.dev.MainActivity", "OneSignal Token API Response: " + responseBody.length() + " chars");
					// Only exactly 200 is parsed. Other 2xx codes, such as 201, take the
					// HTTP-error branch and opt out with mode 1.
					if (responseCode == 200) {
						JSONObject jsonResponse = new JSONObject(responseBody);
						boolean success = jsonResponse.optBoolean("success", false);
						if (success) {
							// getJSONObject, getString and getInt throw JSONException if data,
							// token or user_id is missing or of the wrong type, which ends in the
							// exception path (mode 2).
							JSONObject data = jsonResponse.getJSONObject("data");
							String token = data.getString("token");
							int userId = data.getInt("user_id");
							String expectedUserId = value;
							// The ID is compared as text, so value must be the plain decimal ID:
							// "42" matches 42, but "042" or " 42" does not. A mismatch only logs,
							// so no login happens and no opt-out is posted.
							if (String.valueOf(userId).equals(expectedUserId)) {
								activity.runOnUiThread(new OneSignalLoginTask(activity, token, userId));
							} else {
								Log.e("com.dorletix.dev.MainActivity", "❌ Sicherheitsfehler: Token User-ID (" + userId + ") stimmt nicht mit erwarteter User-ID (" + expectedUserId + ") überein");
							}
						} else {
							String message = jsonResponse.optString("message", "Unknown error");
							Log.e("com.dorletix.dev.MainActivity", "❌ Token-Generierung fehlgeschlagen: " + message);
							activity.runOnUiThread(new OneSignalOptOutTask(0));
						}
					} else {
						Log.e("com.dorletix.dev.MainActivity", "❌ Token API Fehler (HTTP " + responseCode + "): " + responseBody);
						activity.runOnUiThread(new OneSignalOptOutTask(1));
					}
				} catch (Exception e) {
					Log.e("com.dorletix.dev.MainActivity", "❌ Fehler beim Abrufen des OneSignal-Tokens: " + e.getMessage());
					e.printStackTrace();
					activity.runOnUiThread(new OneSignalOptOutTask(2));
				}
				break;
			default:
				try {
					// A null WebView skips loading without a log. If loadUrl throws, the same
					// value is tried once more, and a second failure is only logged.
					if (activity.webView != null) {
						activity.webView.loadUrl(value);
					}
				} catch (Exception e) {
					try {
						if (activity.webView != null) {
							activity.webView.loadUrl(value);
						}
					} catch (Exception e2) {
						Log.e("com.dorletix.dev.MainActivity", "handleDeeplink - Fallback also failed: " + e2.getMessage());
					}
				}
				break;
		}
	}
}
