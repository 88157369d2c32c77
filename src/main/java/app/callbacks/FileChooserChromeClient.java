/*
 * Serves the WebView's file-picker requests and sends page console output to the debug log.
 * onShowFileChooser stores the page's callback on the activity and checks gallery and camera
 * permissions for the running Android level. It then builds a camera capture intent, which writes
 * to a content URI kept in the activity's pendingUri, and GET_CONTENT and OPEN_DOCUMENT gallery
 * intents where allowed. These are wrapped in one chooser launched through the activity's
 * activityResultLauncher, whose result handling in the activity must answer filePathCallback. When
 * permissions or intents are missing, a PermissionDialogRunnable is posted to the UI thread and
 * the callback is answered with null at once.
 */
package app.callbacks;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.dorletix.lgbt.MainActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

/**
 * Holds only the activity reference; all picker state shared with the result handling
 * (filePathCallback, pendingUri, the launcher) lives on that activity.
 */
public final class FileChooserChromeClient extends WebChromeClient {
    private static final String LOG_TAG = "com.dorletix.dev.MainActivity";

    /**
     * Public so PermissionDialogRunnable can use it as the context for its dialogs.
     */
    public final MainActivity activity;

    public FileChooserChromeClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Logs each console message with its source and line, then returns the default handler's
        // result.
        Log.d(LOG_TAG, "WebView Console: " + consoleMessage.message() +
              " -- From line " + consoleMessage.lineNumber() + " of " +
              consoleMessage.sourceId());
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public final boolean onShowFileChooser(WebView webView, ValueCallback callback,
                                     WebChromeClient.FileChooserParams params) {
        // drop any previous callback
        if (this.activity.filePathCallback != null) {
            this.activity.filePathCallback = null;
        }

        // Stored on the activity so the result handling there can answer it after the chooser
        // returns; both early exits below take it back out and answer it themselves.
        this.activity.filePathCallback = callback;
        // The accept types may be empty or hold an empty string; the gallery setup below treats
        // both as having no type filter.
        String[] acceptedTypes = params.getAcceptTypes();
        boolean captureEnabled = params.isCaptureEnabled();

        // Check permissions based on Android version:
        // - Android 14+ (API 34+): READ_MEDIA_VISUAL_USER_SELECTED or READ_MEDIA_IMAGES
        // - Android 13 (API 33): READ_MEDIA_IMAGES
        // - Android 12 and below (API ≤32): READ_EXTERNAL_STORAGE
        boolean hasGalleryPermission = false;
        // On 14 and later, either full image access or the partial user-selected grant counts, so
        // a user who allowed only selected photos can still reach the gallery.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) { // Android 14
            hasGalleryPermission = ContextCompat.checkSelfPermission(this.activity, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED ||
                                   ContextCompat.checkSelfPermission(this.activity, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13
            hasGalleryPermission = ContextCompat.checkSelfPermission(this.activity, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
        } else {
            hasGalleryPermission = ContextCompat.checkSelfPermission(this.activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
        // Camera permission is checked on every version and gates the capture intent below,
        // independently of gallery access.
        boolean hasCameraPermission = ContextCompat.checkSelfPermission(this.activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        // Prüfe Berechtigungen NUR für Bild-Auswahl
        boolean needsPermissions = MainActivity.acceptsImages(this.activity, acceptedTypes) && !hasGalleryPermission && !hasCameraPermission;
        if (needsPermissions) {
            // Beide Berechtigungen fehlen - zeige sofort Hinweis-Dialog
            this.activity.runOnUiThread(new PermissionDialogRunnable(this, 0));

            // The field is cleared before the callback is answered, so the activity's result
            // handling cannot answer it a second time; null tells the page that nothing was
            // picked.
            ValueCallback callback1 = this.activity.filePathCallback;
            this.activity.filePathCallback = null;
            if (callback1 != null) {
                callback1.onReceiveValue(null);
            }

            return false;
        }

        Intent galleryIntent = null;
        Intent alternativeGalleryIntent = null;
        Intent cameraIntent = null;
        // The camera is offered only with camera permission and only when the page asks for
        // capture or accepts images.
        if (hasCameraPermission && (captureEnabled || MainActivity.acceptsImages(this.activity, acceptedTypes))) {
            cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File intentFile = null;
            try {
                // The name has the form JPEG_yyyyMMdd_HHmmss_, and createTempFile adds a unique
                // part, so two captures in the same second still get distinct files in the app's
                // external files directory.
                String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                String imageFileName = "JPEG_" + timeStamp + "_";
                intentFile = File.createTempFile(
                        imageFileName,  /* prefix */
                        ".jpg",         /* suffix */
                        this.activity.getExternalFilesDir(null)      /* directory */
                );
            } catch (IOException ex) {
                // The failure is only logged; intentFile stays null, and the camera option is
                // dropped below rather than the chooser being aborted.
                Log.e(LOG_TAG, "Error occurred while creating the File", ex);
            }
            if (intentFile != null) {
                // Get the file Uri for the camera app.
                FileProvider.SimplePathStrategy pathStrategy = FileProvider.getPathStrategy(this.activity,
                                this.activity.getApplicationContext().getPackageName() + ".fileprovider");
                String canonicalPath;
                try {
                    // The canonical form resolves links and relative segments, so the prefix test
                    // against the roots below compares real paths; a failure here propagates as
                    // IllegalArgumentException.
                    canonicalPath = intentFile.getCanonicalPath();
                } catch (IOException ex) {
                    throw new IllegalArgumentException("Failed to resolve canonical path for " + intentFile);
                }
                // Find the most specific configured root containing the file
                Map.Entry<String, File> mostSpecificRoot = null;
                // Keeps the longest root path that contains the file; for example, with roots /a
                // and /a/files, a file /a/files/x.jpg maps to /a/files.
                for (Map.Entry<String, File> root : pathStrategy.roots.entrySet()) {
                    String rootPath = root.getValue().getPath();
                    if (FileProvider.SimplePathStrategy.belongsToRoot(canonicalPath, rootPath)
                            && (mostSpecificRoot == null
                            || rootPath.length() > mostSpecificRoot.getValue().getPath().length())) {
                        mostSpecificRoot = root;
                    }
                }
                if (mostSpecificRoot == null) {
                    // No matching root means the provider configuration does not cover the
                    // external files directory; the exception propagates out of this method.
                    throw new IllegalArgumentException("Failed to find configured root that contains " + canonicalPath);
                }
                String rootPath = mostSpecificRoot.getValue().getPath();
                // Strips the root prefix and the slash after it; for example, root /r and file
                // /r/JPEG_1.jpg give JPEG_1.jpg, and a root ending in / already includes the
                // slash.
                String relativePath = rootPath.endsWith("/") ? canonicalPath.substring(rootPath.length())
                        : canonicalPath.substring(rootPath.length() + 1);
                // The path is the encoded root name, then /, then the relative path; slashes in
                // the relative path stay unencoded, so subdirectories remain separate path
                // segments.
                String encodedPath = Uri.encode(mostSpecificRoot.getKey()) + "/" + Uri.encode(relativePath, "/");
                final Uri contentUri = new Uri.Builder().scheme("content").authority(pathStrategy.authority)
                        .encodedPath(encodedPath).build();
                // The camera app writes the full-size photo to this URI, so the activity's result
                // handling needs pendingUri to find the capture.
                this.activity.pendingUri = contentUri;
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, this.activity.pendingUri);
            } else {
                // Without a target file, no camera option is offered.
                cameraIntent = null;
            }
        }
        // The gallery intents depend only on gallery permission, not on the accept types.
        if (hasGalleryPermission) {
            // MAIN GALLERY INTENT - GET_CONTENT
            galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
            galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            galleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

            // Only the first accept type is applied; for example, ['image/png', 'image/jpeg']
            // filters to image/png, and a missing or empty first type means any type here.
            if (acceptedTypes != null && acceptedTypes.length > 0 &&
                    acceptedTypes[0] != null && !acceptedTypes[0].isEmpty()) {
                galleryIntent.setType(acceptedTypes[0]);
            } else {
                galleryIntent.setType("*/*");
            }
            // ALTERNATIVE INTENT - OPEN_DOCUMENT
            alternativeGalleryIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            alternativeGalleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
            alternativeGalleryIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

            if (acceptedTypes != null && acceptedTypes.length > 0 &&
                    acceptedTypes[0] != null && !acceptedTypes[0].isEmpty()) {
                alternativeGalleryIntent.setType(acceptedTypes[0]);
            } else {
                // This OPEN_DOCUMENT fallback defaults to images rather than to any type.
                alternativeGalleryIntent.setType("image/*");
            }
        }

        // Wenn kein Intent verfügbar ist, zeige sofort Hinweis-Dialog
        if (galleryIntent == null && cameraIntent == null) {
            // Reached when gallery permission is missing and the camera was not eligible or its
            // file could not be created; the callback is answered with null in the same way as in
            // the permission exit above.
            this.activity.runOnUiThread(new PermissionDialogRunnable(this, 1));

            ValueCallback callback1 = this.activity.filePathCallback;
            this.activity.filePathCallback = null;
            if (callback1 != null) {
                callback1.onReceiveValue(null);
            }

            return false;
        }

        // BUILD INTENT CHOOSER with all available options
        java.util.List<Intent> extraIntents = new ArrayList<>();

        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);

        // Determine what kind of intents we have and set up the chooser accordingly
        String chooserTitle = "Quelle auswählen"; // Default title

        // GET_CONTENT is the main intent whenever it exists, and the camera and OPEN_DOCUMENT
        // intents become extra entries. alternativeGalleryIntent is set in the same block as
        // galleryIntent, so both are null or both are set.
        if (galleryIntent != null && cameraIntent != null) {
            // Gallery + camera case
            chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);

            extraIntents.add(cameraIntent);
            if (alternativeGalleryIntent != null) {
                extraIntents.add(alternativeGalleryIntent);
            }

            if (!extraIntents.isEmpty()) {
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents.toArray(new Intent[0]));
            }
        } else if (galleryIntent != null) {
            // Only gallery or alternative gallery intent available
            chooserIntent.putExtra(Intent.EXTRA_INTENT, galleryIntent);

            if (alternativeGalleryIntent != null) {
                extraIntents.add(alternativeGalleryIntent);
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents.toArray(new Intent[0]));
            }
        } else if (cameraIntent != null) {
            // Only camera intent available
            chooserIntent.putExtra(Intent.EXTRA_INTENT, cameraIntent);
        }

        // Every case uses the same fixed German title.
        chooserIntent.putExtra(Intent.EXTRA_TITLE, chooserTitle);

        // Returning true tells the WebView that the callback will be answered later, by the
        // launcher's result handling in the activity.
        this.activity.activityResultLauncher.launch(chooserIntent);
        return true;
    }
}
