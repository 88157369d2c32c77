package e;

import android.content.Intent;

/** Stand-in (stubs/) for AndroidX's renamed ActivityResult: f the result code, g the intent. */
public final class a_2 {
    public final int f;
    public final Intent g;

    public a_2(int resultCode, Intent data) {
        this.f = resultCode;
        this.g = data;
    }
}
