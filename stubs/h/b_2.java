package h;

import android.content.DialogInterface;

/**
 * Stand-in (stubs/) for AndroidX's renamed alert parameters: d title, f message, g/h positive text and
 * listener, i negative text, j/k neutral text and listener.
 */
public final class b_2 {
    public CharSequence d;
    public CharSequence f;
    public CharSequence g;
    public DialogInterface.OnClickListener h;
    public CharSequence i;
    public CharSequence j;
    public DialogInterface.OnClickListener k;
}
