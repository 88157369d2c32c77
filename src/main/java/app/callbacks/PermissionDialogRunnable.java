/*
 * Shows a permission hint dialog with one button for FileChooserChromeClient, which posts it
 * through runOnUiThread. Kind 0 is used when permissions are missing and any other kind when no
 * intent could be built; both branches show the same German title and message.
 */
package app.callbacks;

import android.app.AlertDialog;

public final class PermissionDialogRunnable implements Runnable {
    public final int kind;
    public final FileChooserChromeClient owner;

    public PermissionDialogRunnable(FileChooserChromeClient owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // The owner's activity is the dialog context; OK has no listener, so it only
                // dismisses the dialog.
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(owner.activity);

                dialogBuilder.setTitle("Berechtigung erforderlich");
                dialogBuilder.setMessage("Um Bilder auszuwählen, benötigt die App Zugriff auf deine Galerie oder Kamera. Bitte erteile mindestens eine der Berechtigungen in den App-Einstellungen.");
                dialogBuilder.setPositiveButton("OK", null);

                dialogBuilder.create().show();
                break;

            default:
                dialogBuilder = new AlertDialog.Builder(owner.activity);

                dialogBuilder.setTitle("Berechtigung erforderlich");
                dialogBuilder.setMessage("Um Bilder auszuwählen, benötigt die App Zugriff auf deine Galerie oder Kamera. Bitte erteile mindestens eine der Berechtigungen in den App-Einstellungen.");
                dialogBuilder.setPositiveButton("OK", null);

                dialogBuilder.create().show();
                break;
        }
    }
}
