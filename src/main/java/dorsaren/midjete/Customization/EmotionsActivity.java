/*
 * Shows the emotions from Constants in a two-column grid, scrolled near the "emotion_index" extra,
 * and returns the picked index as the activity result code. onCreate sets the result to -1 first,
 * so only setEmotion puts a real index there. Both setEmotion and the back button go through
 * onBackPressed, which logs to Flurry and may show an interstitial. When one is shown,
 * onInterstitialClose finishes the activity. A native ad is requested on create. When it arrives,
 * the adapter receives it, its row spans both columns and the banner is hidden. The nativeLoaded
 * flag keeps a later banner load from showing the banner again.
 */
package dorsaren.midjete.Customization;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import dorsaren.midjete.Adapters.EmotionsAdapter;
import dorsaren.midjete.Ads.WebelinxAdManager;
import dorsaren.midjete.GlidePackage.GlideApp;
import dorsaren.midjete.Helpers.Constants;
import dorsaren.midjete.Helpers.LocaleHelper;
import dorsaren.midjete.R;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class EmotionsActivity extends AppCompatActivity implements WebelinxAdManager.AdManagerListener {
  RelativeLayout BannerHolder;

  private RecyclerView mRecyclerView;

  private EmotionsAdapter mAdapter;
  private GridLayoutManager mLayoutManager;

  /**
   * Set once a native ad arrives; onBannerLoaded checks it before revealing the banner.
   */
  private boolean nativeLoaded = false;

  /**
   * Zero-based index into Constants' emotions; 0 when the extra is absent.
   */
  private int chosenEmotion;


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Every way out without a choice, the system back key and a failed inflate too, reports -1.
    setResult(-1);
    try {
      setContentView(R.layout.activity_emotions);
    } catch (Exception | OutOfMemoryError e) {
      Toast.makeText(EmotionsActivity.this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
      finish();
      return;
    }
    BannerHolder = findViewById(R.id.BannerHolder);
    new WebelinxAdManager(this, false);
    if (WebelinxAdManager.getInstance() != null) {
      WebelinxAdManager.getInstance().setAdManagerListener(this);
      // Asks for a native ad early; it arrives through onNativeLoaded.
      WebelinxAdManager.getInstance().getNativeAd();
    }
    chosenEmotion = getIntent().getIntExtra("emotion_index", 0);
    int background_index = getIntent().getIntExtra("background_index", 0);
    ImageView bg_img = findViewById(R.id.bg_image);
    String mDrawableName = "bg_" + (background_index);
    int bg_resource = getResources().getIdentifier(mDrawableName, "drawable", getPackageName());
    if (bg_img != null) {
      try {
        GlideApp.with(this)
          .load(bg_resource)
          .into(bg_img);
      } catch (Exception | OutOfMemoryError error) {
        Log.v("TAG", "OOM happened");
      }
    }
    mRecyclerView = findViewById(R.id.emotions_recyclerView);
    mRecyclerView.setHasFixedSize(true);
    mLayoutManager = new GridLayoutManager(this, 2);

    int finalPosition = 0;
    // The scroll target is two items before the chosen one, clamped at 0: emotion 7 gives 5,
    // emotion 1 gives 0.
    if ((chosenEmotion - 2) > 0) {
      finalPosition = chosenEmotion - 2;
    }

    mRecyclerView.setLayoutManager(mLayoutManager);
    mRecyclerView.scrollToPosition(finalPosition);

    mAdapter = new EmotionsAdapter(this, Constants.getInstance().emotions, chosenEmotion);
    // NATIVE_POSITION becomes the next even index above finalPosition, which begins a row in a
    // two-column grid of single-span items: finalPosition 5 gives 6, 4 gives 6, 0 gives 2.
    if (finalPosition % 2 == 0) {
      mAdapter.NATIVE_POSITION = finalPosition + 2;
    } else {
      mAdapter.NATIVE_POSITION = finalPosition + 1;
    }

    mRecyclerView.setAdapter(mAdapter);
    initListeners();
    initBannerAM();


  }

  private void initBannerAM() {
    if (BannerHolder != null) {
      if (WebelinxAdManager.getInstance() != null) {
        BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
      } else {
        BannerHolder = findViewById(R.id.BannerHolder);
        BannerHolder.removeAllViews();
        if (WebelinxAdManager.getInstance() != null) {
          BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
        }
      }
    }
  }

  /**
   * Installed only when a native ad loads; until then every item takes one span.
   */
  private void setSpanSizeLookup() {
    if (mLayoutManager != null) {
      mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          // The native ad row spans the full width
          return (mAdapter.getItemViewType(position) == mAdapter.NATIVE_AD_TAG ? mLayoutManager.getSpanCount() : 1);
        }
      });
    }
  }

  @Override
  protected void attachBaseContext(Context newBase) {
    //Here comes some language rewriting

    //Getting saved language
    // Runs before super so the saved language, default "en", applies to every resource of this
    // screen.
    SharedPreferences sPref = newBase.getSharedPreferences("Locale", MODE_PRIVATE);
    String lang = sPref.getString("Language", "en");
    super.attachBaseContext(LocaleHelper.wrap(newBase, lang));
  }

  void initListeners() {
    findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        setResult(-1);
        onBackPressed();
      }
    });
  }

  /**
   * Records the tapped index as the result, then leaves by the same path as back, so a pick can
   * also trigger an interstitial.
   */
  public void setEmotion(int index) {
    chosenEmotion = index;
    setResult(chosenEmotion);
    onBackPressed();
  }

  @Override
  public void onBackPressed() {
    if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
      // "Entry_emotions" is logged on every exit, with or without a pick.
      FlurryAgent.logEvent("Entry_emotions");
    }
    if (WebelinxAdManager.getInstance() != null) {
      // When showAd returns false, no interstitial appeared and the activity finishes at once.
      if (!WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {
        finish();
      }
    } else {
      finish();
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
    // The static inApp flag tracks whether this screen is in the foreground.
    WebelinxAdManager.inApp = false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    WebelinxAdManager.inApp = true;
    if (BannerHolder == null) {
      BannerHolder = findViewById(R.id.BannerHolder);
      BannerHolder.removeAllViews();
      if (WebelinxAdManager.getInstance() != null) {
        BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
      }
    }
  }

  @Override
  public void onInterstitialShow(String adType) {

  }

  @Override
  public void onInterstitialClose(String adType) {
    finish();
  }

  @Override
  public void onNativeClicked() {
    if (WebelinxAdManager.getInstance() != null) {
      // Requests a replacement native ad; it comes back through onNativeLoaded.
      WebelinxAdManager.getInstance().getNativeAd();
    }
  }

  @Override
  public void onNativeLoaded(UnifiedNativeAd nativeAd) {
    // The span lookup is set before notifyDataSetChanged, so the relayout already gives the ad row
    // full width.
    setSpanSizeLookup();
    mAdapter.nativeAd = nativeAd;
    mAdapter.notifyDataSetChanged();
    nativeLoaded = true;
    if (BannerHolder != null) {
      // The native ad replaces the banner for the rest of this screen's life.
      BannerHolder.setVisibility(View.GONE);
    }
  }

  @Override
  public void onBannerClicked() {
    // Destroys the clicked banner, the first child treated as an AdView, and puts a fresh one in
    // its place.
    if (BannerHolder.getChildCount() > 0) {
      ((AdView) BannerHolder.getChildAt(0)).destroy();
      BannerHolder.removeAllViews();
      if (WebelinxAdManager.getInstance() != null) {
        BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
      }
    }
  }

  @Override
  public void onBannerLoaded() {
    // Skipped once a native ad is showing, so a late banner does not reappear.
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
  public void onRewardedVideoEnds(String adType, boolean rewarded) {

  }

  @Override
  protected void onStart() {
    super.onStart();
    // An IllegalStateException from Flurry is ignored so the screen still starts.
    try {
      if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
        FlurryAgent.onStartSession(this);
    } catch (IllegalStateException ignored) {
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
    try {
      if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
        FlurryAgent.onEndSession(this);
    } catch (IllegalStateException ignored) {
    }
  }

  @Override
  protected void onDestroy() {
    // Clears Glide's memory cache and destroys the banner's AdView before the activity is torn
    // down.
    GlideApp.get(this).clearMemory();
    if (BannerHolder != null && BannerHolder.getChildCount() > 0) {
      ((AdView) BannerHolder.getChildAt(0)).destroy();
    }
    super.onDestroy();
  }
}
