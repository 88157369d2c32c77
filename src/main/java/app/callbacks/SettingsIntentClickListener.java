/*
 * Dialog button listener that opens this app's system settings. Mode 0 tries the notification
 * settings screen and falls back to the app details screen. Every other mode opens the app details
 * screen directly.
 */
package app.callbacks;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.dorletix.lgbt.MainActivity;

public final class SettingsIntentClickListener implements DialogInterface.OnClickListener {
	public final int mode;
	public final MainActivity activity;

	public SettingsIntentClickListener(MainActivity mainActivity, int mode) {
		this.mode = mode;
		this.activity = mainActivity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		switch (mode) {
			case 0:
				Intent intent;
				try {
					// If no activity handles this action, startActivity throws
					// ActivityNotFoundException and the app details screen is opened instead.
					intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
					intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
					activity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
					activity.startActivity(intent);
				}
				break;
			default:
				Intent intent3 = new Intent();
				intent3.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				intent3.setData(Uri.fromParts("package", activity.getPackageName(), null));
				activity.startActivity(intent3);
				break;
		}
	}
}
