package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;

/**
 * Stand-in (stubs/) for AndroidX's FileProvider: content uris (root name / relative path) for files in
 * the roots that the provider's android.support.FILE_PROVIDER_PATHS XML names.
 */
public class FileProvider extends ContentProvider {
    public static SimplePathStrategy getPathStrategy(Context context, String authority) {
        PackageManager packageManager = context.getPackageManager();
        SimplePathStrategy strategy = new SimplePathStrategy(authority);
        try (XmlResourceParser parser = packageManager.resolveContentProvider(authority, PackageManager.GET_META_DATA)
                .loadXmlMetaData(packageManager, "android.support.FILE_PROVIDER_PATHS")) {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                String tag = type == XmlPullParser.START_TAG ? parser.getName() : "";
                File base = null;
                // Only these three tags become roots here, but AndroidX also reads root-path,
                // external-path, external-cache-path and external-media-path.
                if (tag.equals("files-path")) {
                    base = context.getFilesDir();
                } else if (tag.equals("cache-path")) {
                    base = context.getCacheDir();
                } else if (tag.equals("external-files-path")) {
                    base = context.getExternalFilesDir(null);
                }
                if (base != null) {
                    strategy.roots.put(parser.getAttributeValue(null, "name"),
                            new File(base, parser.getAttributeValue(null, "path")).getCanonicalFile());
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Failed to parse android.support.FILE_PROVIDER_PATHS meta-data", e);
        }
        return strategy;
    }

    /** The authority and its roots by name. */
    public static final class SimplePathStrategy {
        public final String authority;
        public final HashMap<String, File> roots = new HashMap<>();

        public SimplePathStrategy(String authority) {
            this.authority = authority;
        }

        /** Whether the path lies in the root. */
        public static boolean belongsToRoot(String path, String rootPath) {
            String root = rootPath.endsWith("/") ? rootPath : rootPath + "/";
            return path.equals(rootPath) || path.startsWith(root);
        }
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String path = uri.getEncodedPath();
        int split = path.indexOf('/', 1);
        // An unknown root name or a path leading out of the root is not rejected here, whereas
        // AndroidX throws.
        File root = getPathStrategy(getContext(), uri.getAuthority()).roots.get(Uri.decode(path.substring(1, split)));
        return ParcelFileDescriptor.open(new File(root, Uri.decode(path.substring(split + 1))),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // AndroidX returns a cursor with display name and size, but this stub gives null.
        return null;
    }

    @Override
    public String getType(Uri uri) {
        // AndroidX derives a MIME type from the extension, but here it is null.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
