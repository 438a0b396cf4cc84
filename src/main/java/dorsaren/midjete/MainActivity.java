/*
 * Runs a home screen that lists DiaryEntry records from the database in a RecyclerView, sorted by
 * date in the order saved in preferences, with a text search, an expandable floating button and a
 * bottom bar. onCreate inflates the layout, loads the chosen background and sets up the ad manager
 * and the button listeners. It then calls initHomeFragment, which restores the saved settings,
 * builds the list, the sort dialog and the search view, and starts the first load. GetData and
 * SearchByNameOrDescription fill the shared mDataset field off the main thread and pass it to the
 * adapter. The static CHANGED_ENTRY flag and the Constants singleton, which holds the background
 * number, the entry uids and this activity, link the screen to other classes. onResume refreshes
 * the promotion state and reloads the list or the background when they have changed, and a back
 * press may wait for an exit ad to close before finishing.
 */
package dorsaren.midjete;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import dorsaren.midjete.Adapters.EntryAdapter;
import dorsaren.midjete.Ads.WebelinxAdManager;
import dorsaren.midjete.Database.DiaryEntry;
import dorsaren.midjete.EntryEditor.EntryEditorActivity;
import dorsaren.midjete.EntryEditor.PhotoPickerActivity;
import dorsaren.midjete.GlidePackage.GlideApp;
import dorsaren.midjete.Helpers.Constants;
import dorsaren.midjete.Helpers.LocaleHelper;
import dorsaren.midjete.Statistics.StatisticsActivity;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements AdManagerListener so the ad manager can call back into this screen. Of those
 * callbacks only onInterstitialClose does anything: it finishes the screen once the exit ad
 * closes.
 */
public class MainActivity extends AppCompatActivity implements WebelinxAdManager.AdManagerListener
{
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    static public int NEW_ENTRY_CODE = 2901;
    static public int THEME_CODE = 1992;
    //Checking if current config needs to be updated
    static public Boolean CHANGED_ENTRY = false;
    /**
     * Replaced as a whole, never edited in place. GetData or SearchByNameOrDescription assign it
     * on a worker thread, and their onPostExecute passes it to mAdapter.updateList. It is still
     * null when the adapter is first built, unless an earlier load has already finished.
     */
    protected List<DiaryEntry> mDataset;
    private EntryAdapter mAdapter;
    //Date picker stuff
    List<String> years;
    List<String> months;

    //Floating action buttons
    private ConstraintLayout floatingActionButton, cameraActionButton, textActionButton;
    /**
     * Loaded once in onCreate. fab_open and fab_close animate the two child buttons,
     * rotate_forward and rotate_backward turn the main button, and fab_show and fab_hide slide the
     * main button in or out while the list scrolls.
     */
    private Animation fab_open, fab_close, rotate_forward, rotate_backward, fab_show, fab_hide;

    //Updating locale
    private String currentLanguage;
    /**
     * Request code for the storage permission request and for the app-settings screen;
     * onRequestPermissionsResult acts only on results carrying this code.
     */
    public final int REQUEST_EXTERNAL_STORAGE_CODE = 2992;
    /**
     * Stored in the private "SORT" preferences under the R.string.TextOn key, with true as the
     * default. The icon's click listener flips it and then redraws the list.
     */
    boolean textOn;
    ImageView textOnImage;
    /**
     * True while the main floating button is showing. controlFAB flips it so that hiding or
     * showing runs once per change of scroll direction.
     */
    private boolean fab_shown = true;
    /**
     * True while the camera and text buttons are expanded; animateFAB is the only code that flips
     * it.
     */
    private boolean fab_opened = false;
    View homeIndicator;
    View customizeIndicator;
    View settingsIndicator;
    View specialsIndicator;
    private int currentFragmentId = 0;
    /**
     * Background number last loaded into the background view. onResume compares it with Constants
     * and reloads the image only when they differ.
     */
    private int currentBackground;
    /**
     * 0 selects getByDateDesc and any other value getByDateAsc; it is also the preselected row of
     * the sort dialog.
     */
    int sort = 0;

    //Promotion
    ImageView promoIcon;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // If inflating the layout throws, even OutOfMemoryError, the user sees an error toast and
        // the activity finishes. The return stops the remaining setup from looking up views that
        // do not exist.
        try
        {
            setContentView(R.layout.activity_home);
        }
        catch (Exception | OutOfMemoryError exception)
        {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        currentBackground = Constants.getInstance().appBackground;
        ImageView imageView = findViewById(R.id.background);
        // Builds a drawable name from the stored number, so appBackground 3 looks up "bg_3".
        // getIdentifier returns 0 when no such drawable exists, and the Glide call sits in a try
        // block that only logs failures.
        int res = getResources().getIdentifier("bg_" + String.valueOf(currentBackground), "drawable", getPackageName());
        if (imageView != null)
        {
            try
            {
                GlideApp.with(MainActivity.this).load(res).into(imageView);
            }
            catch (Exception | OutOfMemoryError exception)
            {
                Log.v("TAG", "OOM happened");
            }
        }
        //Building unity ad
        new WebelinxAdManager(this, false);
        // The instance created on the line above is not kept in a field; the manager is always
        // reached through getInstance, with a null check, before this activity is registered as
        // its listener.
        if(WebelinxAdManager.getInstance() != null)
        {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            WebelinxAdManager.getInstance().loadUnityExitAd(this);
        }

        Constants.getInstance().setMainActivity(this);

        currentFragmentId = R.id.homeButton;
        homeIndicator = findViewById(R.id.homeButtonHolder);
        customizeIndicator = findViewById(R.id.customizeHolder);
        specialsIndicator = findViewById(R.id.comingSoonHolder);
        settingsIndicator = findViewById(R.id.settingsButtonHolder);

        fab_show = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_show);
        fab_hide = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_hide);
        fab_open = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        fab_close = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        rotate_forward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_forward);
        rotate_backward = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.rotate_backward);

        floatingActionButton = findViewById(R.id.floatingActionButton);
        floatingActionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                animateFAB();
            }
        });
        cameraActionButton = findViewById(R.id.cameraActionButton);
        cameraActionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The photo picker needs storage write access. Without it, the request goes out
                // and onRequestPermissionsResult opens the picker after a grant.
                if (ContextCompat.checkSelfPermission(MainActivity.this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                {
                    ActivityCompat.requestPermissions(MainActivity.this,
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                }
                else
                {
                    // Constants.IMAGE_MODE is set to the new_main string before the picker starts;
                    // the permission-grant path repeats these same three steps.
                    Constants.IMAGE_MODE = getString(R.string.new_main);
                    startActivity(new Intent(MainActivity.this, PhotoPickerActivity.class));
                    // Toggles the floating menu after starting the next screen, which closes it
                    // when it was open.
                    animateFAB();
                }
            }
        });
        textActionButton = findViewById(R.id.textActionButton);
        textActionButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent new_diary = new Intent(MainActivity.this, EntryEditorActivity.class);
                // Passes MODE 1 to the editor; the editor reads this value.
                new_diary.putExtra("MODE", 1);
                startActivity(new_diary);
                animateFAB();
            }
        });
        findViewById(R.id.homeButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Analytics events are logged only when the hasFlurry string resource equals
                // "yes", ignoring case. Every FlurryAgent call in this class uses the same check.
                if(getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                {
                    FlurryAgent.logEvent("App_home");
                }
            }
        });
        findViewById(R.id.customizeButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                {
                    FlurryAgent.logEvent("App_customize");
                }
                Intent customize = new Intent(MainActivity.this, CustomizeActivity.class);
                // FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of the target
                // activity to the front instead of stacking a new one. The statistics and settings
                // buttons do the same.
                customize.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(customize);
            }
        });
        findViewById(R.id.comingSoonButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                {
                    FlurryAgent.logEvent("App_stats");
                }
                Intent statistics = new Intent(MainActivity.this, StatisticsActivity.class);
                statistics.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(statistics);
            }
        });

        findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                {
                    FlurryAgent.logEvent("App_settings");
                }
                Intent userSettings = new Intent(MainActivity.this, SettingsActivity.class);
                userSettings.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(userSettings);
            }
        });

        promoIcon = findViewById(R.id.noteIcon);
        promoIcon.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showPromotion();
            }
        });
        // Only the home indicator is highlighted here; the other indicator views are looked up but
        // left unchanged in this class.
        homeIndicator.setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.bottomBarHighlighted, null));
        // Must run after setContentView because it looks up the list, search and sort views by id.
        initHomeFragment();
    }

    /**
     * Starts a GetData load only when the database is available; otherwise the adapter keeps
     * whatever list it already has.
     */
    public void initDataset()
    {
        if(DiaryApplication.db != null)
        {
            new GetData().execute("");
        }
    }

    public void initHomeFragment()
    {
        // The private "SORT" preferences file holds both the sort index and the text
        // toggle. Sort 0 means date descending and any other value ascending, matching the order
        // of the dialog choices.
        SharedPreferences sort_order = getSharedPreferences("SORT", MODE_PRIVATE);
        // Falls back to 0, date descending, when no sort has been saved yet.
        sort = sort_order.getInt(getString(R.string.Sort), 0);
        textOn = sort_order.getBoolean(getString(R.string.TextOn), true);

        // The load starts before mAdapter exists, but GetData.onPostExecute runs on the main
        // thread. So it cannot run until this method has returned and the adapter has been
        // assigned.
        initDataset();

        //Date Picker implementation
        years = new ArrayList<>();
        // Fills years with the strings "1990" (i = 0) through "2049" (i = 59), sixty entries in
        // all.
        for (int i = 0; i < 60; i++)
        {
            years.add(String.valueOf(i + 1990));
        }
        months = new ArrayList<>();
        // Fills months with "1" through "12", without leading zeros.
        for (int i = 1; i <= 12; i++)
        {
            months.add(String.valueOf(i));
        }

        textOnImage = findViewById(R.id.textButton);
        // An OutOfMemoryError while loading the icon is ignored, and the image view keeps whatever
        // it showed before.
        try
        {
            if (textOn)
            {
                GlideApp.with(this)
                        .load(R.drawable.letter_a_checked)
                        .into(textOnImage);
            }
            else
            {
                GlideApp.with(this)
                        .load(R.drawable.letter_a_unchecked)
                        .into(textOnImage);
            }
        }
        catch (OutOfMemoryError exception)
        {
        }

        textOnImage.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                textOn = !textOn;

                //Storing text visibility in shared preferences
                SharedPreferences sort_order = getSharedPreferences("SORT", MODE_PRIVATE);
                SharedPreferences.Editor editor = sort_order.edit();
                editor.putBoolean(getString(R.string.TextOn), textOn);
                // apply writes the preference in the background, so the new value is already in
                // memory when the list redraws below.
                editor.apply();
                try
                {
                    if (textOn)
                    {
                        GlideApp.with(MainActivity.this)
                                .load(R.drawable.letter_a_checked)
                                .into(textOnImage);
                    }
                    else
                    {
                        GlideApp.with(MainActivity.this)
                                .load(R.drawable.letter_a_unchecked)
                                .into(textOnImage);
                    }
                }
                catch (OutOfMemoryError exception)
                {
                }
                // Rebinds every row so the new textOn value shows. mAdapter is set further down in
                // this same method, before any click can arrive.
                mAdapter.notifyDataSetChanged();
            }
        });

        //Building Recycler View
        mRecyclerView = findViewById(R.id.recycler_view);
        // setHasFixedSize tells the RecyclerView that changes to its contents do not change its
        // own size, so a data change does not force a layout of the whole view.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // specify an adapter
        mAdapter = new EntryAdapter(this, mDataset);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.scrollToPosition(0);
        //Building the sort button
        findViewById(R.id.sortButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
                dialogBuilder.setTitle(R.string.sortText);
                final String[] sort_alternatives =
                        {
                                getString(R.string.dateDescending),
                                getString(R.string.dateAscending)

                        };
                // The null listener means picking a row changes nothing yet. The choice is read
                // only when OK is pressed, through getCheckedItemPosition.
                dialogBuilder.setSingleChoiceItems(sort_alternatives, sort, null);
                dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        AlertDialog alertDialog = (AlertDialog) dialog;
                        // The checked position indexes sort_alternatives, so picking dateAscending
                        // gives 1 and the reload below uses getByDateAsc.
                        int selectedPosition = alertDialog.getListView().getCheckedItemPosition();
                        if (sort != selectedPosition)
                        {
                            sort = selectedPosition;
                        }
                        // Reloads even when the same option was picked, which also replaces any
                        // search results with the full sorted list.
                        if(DiaryApplication.db != null)
                        {
                            new GetData().execute("");
                        }
                        //Storing new sort type in shared preferences
                        SharedPreferences sort_order = getSharedPreferences("SORT", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sort_order.edit();
                        // Saves the sort index under the R.string.Sort key, which initHomeFragment
                        // reads on the next start.
                        editor.putInt(getString(R.string.Sort), sort);
                        editor.apply();
                    }
                });

                AlertDialog sortDialog = dialogBuilder.create();
                sortDialog.show();
            }
        });
        findViewById(R.id.filterButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

            }
        });

        //Building search view
        searchViewHolder = findViewById(R.id.searchView);
        searchButton = findViewById(R.id.searchButton);
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                searchViewHolder.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
                // setIconified(false) opens the search field straight away, so one tap on the
                // search button is enough to start typing.
                mSearchView.setIconified(false);
            }
        });
        // The search button's listener above uses this field, which is safe because no click can
        // arrive before this method returns.
        mSearchView = new SearchView(this);
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener()
        {
            @Override
            public boolean onClose()
            {
                Log.v("SEARCH", "CLOSE");
                return false;
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                Log.v("SEARCH", "SEARCH");
                if(DiaryApplication.db != null)
                {
                    // Surrounds the query with percent signs before passing it to findByTitleDesc.
                    // In a LIKE pattern these match any text before and after the query, so "tea"
                    // would match "afternoon tea break".
                    new SearchByNameOrDescription().execute("%" + query + "%");
                }
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                Log.v("SEARCH", newText);
                return false;
            }
        });
        // Looks up the SearchView's built-in close button by its appcompat id so that pressing it
        // also hides the search bar and restores the full list.
        ImageView closeButton = mSearchView.findViewById(android.support.v7.appcompat.R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                searchViewHolder.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                // Clears the query without submitting it, reloads the full sorted list and
                // collapses the search view, undoing what the search button did.
                mSearchView.setQuery("", false);
                if(DiaryApplication.db != null)
                {
                    new GetData().execute("");
                }
                mSearchView.onActionViewCollapsed();
            }
        });

        searchViewHolder.addView(mSearchView);
    }


    /**
     * Replaces mDataset with the entries matching the pattern. Unlike GetData it catches no
     * exceptions and leaves Constants.uids as built by the last full load.
     */
    private class SearchByNameOrDescription extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            mDataset = DiaryApplication.db.diaryEntryDao().findByTitleDesc(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            MainActivity.this.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mAdapter != null)
                    {
                        mAdapter.updateList(mDataset);
                    }
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Reads the language code from the "Locale" preferences, defaulting to "en", and wraps the
        // base context with it before super. Resources this activity loads then use that language,
        // since this runs before onCreate.
        SharedPreferences preferences = newBase.getSharedPreferences("Locale", MODE_PRIVATE);
        String langCode = preferences.getString("Language", "en");
        currentLanguage = langCode;
        super.attachBaseContext(LocaleHelper.wrap(newBase, langCode));
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // inApp is a static flag on the ad manager; onResume sets it back to true.
        WebelinxAdManager.inApp = false;
    }

    private boolean isPackageInstalled(String packagename, PackageManager packageManager)
    {
        try
        {
            // getPackageInfo throws NameNotFoundException when no package has that name, which is
            // how an absent app is detected.
            packageManager.getPackageInfo(packagename, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every resume, so the promotion icon reflects apps installed while this screen
        // was in the background.
        checkPromoData();
        WebelinxAdManager.inApp = true;
        if (WebelinxAdManager.getInstance() != null)
        {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        if (CHANGED_ENTRY)
        {
            // Runs GetData with no arguments, which is fine because doInBackground never reads its
            // params.
            new GetData().execute();
            CHANGED_ENTRY = false;
        }
        // Reloads the background only when Constants holds a different number from the one last
        // shown, for example after a change made on the customize screen.
        if (currentBackground != Constants.getInstance().appBackground)
        {
            currentBackground = Constants.getInstance().appBackground;
            ImageView imageView = findViewById(R.id.background);
            int res = getResources().getIdentifier("bg_" + String.valueOf(currentBackground), "drawable", getPackageName());
            if (imageView != null)
            {
                try
                {
                    GlideApp.with(MainActivity.this).load(res).into(imageView);
                }
                catch (Exception | OutOfMemoryError exception)
                {
                    Log.v("TAG", "OOM happened");
                }
            }

        }
    }

    private void checkPromoData()
    {
        //Make the magic for promoting only if the user has not installed other apps
        SharedPreferences promoPreferences = getSharedPreferences("PROMO", MODE_PRIVATE);
        // The "PROMO" preferences are tested with contains, so a key counts as soon as it is
        // written; only true is ever stored, and nothing here removes the keys.
        boolean alarmShown = promoPreferences.contains("PROMO_ALARM");
        boolean isInstalledFirst = promoPreferences.contains("FIRST_INSTALLED");
        boolean isInstalledSecond = promoPreferences.contains("SECOND_INSTALLED");
        boolean isInstalledThird = promoPreferences.contains("THIRD_INSTALLED");
        SharedPreferences.Editor editor = promoPreferences.edit();
        // When all three promoted apps are recorded as installed, or cross-promotion is switched
        // off in resources, the icon is removed with GONE and the package manager is not queried.
        if ((isInstalledFirst && isInstalledSecond && isInstalledThird) || !getString(R.string.cross_promotion).equalsIgnoreCase("yes"))
        {
            if(promoIcon != null)
            {
                promoIcon.setVisibility(View.GONE);
            }
        }
        else
        {
            // Checks each promoted package and records any that are present. A package found once
            // stays recorded even if it is removed later.
            PackageManager packageManager = getPackageManager();
            if (isPackageInstalled(getString(R.string.promoAppId_1), packageManager))
            {
                isInstalledFirst = true;
                editor.putBoolean("FIRST_INSTALLED", true);
            }
            if (isPackageInstalled(getString(R.string.promoAppId_2), packageManager))
            {
                isInstalledSecond = true;
                editor.putBoolean("SECOND_INSTALLED", true);
            }
            if (isPackageInstalled(getString(R.string.promoAppId_3), packageManager))
            {
                isInstalledThird = true;
                editor.putBoolean("THIRD_INSTALLED", true);
            }
            // INVISIBLE hides the icon but keeps its space in the layout, unlike the GONE used
            // above.
            if (isInstalledFirst && isInstalledSecond && isInstalledThird && promoIcon != null)
            {
                promoIcon.setVisibility(View.INVISIBLE);
            }
            else if (!alarmShown)
            {
                // Shows the dialog only once per install. For example, on the first resume with
                // none of the apps present, the dialog opens and PROMO_ALARM is saved, and later
                // resumes keep only the icon.
                showPromotion();
                editor.putBoolean("PROMO_ALARM", true);
            }
            editor.apply();
        }
    }

    ImageView searchButton;
    RelativeLayout searchViewHolder;
    SearchView mSearchView;

    /**
     * Loads every entry in the order given by sort. The result tells onPostExecute whether to
     * update the list or show an error toast.
     */
    private class GetData extends AsyncTask<String, Void, Boolean>
    {


        @Override
        protected Boolean doInBackground(String... params)
        {
            try
            {
                if(sort == 0)
                {
                    mDataset = DiaryApplication.db.diaryEntryDao().getByDateDesc();
                }
                else
                {
                    mDataset = DiaryApplication.db.diaryEntryDao().getByDateAsc();
                }
                return true;
            }
            catch (Exception e)
            {

            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            if(result)
            {
                // Rebuilds the shared uid list in the same order as the loaded entries, clearing
                // it first so uids from an earlier load never remain.
                Constants.getInstance().uids.clear();
                for(DiaryEntry entry: mDataset)
                {
                    Constants.getInstance().uids.add(entry.getUid());
                }
                MainActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if(mAdapter != null)
                        {
                            mAdapter.updateList(mDataset);
                        }
                    }
                });
            }
            else
            {
                Toast.makeText(MainActivity.this, getResources().getString(R.string.errorTryAgainText), Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Builds a dialog with three promoted apps. Each app has an image and an install button that
     * open its promoAppLink string with ACTION_VIEW. The images are wired only when found in the
     * layout, but the install and cancel buttons are used without a null check.
     */
    public void showPromotion() throws ActivityNotFoundException
    {
        if(getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
        {
            FlurryAgent.logEvent("App_Promotion");
        }
        final Dialog dialog = new Dialog(MainActivity.this, R.style.CustomDialogTheme);
        dialog.setContentView(R.layout.promotion_dialog);

        ImageView allInOneImage = dialog.findViewById(R.id.dialogImage);
        ImageView timeAtHomeAswellImage = dialog.findViewById(R.id.dialogImage2);
        ImageView stickyNoteImage = dialog.findViewById(R.id.dialogImage3);


        if (allInOneImage != null)
        {
            try
            {
                allInOneImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.promoAppLink_1)));
                        startActivity(i);
                    }
                });
                // thumbnail(0.8f) makes Glide first load the same image at 80 percent size and
                // show it until the full image is ready.
                GlideApp.with(this)
                        .load(R.drawable.promotion_sequin_wallpaper)
                        .thumbnail(0.8f)
                        .into(allInOneImage);
            }
            catch (Exception | OutOfMemoryError exception)
            {
                Log.v("TAG", "OOM happened");
            }
        }
        dialog.findViewById(R.id.installButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.promoAppLink_1)));
                startActivity(i);
            }
        });
        if (timeAtHomeAswellImage != null)
        {
            try
            {
                timeAtHomeAswellImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.promoAppLink_2)));
                        startActivity(i);
                    }
                });
                GlideApp.with(this)
                        .load(R.drawable.promotion_alarm_clock)
                        .thumbnail(0.8f)
                        .into(timeAtHomeAswellImage);
            }
            catch (Exception | OutOfMemoryError exception)
            {
                Log.v("TAG", "OOM happened");
            }

        }
        dialog.findViewById(R.id.installButton2).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.promoAppLink_2)));
                startActivity(i);
            }
        });
        if (stickyNoteImage != null)
        {
            try
            {
                stickyNoteImage.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent i = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getString(R.string.promoAppLink_3)));
                        startActivity(i);
                    }
                });
                GlideApp.with(this)
                        .load(R.drawable.promotion_sticky_notes)
                        .thumbnail(0.8f)
                        .into(stickyNoteImage);
            }
            catch (Exception | OutOfMemoryError exception)
            {
                Log.v("TAG", "OOM happened");
            }

        }
        dialog.findViewById(R.id.installButton3).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.promoAppLink_3)));
                startActivity(i);
            }
        });
        dialog.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Dismisses only a dialog that is still showing.
                if (dialog != null && dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed()
    {
        // If there is no ad manager, or showUnityAd reports that no ad was shown, the app exits at
        // once. Otherwise the exit waits for onInterstitialClose. super.onBackPressed is never
        // called.
        if(WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showUnityAd())
        {
            Constants.getInstance().clearActivities();
            finish();
        }
    }

    /**
     * Toggles the child menu. Opening rotates the main button forward, plays fab_open on both
     * children and makes them clickable; closing reverses each step.
     */
    public void animateFAB()
    {
        if (fab_opened)
        {
            floatingActionButton.startAnimation(rotate_backward);
            cameraActionButton.startAnimation(fab_close);
            textActionButton.startAnimation(fab_close);
            cameraActionButton.setClickable(false);
            textActionButton.setClickable(false);
            fab_opened = false;
        }
        else
        {
            floatingActionButton.startAnimation(rotate_forward);
            cameraActionButton.startAnimation(fab_open);
            textActionButton.startAnimation(fab_open);
            cameraActionButton.setClickable(true);
            textActionButton.setClickable(true);
            fab_opened = true;
        }
    }

    /**
     * Hides the main button when passed true and shows it when passed false. Any open child menu
     * is closed before hiding. fab_shown makes repeated calls with the same value do nothing, so
     * the animation does not restart on every scroll event.
     */
    public void controlFAB(boolean recyclerScrollingDown)
    {
        if (recyclerScrollingDown)
        {
            if (fab_shown)
            {
                if (fab_opened)
                {
                    animateFAB();
                }
                floatingActionButton.startAnimation(fab_hide);
                floatingActionButton.setClickable(false);
                fab_shown = false;
            }
        }
        else
        {
            if (!fab_shown)
            {
                floatingActionButton.startAnimation(fab_show);
                floatingActionButton.setClickable(true);
                fab_shown = true;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array means the request was interrupted, so nothing happens. Only
        // the first entry is checked because only one permission is requested.
        if (grantResults.length > 0)
        {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE)
                {
                    Constants.IMAGE_MODE = getString(R.string.new_main);
                    startActivity(new Intent(MainActivity.this, PhotoPickerActivity.class));
                    animateFAB();
                }
            }
            else if (grantResults[0] == PackageManager.PERMISSION_DENIED)
            {
                if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE)
                {
                    // shouldShowRequestPermissionRationale is true after an ordinary denial, so
                    // the user is asked to try again. It is false when requests are blocked, so
                    // the user is sent to the app's settings page instead.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_storage_gallery));
                        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                ActivityCompat.requestPermissions(MainActivity.this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        });
                        builder.show();
                    }
                    else
                    {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                        builder.setTitle(getString(R.string.permission_denied));
                        builder.setMessage(getString(R.string.permission_storage_gallery_settings));
                        builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                // Builds a package URI for this app so the settings screen opens
                                // on this app's details page.
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivityForResult(intent, REQUEST_EXTERNAL_STORAGE_CODE);
                            }
                        });
                        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        });
                        builder.show();
                    }

                }
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Clears Glide's memory cache before super.onDestroy, then tells the ad manager the app is
        // exiting.
        GlideApp.get(MainActivity.this).clearMemory();
        super.onDestroy();
        if(WebelinxAdManager.getInstance() != null)
        {
            WebelinxAdManager.getInstance().exitApp();
        }
    }

    @Override
    public void onInterstitialShow(String placement)
    {
    }

    @Override
    public void onInterstitialClose(String placement)
    {
        // Acts only when the closed placement matches the ExitAd string, ignoring case. This
        // completes the exit that onBackPressed put off while the ad was showing.
        if (placement.equalsIgnoreCase(getString(R.string.ExitAd)))
        {
            Constants.getInstance().clearActivities();
            finish();
        }
    }

    @Override
    public void onRewardedVideoEnds(String placement, boolean completed)
    {
    }

    @Override
    public void onBannerLoaded()
    {
    }

    @Override
    public void onBannerFailedToLoad()
    {
    }

    @Override
    public void onBannerClicked()
    {
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd item)
    {
    }

    @Override
    public void onNativeClicked()
    {
    }


    @Override
    protected void onStart()
    {
        super.onStart();
        // Starts an analytics session when hasFlurry is "yes". onStop ends it, and an
        // IllegalStateException from either call is caught and ignored.
        try
        {
            if(getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
            {
                FlurryAgent.onStartSession(this);
            }
        }
        catch (IllegalStateException exception)
        {

        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        try
        {
            if(getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
            {
                FlurryAgent.onEndSession(this);
            }
        }
        catch (IllegalStateException exception)
        {

        }

    }
}
