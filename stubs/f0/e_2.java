package f0;

import android.content.Context;
import android.os.Process;

/** Stand-in (stubs/) for AndroidX's renamed ContextCompat: a(context, permission) is the permission check. */
public final class e_2 {
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
