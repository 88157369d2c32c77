/*
 * Handles download completion broadcasts for the activity: the broadcast's id is matched to the
 * activity's stored download, the status is read from DownloadManager, and a finished download is
 * offered for install.
 */
package receivers;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import app.callbacks.ApkInstallClickListener;
import app.callbacks.MainActivityTask;

import com.dorletix.lgbt.MainActivity;

/**
 * Kind 1: the end of the APK download that startApkDownload enqueued. Done: a dialog whose button opens
 * the package installer. Failed: a toast. Other downloads are left alone.
 */
public final class DownloadCompleteReceiver extends BroadcastReceiver {
    public final int kind;
    public final MainActivity activity;

    public DownloadCompleteReceiver(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 1:
                long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // -1 is the default when the extra is missing; any id other than the stored one
                // belongs to another download.
                if (id == -1 || id != activity.downloadId) {
                    return;
                }
                int status;
                // try-with-resources closes the cursor on every path, including the early return
                // when the download is no longer listed.
                try (Cursor cursor = activity.downloadManager.query(new DownloadManager.Query().setFilterById(id))) {
                    if (!cursor.moveToFirst()) {
                        return;
                    }
                    status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                }
                // Only the successful and failed statuses act; pending, running or paused ones
                // show nothing.
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    Uri apkUri = activity.downloadManager.getUriForDownloadedFile(id);
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Update heruntergeladen");
                    builder.setMessage("Die neue Version der examplesocial App wurde heruntergeladen. Jetzt installieren?");
                    // The file's URI is read now and handed to the button's listener; the negative
                    // button has no listener and only closes the dialog.
                    builder.setPositiveButton("Installieren", new ApkInstallClickListener(activity, apkUri));
                    builder.setNegativeButton("Später", null);
                    builder.create().show();
                } else if (status == DownloadManager.STATUS_FAILED) {
                    activity.runOnUiThread(new MainActivityTask(activity, 1));
                }
                break;
        }
    }
}
