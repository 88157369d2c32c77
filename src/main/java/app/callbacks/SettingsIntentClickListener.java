package app.callbacks;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dorletix.lgbt.MainActivity;

public final class SettingsIntentClickListener implements DialogInterface.OnClickListener {
	public final int mode;
	public final MainActivity activity;

	public SettingsIntentClickListener(MainActivity mainActivity, int i) {
		this.mode = i;
		this.activity = mainActivity;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int i) {
		int i2 = this.mode;
		MainActivity mainActivity = this.activity;
		// Mode 0 opens the app's notification settings. Any other mode opens the app details page.
		switch (i2) {
			case 0:
				Intent intent;
				try {
					intent = new Intent("android.settings.APP_NOTIFICATION_SETTINGS");
					intent.putExtra("android.provider.extra.APP_PACKAGE", mainActivity.getPackageName());
					mainActivity.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
					intent.setData(Uri.fromParts("package", mainActivity.getPackageName(), null));
					mainActivity.startActivity(intent);
				}
				break;
			default:
				Intent intent3 = new Intent();
				intent3.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent3.setData(Uri.fromParts("package", mainActivity.getPackageName(), null));
				mainActivity.startActivity(intent3);
				break;
		}
	}
}
