/*
 * Robolectric tests of the home list and its top bar. Before each test, three entries on
 * consecutive days are stored out of order before home starts, and the cards are read through
 * AppRunner.shownEntries as a date plus optional text. Several tests start home a second time to
 * check that a setting, such as sort order or hidden text, outlives the activity. Others drive
 * search, the promotion dialog with its installed-app check, and the path from the Settings tab to
 * the language screen.
 */
package dorsaren.midjete;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import static dorsaren.midjete.AppRunner.entry;
import static dorsaren.midjete.AppRunner.idle;
import static dorsaren.midjete.AppRunner.insert;
import static dorsaren.midjete.AppRunner.shownEntries;
import static dorsaren.midjete.AppRunner.startHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Milliseconds in a day, so JAN_10 plus DAY and plus 2 * DAY fall on the next two days.
     */
    private static final long DAY = 24L * 3600 * 1000;
    // 10/01/2025 at noon, so the day is the same in every time zone
    private static final long JAN_10 = 1736510400000L;

    @Before
    public void setUp() {
        AppRunner.waitForTasks();
        // The entries are inserted as first, third and second day, so a sorted result cannot come
        // from insertion order.
        insert(entry("Tea", "with Ana", JAN_10),
                entry("Walk", "by the river", JAN_10 + 2 * DAY),
                entry("Work", "long day", JAN_10 + DAY));
    }

    @Test
    public void homeListsEntriesNewestFirstWithDateAndText() {
        // Newest first, so the third day's entry leads.
        assertEquals(Arrays.asList("12/01/2025 by the river", "11/01/2025 long day", "10/01/2025 with Ana"),
                shownEntries(startHome()));
    }

    @Test
    public void ascendingSortReversesTheListAndIsKept() {
        MainActivity home = startHome();
        home.findViewById(R.id.sortButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Dialog item 1 is the ascending choice, which takes effect only through the positive
        // button.
        dialog.getListView().setItemChecked(1, true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("10/01/2025 with Ana", "11/01/2025 long day", "12/01/2025 by the river"),
                shownEntries(home));

        // A fresh home also opens ascending, so the order was saved rather than held in the
        // activity.
        assertEquals("10/01/2025 with Ana", shownEntries(startHome()).get(0));
    }

    @Test
    public void textButtonHidesTheTextAndIsKept() {
        MainActivity home = startHome();
        // each word of the top bar fits inside its button's shape
        for (int id : new int[]{R.id.searchButton, R.id.textButton, R.id.noteIcon}) {
            View shape = home.findViewById(id);
            // Child 1 of each button's parent is taken to be its label.
            View word = ((ViewGroup) shape.getParent()).getChildAt(1);
            assertTrue(word.getWidth() <= shape.getWidth() && word.getHeight() <= shape.getHeight());
        }
        // Hiding text leaves only the date on each card.
        home.findViewById(R.id.textButton).performClick();
        assertEquals("12/01/2025", shownEntries(home).get(0));

        assertEquals("12/01/2025", shownEntries(startHome()).get(0));
        // The toggle is saved: a new home still hides text, and tapping on yet another instance
        // shows it again.
        startHome().findViewById(R.id.textButton).performClick();
        assertEquals("12/01/2025 by the river", shownEntries(startHome()).get(0));
    }

    @Test
    public void searchFindsTitleAndTextWordsAndClosingShowsAll() {
        MainActivity home = startHome();
        home.findViewById(R.id.searchButton).performClick();
        RelativeLayout holder = home.findViewById(R.id.searchView);
        // The search view is the holder's first child.
        SearchView searchView = (SearchView) holder.getChildAt(0);

        // Search covers titles as well as text: "Tea" appears only in a title, and "river" only in
        // a description.
        searchView.setQuery("Tea", true);
        idle();
        assertEquals(Collections.singletonList("10/01/2025 with Ana"), shownEntries(home));
        searchView.setQuery("river", true);
        idle();
        assertEquals(Collections.singletonList("12/01/2025 by the river"), shownEntries(home));
        // A query with no match empties the list.
        searchView.setQuery("holiday", true);
        idle();
        assertTrue(shownEntries(home).isEmpty());

        // The close button restores all three entries and hides the search holder.
        searchView.findViewById(android.support.v7.appcompat.R.id.search_close_btn).performClick();
        idle();
        assertEquals(3, shownEntries(home).size());
        assertEquals(View.GONE, holder.getVisibility());
    }

    @Test
    public void promotionShowsOnceByItselfAndOpensTheStoreLink() {
        MainActivity home = startHome();
        // Starting home shows one dialog on its own.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        home.findViewById(R.id.noteIcon).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.installButton3).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The install button opens the third promoted app's link with ACTION_VIEW.
        assertEquals(home.getString(R.string.promoAppLink_3), store.getDataString());
        dialog.findViewById(R.id.cancelButton).performClick();
        assertTrue(!dialog.isShowing());

        startHome();
        // The second start must leave the shown-dialog count at two, so the promotion does not
        // open on its own again.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void promotionIconHidesOnlyWhenAllThreeAppsAreInstalled() {
        install(R.string.promoAppId_1);
        install(R.string.promoAppId_2);
        // With two of the three apps installed, the icon stays visible; the third hides it as
        // INVISIBLE, which keeps its space.
        assertEquals(View.VISIBLE, startHome().findViewById(R.id.noteIcon).getVisibility());
        install(R.string.promoAppId_3);
        assertEquals(View.INVISIBLE, startHome().findViewById(R.id.noteIcon).getVisibility());
    }

    private static void install(int appId) {
        // A package registered under the promoted id counts as that app being installed.
        PackageInfo info = new PackageInfo();
        info.packageName = RuntimeEnvironment.getApplication().getString(appId);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void backFinishesHome() {
        MainActivity home = startHome();
        // Unlike the other tabs, home finishes on back instead of reopening home.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void bannerHolderIsHiddenWhenTheAdNetworkHasNoAd() {
        startHome().findViewById(R.id.settingsButton).performClick();
        // Settings tab, then its language screen
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AppRunner.start(settings).get().findViewById(R.id.languageButton).performClick();
        Intent languages = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        View banner = AppRunner.start(languages).get().findViewById(R.id.BannerHolder);
        // No ad is served in tests, so the language screen hides its banner holder.
        assertEquals(View.GONE, banner.getVisibility());
    }
}
