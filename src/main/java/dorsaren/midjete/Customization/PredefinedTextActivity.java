/*
 * Shows a RecyclerView driven by PredefinedTextAdapter over a chosen background, with every row
 * styled by the color, size and font passed in the intent. On creation it registers as the ad
 * manager's listener, requests a native ad and adds a banner. When the native ad arrives it goes
 * to the adapter and the banner is hidden, and nativeLoaded keeps later banner loads from showing
 * it again. Leaving goes through onBackPressed, which either finishes or shows an interstitial
 * whose close callback finishes. Lifecycle hooks toggle the ad manager's static inApp flag and
 * Flurry sessions, and onDestroy releases Glide memory and the banner view.
 */
package dorsaren.midjete.Customization;

import android.content.Context;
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

import dorsaren.midjete.Adapters.PredefinedTextAdapter;
import dorsaren.midjete.Ads.WebelinxAdManager;
import dorsaren.midjete.GlidePackage.GlideApp;
import dorsaren.midjete.Helpers.LocaleHelper;
import dorsaren.midjete.R;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class PredefinedTextActivity extends AppCompatActivity implements WebelinxAdManager.AdManagerListener{
    /**
     * Container for the banner; onBannerClicked and onDestroy cast its first child to AdView, so
     * only the view from getBanner should be placed here.
     */
    RelativeLayout BannerHolder;
    private RecyclerView mRecyclerView;
    private RecyclerView.LayoutManager mLayoutManager;
    private PredefinedTextAdapter mAdapter;
    /**
     * Set once a native ad has been handed to the adapter, so a banner that loads afterwards stays
     * hidden.
     */
    private boolean nativeLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If inflation fails, finish() only schedules the close, so onCreate returns at once,
        // with RESULT_OK as on back (no sentence).
        try{
            setContentView(R.layout.activity_predefined_text);
        }
        catch (Exception | OutOfMemoryError e){
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            setResult(RESULT_OK);
            finish();
            return;
        }
        BannerHolder=findViewById(R.id.BannerHolder);

        // The listener is registered before getNativeAd so that the resulting onNativeLoaded
        // callback reaches this activity.
        new WebelinxAdManager(this,false);
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
            WebelinxAdManager.getInstance().getNativeAd();
        }

        // A missing extra gives index 0, so the drawable name is "bg_0"; getIdentifier returns 0
        // when no drawable has that name.
        int chosenBackground = getIntent().getIntExtra("background_index", 0);
        ImageView bgImage = findViewById(R.id.bg_image);
        int id = getResources().getIdentifier("bg_" + chosenBackground, "drawable", this.getPackageName());

        if (bgImage != null) {
            // Errors thrown while starting the load, including OutOfMemoryError, are only logged,
            // so the list still opens without a background.
            try {
                GlideApp.with(this)
                        .load(id)
                        .into(bgImage);
            } catch (Exception | OutOfMemoryError e) {
                Log.v("TAG", "OOM happened");
            }
        }

        // A missing extra gives color 0, size 0 and font 1; the values go unchanged to the
        // adapter.
        int textColor = getIntent().getIntExtra("textColor",0);
        float textSize = getIntent().getFloatExtra("textSize",0);
        int textFont = getIntent().getIntExtra("textFont",1);

        mRecyclerView = findViewById(R.id.predefined_recyclerView);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mAdapter = new PredefinedTextAdapter(this,textColor, textSize ,textFont);
        mRecyclerView.setAdapter(mAdapter);

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        /////////////////////////////Flurry//////////////////////////////////
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
        {
            FlurryAgent.logEvent("Entry_quickText");
        }
        initBannerAM();
    }

    /**
     * Adds the ad manager's banner view to the holder; with no manager instance the holder is only
     * looked up again and cleared.
     */
    private void initBannerAM() {
        if (BannerHolder!=null)
        {
            if (WebelinxAdManager.getInstance() != null)
            {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
            else
            {
                BannerHolder=findViewById(R.id.BannerHolder);
                BannerHolder.removeAllViews();
                if (WebelinxAdManager.getInstance() != null)
                {
                    BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
                }
            }
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The locale must be applied here, before any resource is resolved: the language comes
        // from the "Locale" preferences and defaults to "en".
        SharedPreferences sp = base.getSharedPreferences("Locale",MODE_PRIVATE);
        String language = sp.getString("Language","en");
        super.attachBaseContext(LocaleHelper.wrap(base,language));
    }

    @Override
    public void onBackPressed() {
        // The result is set first so that it is in place whichever path finishes the activity.
        setResult(RESULT_OK);
        // When showAd reports an ad shown, the activity stays open and onInterstitialClose
        // finishes it; otherwise it finishes at once.
        if (WebelinxAdManager.getInstance() != null && WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {

        } else {
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Static flag shared through the ad manager: false while paused, set back to true in
        // onResume.
        WebelinxAdManager.inApp = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebelinxAdManager.inApp = true;

        if (BannerHolder==null)
        {
            BannerHolder=findViewById(R.id.BannerHolder);
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null)
            {
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    @Override
    public void onInterstitialClose(String placement) {
        finish();
    }

    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onRewardedVideoEnds(String s, boolean b) {

    }

    @Override
    public void onNativeClicked() {
        // After a native ad is clicked a fresh one is requested; it arrives through
        // onNativeLoaded.
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().getNativeAd();
        }
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {
        // A full refresh lets the adapter bind the ad into its rows; the banner is then hidden
        // because the native ad replaces it.
        mAdapter.nativeAd = unifiedNativeAd;
        mAdapter.notifyDataSetChanged();
        nativeLoaded = true;
        if (BannerHolder != null)
        {
            BannerHolder.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBannerClicked() {
        // The clicked AdView is destroyed before it is removed, then a new banner from the manager
        // takes its place.
        if (BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
            BannerHolder.removeAllViews();
            if (WebelinxAdManager.getInstance() != null){
                BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
            }
        }
    }

    @Override
    public void onBannerLoaded() {
        if (BannerHolder != null && !nativeLoaded)
        {
            BannerHolder.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerFailedToLoad() {
        if (BannerHolder != null)
        {
            BannerHolder.setVisibility(View.GONE);
        }
    }

    /////////////////////////Flurry//////////////////////
    @Override
    protected void onStart() {
        super.onStart();
        try {
            // IllegalStateException is swallowed so analytics problems never stop the screen from
            // starting or stopping.
            if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                FlurryAgent.onStartSession(this);
        }catch (IllegalStateException e) {
            /*ignore*/
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                FlurryAgent.onEndSession(this);
        }catch (IllegalStateException e) {
            /*ignore*/
        }
    }

    @Override
    protected void onDestroy() {
        // Glide's memory cache is cleared and the banner AdView destroyed before the activity
        // itself is torn down.
        GlideApp.get(this).clearMemory();

        if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
            ((AdView) BannerHolder.getChildAt(0)).destroy();
        }
        super.onDestroy();
    }
}
