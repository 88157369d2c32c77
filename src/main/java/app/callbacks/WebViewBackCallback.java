package app.callbacks;

import androidx.activity.OnBackPressedCallback;

import com.dorletix.lgbt.MainActivity;

/** Back: through the WebView's history while it has one, else the activity is left. */
public final class WebViewBackCallback extends OnBackPressedCallback {
    public final MainActivity activity;

    public WebViewBackCallback(MainActivity activity) {
        super(true);
        this.activity = activity;
    }

    @Override
    public final void handleOnBackPressed() {
        if (activity.webView != null && activity.webView.canGoBack()) {
            activity.webView.goBack();
        } else {
            activity.finish();
        }
    }
}
