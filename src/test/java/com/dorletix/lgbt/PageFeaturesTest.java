/*
 * Robolectric tests that drive MainActivity's page features through its WebView: the upload file
 * chooser, keyboard padding and the injected keyboard-height script, the image long-press menu,
 * and APK update downloads. Each test launches the activity with AppRun and triggers a feature the
 * way the system or page would: calling the chrome client, dispatching window insets, selecting
 * menu items, or broadcasting a finished download. It then moves time on with AppRun.advance
 * before asserting. Every answer the page callback gets from the file chooser is appended to the
 * answers list, so the assertions read that list by call order.
 */
package com.dorletix.lgbt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.WindowInsets;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PageFeaturesTest {
    /**
     * Image URL given as the WebView hit-test result; the share and copy checks expect it back
     * unchanged.
     */
    private static final String IMAGE = "https://community.example/uploads/1.jpg";
    /**
     * Each value the page's file-chooser callback receives, in arrival order; a null entry means
     * the chooser answered with no files. JUnit builds a new test instance per test, so the list
     * starts empty each time.
     */
    private final List<Uri[]> answers = new ArrayList<>();

    @Test
    public void uploadWithoutPermissionsShowsTheHintAndAnswersNull() {
        // Launched without media permissions, so the chooser is refused and the permission dialog
        // appears instead.
        MainActivity activity = AppRun.launch(null);
        assertFalse(chooseFile(activity));
        assertEquals("Berechtigung erforderlich", shadowOf(ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        // Even though onShowFileChooser returned false, the callback must still get exactly one
        // answer, and that answer is null.
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    @Test
    public void uploadOffersGalleryAndCameraAndHandsThePickedFilesToThePage() {
        // With both gallery and camera permissions granted, the chooser is shown.
        AppRun.grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        MainActivity activity = AppRun.launch(null);
        assertTrue(chooseFile(activity));
        // The started chooser wraps an ACTION_GET_CONTENT intent and lists camera capture as its
        // first initial intent.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getAction());
        Parcelable[] extra = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        Intent camera = (Intent) extra[0];
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to a Uri under the app's file provider path camera_photos; the regex
        // cuts off the generated JPEG_ file name so only the fixed prefix is compared.
        assertEquals("content://com.dorletix.lgbt.fileprovider/camera_photos/", photo.toString().replaceAll("JPEG_.*", ""));

        Uri a = Uri.parse("content://media/1");
        Uri b = Uri.parse("content://media/2");
        // Four rounds follow, all answered through the first chooser intent: one data Uri, a
        // ClipData holding two Uris, an OK result with no intent, and a cancel. The assertions
        // below expect, in that order, [a], [a, b], that round's camera photo Uri, and null.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(a));
        ClipData clip = ClipData.newRawUri("", a);
        clip.addItem(new ClipData.Item(b));
        Intent several = new Intent();
        several.setClipData(clip);
        chooseFile(activity);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, several);
        chooseFile(activity);
        // Reads the camera output Uri of the third round, because an OK result with null data is
        // expected to answer with this photo.
        Uri next = ((Intent) shadowOf(activity).getNextStartedActivityForResult().intent
                .getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        chooseFile(activity);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertArrayEquals(new Uri[]{a}, answers.get(0));
        assertArrayEquals(new Uri[]{a, b}, answers.get(1));
        assertArrayEquals(new Uri[]{next}, answers.get(2));
        assertNull(answers.get(3));
    }

    @Test
    public void keyboardPadsRunsTheScriptOncePerChangeAndUndoesAfterHiding() {
        MainActivity activity = AppRun.launch(null);
        ShadowWebView web = AppRun.web(activity);
        // keyboard() applies a 40 px top and 20 px bottom system-bar inset plus the given IME
        // height.
        keyboard(activity, 800);
        // The top padding follows the 40 px system-bar inset.
        assertEquals(40, activity.findViewById(R.id.main).getPaddingTop());
        assertTrue(web.getLastEvaluatedJavascript().contains("var keyboardHeightPx = 800;"));
        // 830 is only 30 px away from the applied 800, and the applied height stays 800. A jump to
        // 900, 100 px away, runs the script again with the new height.
        keyboard(activity, 830);
        assertEquals(800, activity.appliedKeyboardHeight);
        keyboard(activity, 900);
        assertTrue(web.getLastEvaluatedJavascript().contains("var keyboardHeightPx = 900;"));

        // The keyboard hides, then shows again 20 ms later; 100 ms on it still counts as visible,
        // so a hide is dropped when the keyboard returns within the delay.
        keyboard(activity, 0);
        AppRun.advance(20);
        keyboard(activity, 900);
        AppRun.advance(100);
        assertTrue(activity.keyboardVisible);
        // A hide that is not undone takes effect after exactly 50 ms (still visible at 49, hidden
        // at 50), and it runs a script that removes the injected style.
        keyboard(activity, 0);
        AppRun.advance(49);
        assertTrue(activity.keyboardVisible);
        AppRun.advance(1);
        assertFalse(activity.keyboardVisible);
        assertTrue(web.getLastEvaluatedJavascript().contains("style.remove()"));
    }

    @Test
    public void imageMenuSavesSharesAndCopies() {
        MainActivity activity = AppRun.launch(null);
        AppRun.web(activity).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, IMAGE));
        // Menu items are chosen by id: 1 downloads the image, 2 shares its URL, 3 copies it, as
        // the assertions below check.
        activity.onContextItemSelected(new RoboMenuItem(1));
        DownloadManager downloads = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("Download gestartet", ShadowToast.getTextOfLatestToast());

        activity.onContextItemSelected(new RoboMenuItem(2));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share goes through a chooser whose wrapped intent carries the image URL as EXTRA_TEXT.
        assertEquals(IMAGE, chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));

        activity.onContextItemSelected(new RoboMenuItem(3));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(IMAGE, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Link kopiert", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void apkUpdateDownloadsThenOffersTheInstallerAndToastsAFailure() {
        MainActivity activity = AppRun.launch(null);
        // Allows package installs, so a finished download leads to the install dialog instead of
        // the settings screen.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity.startApkDownload(activity, "https://community.example/downloads/app-latest.apk");
        assertEquals("Download gestartet...", ShadowToast.getTextOfLatestToast());
        // A completion broadcast for some other download id must not bring up the install dialog.
        finishDownload(activity, activity.downloadId + 1, DownloadManager.STATUS_SUCCESSFUL);
        assertNull(ShadowAlertDialog.getLatestDialog());
        finishDownload(activity, activity.downloadId, DownloadManager.STATUS_SUCCESSFUL);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Clicking the positive button should start ACTION_VIEW with the APK MIME type and this
        // download's content Uri.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.advance(0);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://downloads/all_downloads/" + activity.downloadId, install.getDataString());

        // A second download gets a new downloadId; a failed status gives a failure toast instead
        // of a dialog.
        MainActivity.startApkDownload(activity, "https://community.example/downloads/app-latest.apk");
        finishDownload(activity, activity.downloadId, DownloadManager.STATUS_FAILED);
        assertEquals("Download fehlgeschlagen", ShadowToast.getTextOfLatestToast());

        // The page bridge must refuse a foreign host and plain http alike: the request count stays
        // at 2, the two downloads above.
        MainActivity.WebAppBridge bridge = (MainActivity.WebAppBridge) AppRun.web(activity).getJavascriptInterface("AndroidApp");
        for (String foreign : new String[]{"https://other.example/app-latest.apk", "http://community.example/downloads/app-latest.apk"}) {
            bridge.downloadApk(foreign);
            AppRun.advance(0);
            assertEquals(2, shadowOf(activity.downloadManager).getRequestCount());
        }
    }

    /** Robolectric keeps this grant across tests. */
    @After
    public void withdrawInstallPermission() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
    }

    /**
     * Calls onShowFileChooser the way the page would, for multiple image files, with answers::add
     * as the callback. It returns whether the client accepted the request.
     */
    private boolean chooseFile(MainActivity activity) {
        // Only the mode and accept types carry values; the other parameters are null or false.
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN_MULTIPLE;
            }

            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            public boolean isCaptureEnabled() {
                return false;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        };
        boolean shown = AppRun.web(activity).getWebChromeClient().onShowFileChooser(activity.webView, answers::add, params);
        AppRun.advance(0);
        return shown;
    }

    /**
     * Dispatches the insets to the root view R.id.main, then advances so the insets handling has
     * run.
     */
    private static void keyboard(MainActivity activity, int height) {
        activity.findViewById(R.id.main).dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(WindowInsets.Type.systemBars(), Insets.of(0, 40, 0, 20))
                .setInsets(WindowInsets.Type.ime(), Insets.of(0, 0, 0, height)).build());
        AppRun.advance(0);
    }

    /**
     * Sets the status on the current download's request but broadcasts completion for the given
     * id, so a test can send an id that does not match.
     */
    private static void finishDownload(MainActivity activity, long id, int status) {
        DownloadManager.Request request = shadowOf(activity.downloadManager).getRequest(activity.downloadId);
        shadowOf(request).setStatus(status);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(activity.getPackageName()));
        AppRun.advance(0);
    }
}
