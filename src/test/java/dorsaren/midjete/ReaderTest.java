/*
 * Checks the entry reader and its share button. setUp stores two entries: a text-only one at time
 * 1000, and a later one at 2000. The later entry's main photo is a small file on disk, and its
 * single extra path has no file behind it. openCard taps a card in home, checks the MODE extra of
 * the intent home started for a result, and opens the reader with that intent. Each test therefore
 * goes through the real list rather than building the intent itself.
 */
package dorsaren.midjete;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import dorsaren.midjete.Database.DiaryEntry;
import dorsaren.midjete.EntryEditor.EntryReaderActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import static dorsaren.midjete.AppRunner.entry;
import static dorsaren.midjete.AppRunner.item;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    private File photo;

    @Before
    public void setUp() throws IOException {
        AppRunner.waitForTasks();
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        photo = new File(dir, "photo_1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Five arbitrary bytes; the file is only compared byte for byte after sharing, never
            // decoded.
            out.write(new byte[]{1, 2, 3, 4, 5});
        }
        DiaryEntry withPhotos = entry("Beach", "Sunny and windy", 2000);
        withPhotos.mainImageUrl = photo.getAbsolutePath();
        // photo_2.jpg is never written, yet the reader is expected to list it.
        withPhotos.extraImageUrl = Collections.singletonList(new File(dir, "photo_2.jpg").getAbsolutePath());
        // Beach is inserted second but is expected at position 0, above Rain.
        AppRunner.insert(entry("Rain", "Stayed in", 1000), withPhotos);
    }

    private Activity openCard(int position, int expectedMode) {
        MainActivity home = AppRunner.startHome();
        item(home, R.id.recycler_view, position).findViewById(R.id.card_view).performClick();
        // Home starts the reader for a result, so the intent comes from that queue rather than the
        // plain one.
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        // getIntExtra gives 0 when MODE is missing, so for expectedMode 0 a missing extra also
        // passes.
        assertEquals(expectedMode, intent.getIntExtra("MODE", 0));
        return AppRunner.start(intent).get();
    }

    @Test
    public void readerShowsTheTappedEntryAndItsPhotos() {
        Activity reader = openCard(0, 0);
        assertEquals("Beach", ((TextView) reader.findViewById(R.id.titleText)).getText().toString());
        assertEquals("Sunny and windy", ((TextView) reader.findViewById(R.id.descText)).getText().toString());
        // Two items: the main photo and the one extra.
        assertEquals(2, ((RecyclerView) reader.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        Activity textOnly = openCard(1, 1);
        assertEquals("Stayed in", ((TextView) textOnly.findViewById(R.id.descText)).getText().toString());
        // The text-only entry opens with MODE 1 and an empty photo list.
        assertEquals(0, ((RecyclerView) textOnly.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void shareCopiesThePhotoIntoPicturesAndAMissingFileGivesTheError() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        EntryReaderActivity reader = (EntryReaderActivity) openCard(0, 0);
        item(reader, R.id.recycler_view, 0).findViewById(R.id.shareButton).performClick();
        // The copy is expected in the public Pictures folder under the photo's own file name.
        File copy = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photo.getName());
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(reader.getString(R.string.imageSaved, copy.getAbsolutePath()), ShadowToast.getTextOfLatestToast());

        File missing = new File(reader.getFilesDir(), "gone.jpg");
        // copyFile is called directly, with a source that does not exist and the cache folder as
        // target.
        reader.copyFile(missing.getAbsolutePath(), reader.getCacheDir().getAbsolutePath());
        assertEquals(reader.getString(R.string.errorTryAgainText), ShadowToast.getTextOfLatestToast());
        // A failed copy must show the error toast and leave no file behind at the target.
        assertFalse(new File(reader.getCacheDir(), "gone.jpg").exists());
    }
}
