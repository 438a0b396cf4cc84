/*
 * Robolectric tests that drive the entry editor as a user would. Before each test, home starts and
 * the editor is opened through the floating menu. Most tests then make choices in picker screens
 * and save, checking the single stored entry. AppRunner.pick starts the requested picker, runs the
 * action there and hands its result back, so the nested pickers for colour and font inside text
 * style are driven by calling pick inside a pick action. The other tests look straight into the
 * picker grids: lock and present marks, and the slot a native ad takes in the card, background and
 * emotion lists.
 */
package dorsaren.midjete;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import dorsaren.midjete.Adapters.BackgroundsAdapter;
import dorsaren.midjete.Adapters.CardsAdapter;
import dorsaren.midjete.Customization.EmotionsActivity;
import dorsaren.midjete.Database.DiaryEntry;
import dorsaren.midjete.EntryEditor.EntryEditorActivity;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;
import java.util.List;

import static dorsaren.midjete.AppRunner.idle;
import static dorsaren.midjete.AppRunner.item;
import static dorsaren.midjete.AppRunner.pick;
import static dorsaren.midjete.AppRunner.savedEntries;
import static dorsaren.midjete.AppRunner.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {

    /**
     * The controller is kept so a test can pause and resume home after saving.
     */
    private ActivityController<MainActivity> homeController;
    private EntryEditorActivity editor;

    @Before
    public void openEditorFromHome() {
        // The executor override must be in place before home starts, so any task it launches runs
        // to its end on a worker thread.
        AppRunner.waitForTasks();
        homeController = AppRunner.startHomeController();
        MainActivity home = homeController.get();
        // the floating menu starts closed: its Text button takes taps only once New opened it
        tap(home.findViewById(R.id.textActionButton));
        assertNull(shadowOf(home).getNextStartedActivity());
        tap(home.findViewById(R.id.floatingActionButton));
        tap(home.findViewById(R.id.textActionButton));
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The Text button's intent must carry MODE 1; a missing extra would read as 0 and fail.
        assertEquals(1, intent.getIntExtra("MODE", 0));
        editor = (EntryEditorActivity) AppRunner.start(intent).get();
    }

    /**
     * Requires exactly one stored entry, so this helper only fits tests that save once.
     */
    private DiaryEntry save() {
        editor.findViewById(R.id.saveButton).performClick();
        idle();
        assertTrue(editor.isFinishing());
        List<DiaryEntry> entries = savedEntries();
        assertEquals(1, entries.size());
        return entries.get(0);
    }

    @Test
    public void savedTextEntryAppearsOnHome() {
        ((EditText) editor.findViewById(R.id.titleText)).setText("Rain");
        ((EditText) editor.findViewById(R.id.descText)).setText("Stayed in and read");
        DiaryEntry entry = save();
        assertEquals("Rain", entry.getTitle());
        // A text-only entry has no main photo, so its image URL stays null.
        assertEquals(null, entry.getMainImageUrl());

        // Home is paused and resumed, as when coming back from the editor, and idled before its
        // list is read.
        homeController.pause().resume();
        idle();
        List<String> shown = AppRunner.shownEntries(homeController.get());
        assertEquals(1, shown.size());
        // Only the end is checked, because the card starts with the date the test runs on.
        assertTrue(shown.get(0).endsWith(" Stayed in and read"));
    }

    @Test
    public void emotionCardBackgroundAndSentenceLandInTheEntry() {
        ((EditText) editor.findViewById(R.id.descText)).setText("Hello.");
        // Positions 2, 1, 3 and 0 in the emotion, card, background and sentence grids come back
        // below as the saved indexes 2, 1, 3 and the text of sentence 0.
        pick(editor, R.id.emotionButton, picker -> item(picker, R.id.emotions_recyclerView, 2).findViewById(R.id.card_view).performClick());
        pick(editor, R.id.cardButton, picker -> item(picker, R.id.recycler_view, 1).findViewById(R.id.card_view).performClick());
        pick(editor, R.id.backgroundButton, picker -> item(picker, R.id.recycler_view, 3).findViewById(R.id.card_view).performClick());
        pick(editor, R.id.readySentenceButton, picker -> item(picker, R.id.predefined_recyclerView, 0).findViewById(R.id.card_view).performClick());
        // backing out of a picker, by its button or the system back key, keeps the choice made before
        pick(editor, R.id.emotionButton, picker -> picker.findViewById(R.id.backButton).performClick());
        pick(editor, R.id.emotionButton, Activity::onBackPressed);
        pick(editor, R.id.cardButton, Activity::onBackPressed);

        DiaryEntry entry = save();
        assertEquals(2, entry.getEmotion());
        assertEquals(1, entry.getCardBackground());
        assertEquals(3, entry.getBackground());
        // A picked sentence is appended to the existing description after one space.
        assertEquals("Hello. " + editor.getResources().getStringArray(R.array.predefinedSentences)[0], entry.getDescription());
    }

    @Test
    public void textStyleSetsColourSizeAndFont() {
        pick(editor, R.id.textStyleButton, textStyle -> {
            TextView preview = textStyle.findViewById(R.id.textPreview);
            // The preview starts at 18 sp, which is its pixel size divided by scaledDensity.
            assertEquals(18f, preview.getTextSize() / textStyle.getResources().getDisplayMetrics().scaledDensity, 0.01f);
            ((SeekBar) textStyle.findViewById(R.id.seekBarTextSize)).setProgress(50);
            // In this nested pick, the colour picker returns its result to the text style screen,
            // not to the editor.
            pick(textStyle, R.id.colorButton, colorPicker -> {
                View slider = colorPicker.findViewById(R.id.v_lightness_slider);
                // This tap at the slider's right end and the next one at the field's bottom-left
                // corner must produce the Color.RED asserted below.
                tap(slider, slider.getWidth(), 1);
                View field = colorPicker.findViewById(R.id.color_picker_view);
                tap(field, 0, field.getHeight());
                colorPicker.findViewById(R.id.saveButton).performClick();
            });
            pick(textStyle, R.id.fontButton, fontPicker -> item(fontPicker, R.id.recycler_view, 2).findViewById(R.id.card_view).performClick());
            textStyle.findViewById(R.id.saveButton).performClick();
        });

        DiaryEntry entry = save();
        assertEquals(Color.RED, entry.getColor());
        // Seek bar progress 50 must give 27 sp, which is 9 above the starting 18.
        assertEquals(27f, entry.getTextSize(), 0.01f);
        // Font grid position 2 is saved as font 3, one above its position.
        assertEquals(3, entry.getFont());
        // The chosen colour is applied to the editor's text field as well as stored.
        assertEquals(Color.RED, ((TextView) editor.findViewById(R.id.descText)).getCurrentTextColor());
    }

    @Test
    public void backFromTheFontPickerKeepsTheFont() {
        pick(editor, R.id.textStyleButton, textStyle -> {
            // Position 1 is picked first, which saves as font 2; the second font pick is left by
            // its back button.
            pick(textStyle, R.id.fontButton, fontPicker -> item(fontPicker, R.id.recycler_view, 1).findViewById(R.id.card_view).performClick());
            pick(textStyle, R.id.fontButton, fontPicker -> fontPicker.findViewById(R.id.backButton).performClick());
            textStyle.findViewById(R.id.saveButton).performClick();
        });
        // Backing out of the second font pick must leave font 2 from the first pick.
        assertEquals(2, save().getFont());
    }

    @Test
    public void lockedItemCannotBeChosenAndGrantedOneLosesItsPresentMark() {
        SharedPreferences lock = editor.getSharedPreferences("LOCK", 0);
        for (String kind : new String[]{"emotion_", "bg_", "card_"}) {
            // With true as the default, each kind's index 3 must have been stored false, while
            // index 4 reads true.
            assertFalse(lock.getBoolean(kind + 3, true));
            assertTrue(lock.getBoolean(kind + 4, true));
        }
        editor.findViewById(R.id.emotionButton).performClick();
        Activity picker = AppRunner.start(shadowOf(editor).getNextStartedActivityForResult().intent).get();

        View locked = item(picker, R.id.emotions_recyclerView, 5);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.lock_image).getVisibility());
        // Clicking a locked item must not finish the picker, so nothing is chosen.
        locked.findViewById(R.id.card_view).performClick();
        assertFalse(picker.isFinishing());

        View granted = item(picker, R.id.emotions_recyclerView, 1);
        assertEquals(View.VISIBLE, granted.findViewById(R.id.present_image).getVisibility());
        // Choosing a granted item clears its present mark on screen and in LOCK under
        // emotion_1_present, and returns result code 1.
        granted.findViewById(R.id.card_view).performClick();
        assertEquals(View.INVISIBLE, granted.findViewById(R.id.present_image).getVisibility());
        assertFalse(lock.getBoolean("emotion_1_present", true));
        assertEquals(1, shadowOf(picker).getResultCode());
    }

    /** The body is an optional asset of a native ad. */
    private static final UnifiedNativeAd AD_WITHOUT_BODY = new UnifiedNativeAd() {
        public CharSequence getHeadline() { return "Headline"; }
        // The null body tests how the adapters handle a missing optional asset.
        public CharSequence getBody() { return null; }
        public CharSequence getCallToAction() { return "Open"; }
        public List<NativeAd.Image> getImages() { return Collections.emptyList(); }
    };

    /**
     * The ad is put straight into each adapter's nativeAd field, with no network involved. One
     * loop covers both pickers because they share the recycler_view id.
     */
    @Test
    public void nativeAdWithoutBodyTakesItsSlotInTheCardAndBackgroundGrids() {
        for (int button : new int[]{R.id.cardButton, R.id.backgroundButton}) {
            editor.findViewById(button).performClick();
            Activity picker = AppRunner.start(shadowOf(editor).getNextStartedActivityForResult().intent).get();
            RecyclerView list = picker.findViewById(R.id.recycler_view);
            int slot;
            // The adapter type tells which of the two pickers was opened.
            if (list.getAdapter() instanceof CardsAdapter) {
                CardsAdapter cards = (CardsAdapter) list.getAdapter();
                cards.nativeAd = AD_WITHOUT_BODY;
                slot = cards.NATIVE_POSITION;
            } else {
                BackgroundsAdapter backgrounds = (BackgroundsAdapter) list.getAdapter();
                backgrounds.nativeAd = AD_WITHOUT_BODY;
                slot = backgrounds.NATIVE_POSITION;
            }
            // Rebinding makes the ad slot be laid out again with the new ad.
            list.getAdapter().notifyDataSetChanged();
            assertEquals("Headline", ((TextView) item(picker, R.id.recycler_view, slot).findViewById(R.id.contentad_headline)).getText());
        }
    }

    @Test
    public void nativeAdTakesItsSlotInTheEmotionsGrid() {
        editor.findViewById(R.id.emotionButton).performClick();
        EmotionsActivity picker = (EmotionsActivity) AppRunner.start(shadowOf(editor).getNextStartedActivityForResult().intent).get();
        // The ad is passed straight to the emotions screen's load callback.
        picker.onNativeLoaded(AD_WITHOUT_BODY);
        String[] names = picker.getResources().getStringArray(R.array.emotionNames);
        assertEquals("Headline", ((TextView) item(picker, R.id.emotions_recyclerView, 2).findViewById(R.id.contentad_headline)).getText());
        // A null body shows as empty text.
        assertEquals("", ((TextView) item(picker, R.id.emotions_recyclerView, 2).findViewById(R.id.contentad_body)).getText().toString());
        // The ad at position 2 shifts the emotions after it: position 1 shows name 1, but position
        // 3 shows name 2.
        assertEquals(names[1], ((TextView) item(picker, R.id.emotions_recyclerView, 1).findViewById(R.id.emotionName)).getText());
        assertEquals(names[2], ((TextView) item(picker, R.id.emotions_recyclerView, 3).findViewById(R.id.emotionName)).getText());
        // The banner holder must be gone on this screen too.
        assertEquals(View.GONE, picker.findViewById(R.id.BannerHolder).getVisibility());
    }
}
