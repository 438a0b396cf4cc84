/*
 * Lists fontCount fonts, read from an integer resource, in a vertical list. The adapter gets the
 * "Color" extra for its previews and the chosen font from the "font" extra, which counts from 1.
 * The list scrolls near that font and places a native ad slot just after the scroll target.
 * onBackPressed sets Integer.MIN_VALUE as the result and then finishes or shows an interstitial;
 * when one is shown, onInterstitialClose finishes instead. A native ad requested on create goes to
 * the adapter. Once it loads, the banner is hidden and the nativeLoaded flag keeps it hidden.
 */
package dorsaren.midjete.Customization;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import dorsaren.midjete.Adapters.FontAdapter;
import dorsaren.midjete.Ads.WebelinxAdManager;
import dorsaren.midjete.GlidePackage.GlideApp;
import dorsaren.midjete.Helpers.LocaleHelper;
import dorsaren.midjete.R;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class FontPickerActivity extends AppCompatActivity implements WebelinxAdManager.AdManagerListener {
  /**
   * Still null when initBannerAM runs from onCreate, so the banner is first added by onResume,
   * which looks the holder up while it is null.
   */
  RelativeLayout BannerHolder;

  private RecyclerView mRecyclerView;

  private FontAdapter mAdapter;
  private RecyclerView.LayoutManager mLayoutManager;

  private boolean nativeLoaded = false;

  /**
   * One-based font number; 1 when the extra is absent.
   */
  int chosenFont;
  protected int fontCount;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try {
      setContentView(R.layout.activity_font_picker);
    } catch (Exception | OutOfMemoryError e) {
      Toast.makeText(FontPickerActivity.this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
      // Integer.MIN_VALUE tells the caller that no font was chosen.
      setResult(Integer.MIN_VALUE);
      finish();
      return;
    }
    new WebelinxAdManager(this, false);
    if (WebelinxAdManager.getInstance() != null) {
      WebelinxAdManager.getInstance().setAdManagerListener(this);
      // Asks for a native ad early; it arrives through onNativeLoaded.
      WebelinxAdManager.getInstance().getNativeAd();
    }
    int selectedColor = getIntent().getIntExtra("Color", Color.BLACK);
    int background_index = getIntent().getIntExtra("background_index", 0);
    ImageView bg_img = findViewById(R.id.bg_image);
    // The background drawable is found by name, e.g. index 2 gives "bg_2"; getIdentifier yields 0
    // when no such drawable exists.
    String mDrawableName = "bg_" + (background_index);
    int bg_resource = getResources().getIdentifier(mDrawableName, "drawable", getPackageName());
    if (bg_img != null) {
      try {
        GlideApp.with(this)
          .load(bg_resource)
          .into(bg_img);
      } catch (Exception | OutOfMemoryError error) {
        // A failed background load is only logged, and the list still works.
        Log.v("TAG", "OOM happened");
      }
    }

    mRecyclerView = findViewById(R.id.recycler_view);
    mRecyclerView.setHasFixedSize(true);
    mLayoutManager = new LinearLayoutManager(this);

    mRecyclerView.setLayoutManager(mLayoutManager);
    // The number of fonts comes from an integer resource, not from the adapter.
    fontCount = getResources().getInteger(R.integer.fontCount);
    chosenFont = getIntent().getIntExtra("font", 1);

    int finalPosition = 0;
    // chosenFont - 1 turns the one-based font into a list index, and 2 more is subtracted to
    // scroll above it, clamped at 0: font 6 gives 3, font 3 or 1 gives 0.
    if ((chosenFont - 1 - 2) > 0) {
      finalPosition = chosenFont - 1 - 2;
    }

    mRecyclerView.scrollToPosition(finalPosition);

    mAdapter = new FontAdapter(this, fontCount, chosenFont, selectedColor);

    // The ad slot sits right after the scroll target: finalPosition 3 gives 4.
    mAdapter.NATIVE_POSITION = finalPosition + 1;

    mRecyclerView.setAdapter(mAdapter);


    findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
    // This Flurry event is logged on entry, not on exit.
    if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
      FlurryAgent.logEvent("Entry_fontEdit");
    }

    initBannerAM();

  }

  /**
   * Adds the manager's banner only when BannerHolder is already set; from onCreate it is null, so
   * nothing happens here.
   */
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


  @Override
  public void onBackPressed() {
    // Every exit through back reports Integer.MIN_VALUE (no choice), set before any interstitial
    // is shown.
    setResult(Integer.MIN_VALUE);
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
    // Requests a replacement native ad; it comes back through onNativeLoaded.
    if (WebelinxAdManager.getInstance() != null) {
      WebelinxAdManager.getInstance().getNativeAd();
    }
  }

  @Override
  public void onNativeLoaded(UnifiedNativeAd nativeAd) {
    // The adapter receives the ad and redraws; no span lookup is needed in a single-column list.
    mAdapter.nativeAd = nativeAd;
    mAdapter.notifyDataSetChanged();
    nativeLoaded = true;
    if (BannerHolder != null) {
      BannerHolder.setVisibility(View.GONE);
    }
  }

  @Override
  public void onBannerClicked() {
    // Destroys the clicked banner, the first child treated as an AdView, and adds a fresh one.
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
    // Skipped once a native ad is showing, so the banner stays hidden.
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
