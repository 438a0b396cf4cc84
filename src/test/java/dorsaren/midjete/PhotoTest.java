/*
 * Drives the app's photo flows under Robolectric, using a fake photo library. Photos answers
 * MediaStore queries with the paths in its static list. setUp resets that list before each test to
 * one generated 60 by 40 JPEG. pickAndCrop carries an intent through the picker and the crop
 * screen and hands back the editor intent. The first two tests open that intent to check where the
 * cropped file lands and how the saved entry records it. The third test feeds denied permission
 * results to home by hand and follows the rationale and settings dialogs it expects.
 */
package dorsaren.midjete;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import dorsaren.midjete.Database.DiaryEntry;
import dorsaren.midjete.EntryEditor.EntryEditorActivity;
import dorsaren.midjete.Helpers.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import static dorsaren.midjete.AppRunner.idle;
import static dorsaren.midjete.AppRunner.item;
import static dorsaren.midjete.AppRunner.savedEntries;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics mode makes BitmapFactory decode the cropped JPEG with real code, so its pixel
 * size can be checked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTest {

    /**
     * The device's photo library, offered under MediaStore's authority.
     */
    public static class Photos extends ContentProvider {
        /**
         * The list is static because Robolectric builds the provider from its class, so tests can
         * reach its data only through the class. setUp clears it so that paths from earlier tests
         * are not served as well.
         */
        static final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded; it has nothing to open.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Selection, arguments and sort order are ignored, so every query returns all listed
            // paths in list order. Each row holds one value, so MatrixCursor accepts it only when
            // the projection names exactly one column.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : paths) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing here: insert gives no uri, and delete and update report zero
            // rows.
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

    /**
     * The Robolectric application, used for storage folders, permissions and string lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private String photo;

    @Before
    public void setUp() throws IOException {
        AppRunner.waitForTasks();
        File file = new File(app.getCacheDir(), "beach.jpg");
        // A blank image is enough; what counts is its 60 by 40 size, whose shorter side gives the
        // 40 by 40 square the first test expects after cropping.
        ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "jpg", file);
        photo = file.getAbsolutePath();
        Photos.paths.clear();
        Photos.paths.add(photo);
        // "media" is MediaStore's authority, so content queries the app sends to MediaStore reach
        // Photos.
        Robolectric.setupContentProvider(Photos.class, "media");
    }

    /**
     * Picks the library's first photo in the picker that caller started, saves it in the crop
     * screen and returns the intent with which that screen opened the editor.
     */
    private Intent pickAndCrop(Intent pickerIntent) {
        ActivityController<?> picker = AppRunner.start(pickerIntent);
        // Row 0 is the only photo listed, so tapping its image picks the file written in setUp.
        item(picker.get(), R.id.recycler_view, 0).findViewById(R.id.image).performClick();
        Intent cropIntent = shadowOf(picker.get()).getNextStartedActivity();
        // The crop screen must be opened with the original absolute path in its "url" extra.
        assertEquals(photo, cropIntent.getStringExtra("url"));
        ActivityController<?> crop = AppRunner.start(cropIntent);
        crop.get().findViewById(R.id.saveButton).performClick();
        // Saving must finish the crop screen as well as start the next one.
        assertTrue(crop.get().isFinishing());
        // The crop screen may start more than one activity, so the queue is drained until the
        // editor's intent turns up; any intents after it stay queued.
        for (Intent next; (next = shadowOf(crop.get()).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(EntryEditorActivity.class.getName())) {
                return next;
            }
        }
        // Reached when the queue runs dry without an editor intent.
        throw new AssertionError("the editor was not opened");
    }

    @Test
    public void photoEntryFromTheCameraButtonIsSavedWithItsPhoto() {
        // Storage is granted up front so the click goes on to the picker instead of asking for
        // permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MainActivity> home = AppRunner.startHomeController();
        home.get().findViewById(R.id.cameraActionButton).performClick();
        // The expected value comes first: the click must leave IMAGE_MODE equal to the new_main
        // string, while the editor's add button in the next test must give new_extra.
        assertEquals(app.getString(R.string.new_main), Constants.IMAGE_MODE);

        Intent editorIntent = pickAndCrop(shadowOf(home.get()).getNextStartedActivity());
        String cropped = editorIntent.getStringExtra("url");
        // The crop must be written straight into the app's files folder under its own name, not
        // beside the source in the cache folder.
        assertEquals(new File(app.getFilesDir(), new File(cropped).getName()).getAbsolutePath(), cropped);
        Bitmap square = BitmapFactory.decodeFile(cropped);
        // From the 60 by 40 source the expected result is a square of the shorter side, 40 pixels.
        assertEquals(40, square.getWidth());
        assertEquals(40, square.getHeight());

        AppRunner.start(editorIntent).get().findViewById(R.id.saveButton).performClick();
        // idle runs the pending work so the save is done before savedEntries reads it.
        idle();
        assertEquals(cropped, savedEntries().get(0).getMainImageUrl());
        // Home is paused and resumed before its first row is checked, and that row's emotion image
        // must then be visible.
        home.pause().resume();
        idle();
        assertEquals(View.VISIBLE, item(home.get(), R.id.recycler_view, 0).findViewById(R.id.emotion_image).getVisibility());
    }

    @Test
    public void extraPhotoAddedInTheEditorIsListedAndSaved() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The editor is opened directly with MODE 1, without going through home.
        Intent intent = new Intent(app, EntryEditorActivity.class).putExtra("MODE", 1);
        @SuppressWarnings("unchecked")
        ActivityController<EntryEditorActivity> editor = (ActivityController<EntryEditorActivity>) AppRunner.start(intent);
        editor.get().findViewById(R.id.addPhotoButton).performClick();
        assertEquals(app.getString(R.string.new_extra), Constants.IMAGE_MODE);

        Intent back = pickAndCrop(shadowOf(editor.get()).getNextStartedActivity());
        // The crop's intent goes back to the editor that is already open, as a new intent, so the
        // extra photo joins the entry being edited.
        editor.newIntent(back);
        View thumbnail = item(editor.get(), R.id.extra_images_recyclerView, 0).findViewById(R.id.image);
        thumbnail.performClick();
        // Tapping a thumbnail must show the photo in the full_image view.
        assertEquals(View.VISIBLE, editor.get().findViewById(R.id.full_image).getVisibility());

        editor.get().findViewById(R.id.saveButton).performClick();
        idle();
        DiaryEntry entry = savedEntries().get(0);
        // A photo added this way must be stored only as an extra: there is no main image, and the
        // list holds just the cropped path.
        assertEquals(null, entry.getMainImageUrl());
        assertEquals(Collections.singletonList(back.getStringExtra("url")), entry.getExtraImageUrl());
    }

    @Test
    public void deniedStoragePermissionShowsTheRationaleThenTheSettingsDialog() {
        // No permission is granted here, so the camera button must ask for storage.
        MainActivity home = AppRunner.startHome();
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        home.findViewById(R.id.cameraActionButton).performClick();
        // The request object is kept so that assertNotSame can later prove the rationale button
        // made a new request.
        Object firstRequest = shadowOf(home).getLastRequestedPermission();
        assertEquals(permission, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        // -1 is PackageManager.PERMISSION_DENIED; with the rationale flag true, the test expects
        // the explaining dialog.
        home.onRequestPermissionsResult(home.REQUEST_EXTERNAL_STORAGE_CODE, new String[]{permission}, new int[]{-1});
        AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.permission_storage_gallery), shadowOf(rationale).getMessage());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotSame(firstRequest, shadowOf(home).getLastRequestedPermission());

        // With the rationale flag false, as Android reports once the user has chosen not to be
        // asked again, the settings dialog is expected instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, false);
        home.onRequestPermissionsResult(home.REQUEST_EXTERNAL_STORAGE_CODE, new String[]{permission}, new int[]{-1});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.permission_storage_gallery_settings), shadowOf(settings).getMessage());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The settings button must open this app's details page in system settings, addressed by a
        // package: uri.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + app.getPackageName(), intent.getDataString());
    }
}
