package androidx.activity.result;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Stand-in (stubs/) for AndroidX's activity-result launcher: launch(input) starts the contract's intent for
 * a result, and the parsed result goes to the callback.
 */
public final class ActivityResultLauncher {
    private final Activity activity;
    private final int requestCode;
    private final ActivityResultContracts.StartActivityForResult contract;
    private final ActivityResultCallback<ActivityResult> callback;

    public ActivityResultLauncher(Activity activity, int requestCode,
            ActivityResultContracts.StartActivityForResult contract, ActivityResultCallback<ActivityResult> callback) {
        this.activity = activity;
        this.requestCode = requestCode;
        this.contract = contract;
        this.callback = callback;
    }

    public void launch(Object input) {
        activity.startActivityForResult(contract.createIntent(activity, input), requestCode);
    }

    public void deliver(int resultCode, Intent data) {
        callback.onActivityResult(contract.parseResult(resultCode, data));
    }
}
