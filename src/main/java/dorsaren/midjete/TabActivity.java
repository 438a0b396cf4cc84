/*
 * Base class for the bottom-bar screens. A subclass calls initTab from onCreate, which inflates
 * the layout, adds the screen to the app-wide list finished on exit, wires the four bar buttons to
 * onClick and tints the subclass's own slot. Tab switches go through openTab, which brings a
 * running instance to the front instead of stacking a new one. openTab also logs an analytics
 * event when the hasFlurry string resource is "yes". Each screen's context takes the language
 * saved in the Locale preferences, and onResume reloads the background image whenever the shared
 * background index has changed.
 */
package dorsaren.midjete;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import dorsaren.midjete.GlidePackage.GlideApp;
import dorsaren.midjete.Helpers.Constants;
import dorsaren.midjete.Helpers.LocaleHelper;
import dorsaren.midjete.Statistics.StatisticsActivity;

import com.flurry.android.FlurryAgent;

/**
 * A screen of the bottom bar: app background, own tab highlighted, the tabs leading to each other.
 */
public abstract class TabActivity extends Activity implements View.OnClickListener {

    /**
     * Starts at MIN_VALUE, which differs from appBackground's default of 0, so the first onResume
     * loads the image.
     */
    private int currentBackground = Integer.MIN_VALUE;

    protected void initTab(int layout, int ownHolder) {
        setContentView(layout);
        Constants.getInstance().addActivity(this);
        for (int button : new int[]{R.id.homeButton, R.id.customizeButton, R.id.comingSoonButton, R.id.settingsButton}) {
            findViewById(button).setOnClickListener(this);
        }
        findViewById(ownHolder).setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.bottomBarHighlighted, null));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeButton:
                openTab(MainActivity.class, "App_home");
                break;
            case R.id.customizeButton:
                openTab(CustomizeActivity.class, "App_customize");
                break;
            case R.id.comingSoonButton:
                openTab(StatisticsActivity.class, "App_stats");
                break;
            case R.id.settingsButton:
                openTab(SettingsActivity.class, "App_settings");
                break;
        }
    }

    void openTab(Class<?> tab, String event) {
        // Tapping the tab already on screen neither logs an event nor restarts the screen.
        if (tab == getClass()) {
            return;
        }
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
            FlurryAgent.logEvent(event);
        }
        Intent intent = new Intent(this, tab);
        // REORDER_TO_FRONT brings a running tab forward with its state, so switching tabs does not
        // keep growing the back stack.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back from a tab leads to home instead of unwinding the screens.
        openTab(MainActivity.class, "App_home");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences preferences = newBase.getSharedPreferences("Locale", MODE_PRIVATE);
        // English is used until a language has been saved.
        super.attachBaseContext(LocaleHelper.wrap(newBase, preferences.getString("Language", "en")));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The app background may have been changed in Customize while this screen was hidden.
        if (currentBackground != Constants.getInstance().appBackground) {
            currentBackground = Constants.getInstance().appBackground;
            // For example, index 2 resolves the drawable named bg_2; an unknown name yields 0.
            int res = getResources().getIdentifier("bg_" + currentBackground, "drawable", getPackageName());
            try {
                GlideApp.with(this).load(res).into((ImageView) findViewById(R.id.background));
            } catch (Exception | OutOfMemoryError e) {
                Log.v("TAG", "OOM happened");
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // An IllegalStateException from the session calls is caught, so the screen still starts
        // and stops.
        try {
            if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                FlurryAgent.onStartSession(this);
        } catch (IllegalStateException e) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                FlurryAgent.onEndSession(this);
        } catch (IllegalStateException e) {
        }
    }
}
