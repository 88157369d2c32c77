package app.callbacks;

public final class PermissionDialogRunnable implements Runnable {
    public final int kind;
    public final FileChooserChromeClient owner;

    public PermissionDialogRunnable(FileChooserChromeClient owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        int i = this.kind;

        switch (i) {
            case 0:
                FileChooserChromeClient owner = this.owner;
                d3.d_2 dialogBuilder = new d3.d_2(owner.activity);

                h.b_2 params = (h.b_2) dialogBuilder.g;
                params.d = "Berechtigung erforderlich";
                params.f = "Um Bilder auszuwählen, benötigt die App Zugriff auf deine Galerie oder Kamera. Bitte erteile mindestens eine der Berechtigungen in den App-Einstellungen.";
                params.g = "OK";
                params.h = null;

                dialogBuilder.a().show();
                break;

            default:
                owner = this.owner;
                dialogBuilder = new d3.d_2(owner.activity);

                params = (h.b_2) dialogBuilder.g;
                params.d = "Berechtigung erforderlich";
                params.f = "Um Bilder auszuwählen, benötigt die App Zugriff auf deine Galerie oder Kamera. Bitte erteile mindestens eine der Berechtigungen in den App-Einstellungen.";
                params.g = "OK";
                params.h = null;

                dialogBuilder.a().show();
                break;
        }
    }
}
