/*
 * Exercises the screens reached from home's buttons: statistics, the customize screens for
 * background and colour, the language settings and the specials screen. Each test starts from a
 * fresh home controller. open taps a button and launches the intent that the tap started. colourOf
 * reads the centre pixel of a named drawable, and tests compare it with what awaitColour returns
 * for an image view, so images are checked by colour rather than by resource id. Native graphics
 * mode is needed for these pixel reads.
 */
package dorsaren.midjete;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dorsaren.midjete.Database.DiaryEntry;
import dorsaren.midjete.Helpers.Constants;
import dorsaren.midjete.Statistics.StatisticsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static dorsaren.midjete.AppRunner.awaitColour;
import static dorsaren.midjete.AppRunner.item;
import static dorsaren.midjete.AppRunner.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabsTest {

    /**
     * Started anew before each test, so no screen carries over between tests.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() {
        AppRunner.waitForTasks();
        home = AppRunner.startHomeController();
    }

    /**
     * Taps a button and opens the screen it started.
     */
    private static Activity open(Activity from, int buttonId) {
        from.findViewById(buttonId).performClick();
        // The started intent is read from the application's shadow and launched through AppRunner;
        // only the activity is kept, not its controller.
        return AppRunner.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).get();
    }

    /**
     * The colour in the middle of a drawable; the placeholders are one solid shape each.
     */
    private static int colourOf(Activity activity, String drawable) {
        // The drawable is found by name, so tests can pass names such as emotion_5 or bg_3 built
        // from the figures they expect.
        int id = activity.getResources().getIdentifier(drawable, "drawable", activity.getPackageName());
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), id);
        // The centre pixel stands for the whole image, since each placeholder is one solid shape.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static DiaryEntry entry(int emotion, int background, int card, int colour) {
        // Title, text and time are the same for every entry; only the figures statistics reads are
        // set per entry.
        DiaryEntry entry = AppRunner.entry("t", "d", 1000);
        entry.emotion = emotion;
        entry.background = background;
        entry.cardBackground = card;
        entry.color = colour;
        return entry;
    }

    @Test
    public void statisticsShowTheFiguresOfTheEntries() {
        DiaryEntry withPhotos = entry(5, 3, 6, Color.RED);
        withPhotos.mainImageUrl = "/photos/a.jpg";
        withPhotos.extraImageUrl = Arrays.asList("/photos/b.jpg", "/photos/c.jpg");
        // Across the six entries, emotion 5 occurs three times, 2 twice and 1 once. Background 3
        // occurs four times, card 6 four times and red three times. So the expected leaders are 5,
        // 2, 1, bg_3, card_6 and red, and the first entry's one main photo plus two extras give 3
        // pictures.
        AppRunner.insert(withPhotos, entry(5, 3, 6, Color.RED), entry(5, 1, 0, Color.BLUE),
                entry(2, 3, 6, Color.RED), entry(2, 0, 6, Color.BLUE), entry(1, 3, 0, Color.GREEN));
        // On home, the comingSoonButton is the one that leads to statistics.
        Activity statistics = open(home.get(), R.id.comingSoonButton);

        assertEquals("6", ((TextView) statistics.findViewById(R.id.numberOfEntriesText)).getText().toString());
        assertEquals("3", ((TextView) statistics.findViewById(R.id.numberOfPicturesText)).getText().toString());
        assertEquals(colourOf(statistics, "emotion_5"), awaitColour((ImageView) statistics.findViewById(R.id.emoOne), colourOf(statistics, "emotion_5")));
        assertEquals(colourOf(statistics, "emotion_2"), awaitColour((ImageView) statistics.findViewById(R.id.emoTwo), colourOf(statistics, "emotion_2")));
        assertEquals(colourOf(statistics, "emotion_1"), awaitColour((ImageView) statistics.findViewById(R.id.emoThree), colourOf(statistics, "emotion_1")));
        assertEquals(colourOf(statistics, "bg_3"), awaitColour((ImageView) statistics.findViewById(R.id.backgroundImage), colourOf(statistics, "bg_3")));
        assertEquals(colourOf(statistics, "card_6"), awaitColour((ImageView) statistics.findViewById(R.id.cardImage), colourOf(statistics, "card_6")));
        // The colour is read from a plain ColorDrawable background, not from an image.
        assertEquals(Color.RED, ((ColorDrawable) statistics.findViewById(R.id.colorImageView).getBackground()).getColor());
    }

    @Test
    public void statisticsWithoutEntriesShowTheErrorUntilEntriesExist() {
        // With no entries stored, opening statistics must show the error toast.
        home.get().findViewById(R.id.comingSoonButton).performClick();
        ActivityController<?> statistics = AppRunner.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(home.get().getString(R.string.errorTryAgainText), ShadowToast.getTextOfLatestToast());
        // The toast count is kept to prove that the refresh after inserting shows no new toast.
        int toasts = ShadowToast.shownToastCount();

        AppRunner.insert(entry(1, 1, 1, Color.RED));
        // Pausing and resuming statistics after the insert must load the new entry, giving a count
        // of 1.
        statistics.pause().resume();
        AppRunner.idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("1", ((TextView) statistics.get().findViewById(R.id.numberOfEntriesText)).getText().toString());
    }

    @Test
    public void appBackgroundChosenInCustomizeIsShownByHome() {
        Activity customize = open(home.get(), R.id.customizeButton);
        Activity backgrounds = open(customize, R.id.appBackgroundButton);
        // Position 2 must become app background 2, both in Constants and in the THEME preferences
        // under app_background; mode 0 is MODE_PRIVATE.
        item(backgrounds, R.id.recycler_view, 2).findViewById(R.id.card_view).performClick();
        assertTrue(backgrounds.isFinishing());
        assertEquals(2, Constants.getInstance().appBackground);
        assertEquals(2, home.get().getSharedPreferences("THEME", 0).getInt("app_background", 0));

        // The background is checked only after home resumes.
        home.pause().resume();
        ImageView background = home.get().findViewById(R.id.background);
        assertEquals(colourOf(customize, "bg_2"), awaitColour(background, colourOf(customize, "bg_2")));
    }

    @Test
    public void appColourReachesTheTextStyleButtons() {
        Activity customize = open(home.get(), R.id.customizeButton);
        Activity colorPicker = open(customize, R.id.appColorButton);
        View slider = colorPicker.findViewById(R.id.v_lightness_slider);
        // With the stub slider, a touch at its full width clamps to lightness 1, which the slider
        // passes on to the field.
        tap(slider, slider.getWidth(), 1);
        View field = colorPicker.findViewById(R.id.color_picker_view);
        // A touch one third across and at the bottom gives hue 360 / 3 = 120 and saturation 1.
        // With lightness 1 that is HSV(120, 1, 1), pure green, which saving must store as
        // buttonsColor.
        tap(field, field.getWidth() / 3f, field.getHeight());
        colorPicker.findViewById(R.id.saveButton).performClick();
        assertEquals(Color.GREEN, Constants.getInstance().buttonsColor);

        // The editor is opened from home's text button after the colour has been saved.
        Activity editor = open(home.get(), R.id.textActionButton);
        editor.findViewById(R.id.textStyleButton).performClick();
        Activity textStyle = AppRunner.start(shadowOf(editor).getNextStartedActivityForResult().intent).get();
        // Both style buttons on the text style screen must take the saved colour as their card
        // background.
        assertEquals(Color.GREEN, ((CardView) textStyle.findViewById(R.id.colorButton)).getCardBackgroundColor().getDefaultColor());
        assertEquals(Color.GREEN, ((CardView) textStyle.findViewById(R.id.fontButton)).getCardBackgroundColor().getDefaultColor());
    }

    @Test
    public void languageSavedInSettingsRestartsHomeInSpanish() {
        Activity settings = open(home.get(), R.id.settingsButton);
        Activity languages = open(settings, R.id.languageButton);
        // Item 1 in the language list is expected to be Spanish, as the restarted home's sort
        // button shows.
        item(languages, R.id.recycler_view, 1).findViewById(R.id.card_view).performClick();
        languages.findViewById(R.id.saveButton).performClick();
        // Saving must finish the old home; the restart intent comes from the languages screen.
        assertTrue(home.get().isFinishing());

        Intent restart = shadowOf(languages).getNextStartedActivity();
        Activity spanishHome = AppRunner.start(restart).get();
        assertEquals("Ordenar entradas", ((TextView) spanishHome.findViewById(R.id.sortButton)).getText().toString());
    }

    @Test
    public void specialsAnimationOpensStatistics() {
        Activity specials = AppRunner.start(new Intent(RuntimeEnvironment.getApplication(), SpecialsActivity.class)).get();
        ImageView comingSoon = specials.findViewById(R.id.coming_soon_image_view);
        // The animation must already be running right after start, without a tap.
        assertTrue(((AnimationDrawable) comingSoon.getBackground()).isRunning());
        comingSoon.performClick();
        assertEquals(StatisticsActivity.class.getName(), shadowOf(specials).getNextStartedActivity().getComponent().getClassName());
    }
}
