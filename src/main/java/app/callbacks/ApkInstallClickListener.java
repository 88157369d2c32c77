/*
 * Dialog button listener that asks the system to open an APK URI with the package-archive MIME
 * type, so a package installer can take it. On any failure it logs the message and posts
 * MainActivityTask mode 6 to the UI thread, which shows an installation-failed toast.
 */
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
	public final void onClick(DialogInterface dialogInterface, int which) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
			// setFlags replaces any earlier flags with NEW_TASK, and the read grant is then added
			// so the receiving app can read a content URI it does not own.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivity(intent);
		} catch (Exception e) {
			Log.e("com.dorletix.dev.MainActivity", "Error installing APK: " + e.getMessage());
			activity.runOnUiThread(new MainActivityTask(activity, 6));
		}
	}
}
