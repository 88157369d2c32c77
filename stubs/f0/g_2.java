package f0;

import java.io.File;
import java.util.HashMap;

/** Stand-in (stubs/) for AndroidX's renamed FileProvider path strategy: the authority and its roots by name. */
public final class g_2 {
    public final String a;
    public final HashMap<String, File> b = new HashMap<>();

    public g_2(String authority) {
        this.a = authority;
    }

    /** Whether the path lies in the root. */
    public static boolean a(String path, String rootPath) {
        String root = rootPath.endsWith("/") ? rootPath : rootPath + "/";
        return path.equals(rootPath) || path.startsWith(root);
    }
}
