package androidx.activity.result;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.r0_2;

import e.b_2;

/**
 * Stand-in (stubs/) for AndroidX's activity-result launcher: a(input) starts the contract's intent for a
 * result, and the parsed result goes to the callback.
 */
public final class ActivityResultLauncher {
    private final Activity activity;
    private final int requestCode;
    private final r0_2 contract;
    private final b_2 callback;

    public ActivityResultLauncher(Activity activity, int requestCode, r0_2 contract, b_2 callback) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.contract = contract;
        this.callback = callback;
    }

    public void a(Object input) {
        activity.startActivityForResult(contract.createIntent(activity, input), requestCode);
    }

    public void deliver(int resultCode, Intent data) {
        callback.a(contract.parseResult(resultCode, data));
    }
}
