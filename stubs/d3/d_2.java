package d3;

import android.app.AlertDialog;
import android.content.Context;

import h.b_2;

/** Stand-in (stubs/) for a renamed alert-dialog builder: its parameters in g, a() builds the dialog. */
public final class d_2 {
    public final Context context;
    public final b_2 g = new b_2();

    public d_2(Context context) {
        this.context = context;
    }

    public AlertDialog a() {
        return new AlertDialog.Builder(context)
                .setTitle(g.d)
                .setMessage(g.f)
                .setPositiveButton(g.g, g.h)
                .setNegativeButton(g.i, null)
                .setNeutralButton(g.j, g.k)
                .create();
    }
}
