/*
 * Lets the user choose an app language, stores it under the "Locale" preferences, and rebuilds the
 * main screen once it is saved, while also hosting a banner and a native ad. onCreate reads the
 * stored code, finds its row in the languagesProgrammer array and hands that index to
 * LanguageAdapter. setLanguage only changes an in-memory field until Save writes it. Back and Save
 * both go through onBackPressed, which may show an interstitial, so the restart and finish happen
 * either there or in onInterstitialClose. attachBaseContext reads the same preference, so this
 * screen also renders in the stored locale.
 */
package dorsaren.midjete.Customization;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import dorsaren.midjete.Adapters.LanguageAdapter;
import dorsaren.midjete.Ads.WebelinxAdManager;
import dorsaren.midjete.GlidePackage.GlideApp;
import dorsaren.midjete.Helpers.Constants;
import dorsaren.midjete.Helpers.LocaleHelper;
import dorsaren.midjete.MainActivity;
import dorsaren.midjete.R;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class LanguagesActivity extends AppCompatActivity implements WebelinxAdManager.AdManagerListener {

    private RecyclerView mRecyclerView;
    private LanguageAdapter mAdapter;
    private RecyclerView.LayoutManager mLayoutManager;
    String[] languages;
    String currentLanguage;
    RelativeLayout BannerHolder;
    /**
     * Only Save sets this to true, and restartMainActivity checks it, so leaving with Back never
     * rebuilds the main screen.
     */
    boolean savedLanguage = false;
    /**
     * Makes the row shift in onNativeLoaded happen once, and stops a later banner load from
     * showing the banner again after a native ad.
     */
    private boolean nativeLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_languages);
        } catch (Exception | OutOfMemoryError error) {
            Toast.makeText(LanguagesActivity.this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        BannerHolder = findViewById(R.id.BannerHolder);

        // The new object is not kept, and the manager is always reached through getInstance, so
        // each use checks for null.
        new WebelinxAdManager(this, false);
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            WebelinxAdManager.getInstance().getNativeAd();
        }

        ImageView iv = findViewById(R.id.background);
        // getIdentifier returns 0 when no drawable is named "bg_" plus the configured background.
        int resId = getResources().getIdentifier("bg_" + Constants.getInstance().appBackground, "drawable", getPackageName());
        if (iv != null) {
            try {
                GlideApp.with(this).load(resId).into(iv);
            } catch (Exception | OutOfMemoryError error) {
                Log.v("TAG", "OOM happened");
            }
        }

        languages = getResources().getStringArray(R.array.languagesProgrammer);
        SharedPreferences prefs = getSharedPreferences("Locale", MODE_PRIVATE);
        // Falls back to "en" when nothing has been saved yet.
        currentLanguage = prefs.getString("Language", "en");

        // If the stored code is not in the array, the first row stays selected.
        int selectedPosition = 0;
        for (int i = 0; i < languages.length; i++) {
            if (languages[i].equalsIgnoreCase(currentLanguage)) {
                selectedPosition = i;
                break;
            }
        }
        this.mRecyclerView = findViewById(R.id.recycler_view);
        this.mRecyclerView.setHasFixedSize(true);
        this.mLayoutManager = new LinearLayoutManager(this);
        this.mRecyclerView.setLayoutManager(this.mLayoutManager);

        // Puts the selected row about two rows below the top. For example, selection 5 scrolls to
        // 3, while selections 0 to 2 scroll to 0.
        int scrollPosition = selectedPosition - 2 > 0 ? selectedPosition - 2 : 0;
        this.mRecyclerView.scrollToPosition(scrollPosition);

        this.mAdapter = new LanguageAdapter(this, selectedPosition);
        this.mRecyclerView.setAdapter(this.mAdapter);

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the flag means restartMainActivity does nothing, so the earlier
                // language stays in effect.
                savedLanguage = false;
                onBackPressed();
            }
        });

        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes either the value read in onCreate or the latest setLanguage pick. apply
                // saves it in the background.
                SharedPreferences.Editor editor = getSharedPreferences("Locale", MODE_PRIVATE).edit();
                editor.putString("Language", currentLanguage);
                editor.apply();
                // The flag is set before onBackPressed, so restartMainActivity sees it whether it
                // runs now or after the interstitial closes.
                savedLanguage = true;
                onBackPressed();
            }
        });

        initBannerAM();
    }

    private void initBannerAM() {
        if (BannerHolder != null) {
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            else {
                BannerHolder = findViewById(R.id.BannerHolder);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null)
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // This runs before onCreate, so the preference is read through the base context with the
        // same key and default.
        SharedPreferences prefs = base.getSharedPreferences("Locale", MODE_PRIVATE);
        String language = prefs.getString("Language", "en");
        Context context = LocaleHelper.wrap(base, language);
        super.attachBaseContext(context);
    }

    public void setLanguage(int position) {
        // position indexes the array loaded in onCreate, so this only works after onCreate has
        // run.
        currentLanguage = languages[position];
    }

    @Override
    public void onBackPressed() {
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
            FlurryAgent.logEvent("App_language");
        }
        // With no manager, or when showAd returns false, the screen restarts the main activity and
        // closes at once. Otherwise onInterstitialClose does both.
        if (WebelinxAdManager.getInstance() == null || !WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
            restartMainActivity();
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This static flag is false while paused and is set back to true in onResume.
        WebelinxAdManager.inApp = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebelinxAdManager.inApp = true;

        // Only rebuilds the banner when the holder was never found in onCreate.
        if (BannerHolder == null) {
            BannerHolder = findViewById(R.id.BannerHolder);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
    }

    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onInterstitialClose(String placement) {
        // Finishes the Back or Save flow that onBackPressed left to the interstitial.
        restartMainActivity();
        finish();
    }

    @Override
    public void onRewardedVideoEnds(String placement, boolean earned) {

    }

    @Override
    public void onNativeClicked() {
        // Asks for a fresh native ad after the current one is clicked.
        if (WebelinxAdManager.getInstance() != null)
            WebelinxAdManager.getInstance().getNativeAd();
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {
        mAdapter.nativeAd = unifiedNativeAd;
        // The native ad is inserted at position 3, shifting the selected row down by one
        if (mAdapter.currentLanguage >= 3 && !nativeLoaded)
            mAdapter.currentLanguage++;
        // For example, a selected index of 5 becomes 6 on the first load, while 2 stays 2. Later
        // loads don't shift it again because nativeLoaded is then true.
        mAdapter.notifyDataSetChanged();
        nativeLoaded = true;
        // The native ad takes the banner's place.
        if (BannerHolder != null) {
            BannerHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBannerClicked() {
        // Destroys the clicked AdView and puts a new banner in the same holder.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }

    }

    @Override
    public void onBannerLoaded() {
        // The banner stays hidden once a native ad has loaded.
        if (BannerHolder != null && !nativeLoaded) {
            BannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null) {
            BannerHolder.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // An IllegalStateException from the Flurry session call is ignored, so a missing analytics
        // setup never stops the screen.
        try {
            if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                FlurryAgent.onStartSession(LanguagesActivity.this);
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

    void restartMainActivity() {
        // Runs only after Save and while Constants still holds the main screen. That screen is
        // finished and a new MainActivity is started with the task cleared.
        if (savedLanguage && Constants.getInstance().mainActivity != null) {
            Constants.getInstance().mainActivity.finish();
            Intent i = new Intent(LanguagesActivity.this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(i);
        }
    }

    @Override
    protected void onDestroy() {
        // Frees Glide's memory cache and destroys any banner still attached before the activity
        // goes away.
        GlideApp.get(this).clearMemory();
        if (BannerHolder != null && BannerHolder.getChildCount() > 0)
            ((AdView) BannerHolder.getChildAt(0)).destroy();

        super.onDestroy();
    }
}
