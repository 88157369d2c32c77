package app.callbacks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dorletix.lgbt.MainActivity;

public final class ApkInstallClickListener implements DialogInterface.OnClickListener {
	public final MainActivity activity;
	public final Uri apkUri;

	public ApkInstallClickListener(MainActivity mainActivity, Uri uri) {
		this.activity = mainActivity;
		this.apkUri = uri;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		MainActivity mainActivity = this.activity;
		Uri uri = this.apkUri;
		// Opens the package installer for the APK. Any failure is logged, and a failure toast is
		// shown on the UI thread.
		try {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			intent.setFlags(268435456);
			intent.addFlags(1);
			mainActivity.startActivity(intent);
		} catch (Exception e) {
			Log.e("com.dorletix.dev.MainActivity", "Error installing APK: " + e.getMessage());
			mainActivity.runOnUiThread(new MainActivityTask(mainActivity, 6));
		}
	}
}
