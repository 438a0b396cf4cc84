/*
 * Lets the user pick a color on a wheel with a lightness slider and hands the choice back to the
 * caller as the activity result code itself. The wheel starts at the "Color" extra. Save sets the
 * result to the selected color, and when the "app_settings" extra is true it also stores that
 * color as the app button color in Constants and in the "THEME" preferences. Every other exit sets
 * Integer.MIN_VALUE. Both buttons and the system back key end in onBackPressed. When showAd there
 * returns true, onInterstitialClose does the finishing instead. A banner from WebelinxAdManager
 * sits in BannerHolder and is shown or hidden by the ad callbacks, and Flurry sessions follow
 * onStart and onStop when the hasFlurry string is "yes".
 */
package dorsaren.midjete.Customization;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import dorsaren.midjete.Ads.WebelinxAdManager;
import dorsaren.midjete.GlidePackage.GlideApp;
import dorsaren.midjete.Helpers.Constants;
import dorsaren.midjete.Helpers.LocaleHelper;
import dorsaren.midjete.R;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.slider.LightnessSlider;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class ColorPickerActivity extends AppCompatActivity implements View.OnClickListener, WebelinxAdManager.AdManagerListener {
  RelativeLayout BannerHolder;
  private ColorPickerView colorPickerView;
  /**
   * True when the caller opened the picker for the app theme; it decides whether Save persists the
   * color and which Flurry event is logged.
   */
  boolean app_settings = false;

  /**
   * Starts true so the system back key reports no choice; Save clears it so onBackPressed keeps
   * the color result.
   */
  private boolean hardwerBackFlag = true;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Requests a 32-bit window surface before the layout is inflated.
    getWindow().setFormat(PixelFormat.RGBA_8888);
    try {
      setContentView(R.layout.activity_color_picker);
    } catch (Exception | OutOfMemoryError e) {
      Toast.makeText(ColorPickerActivity.this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
      // Integer.MIN_VALUE is the no-choice code; an opaque color such as Color.BLACK (-16777216)
      // never equals it.
      setResult(Integer.MIN_VALUE);
      finish();
      return;
    }
    BannerHolder = findViewById(R.id.BannerHolder);
    // The new manager is not kept; later code reaches it only through getInstance(), null-checked
    // every time.
    new WebelinxAdManager(this, false);
    if (WebelinxAdManager.getInstance() != null) {
      WebelinxAdManager.getInstance().setAdManagerListener(this);
    }
    app_settings = getIntent().getBooleanExtra("app_settings", false);
    int background_index = getIntent().getIntExtra("background_index", 0);
    ImageView bg_img = findViewById(R.id.bg_image);
    // The background is looked up by name, e.g. index 3 gives "bg_3"; getIdentifier yields 0 when
    // no such drawable exists.
    String mDrawableName = "bg_" + (background_index);
    int bg_resource = getResources().getIdentifier(mDrawableName, "drawable", getPackageName());
    if (bg_img != null) {
      try {
        GlideApp.with(this)
          .load(bg_resource)
          .into(bg_img);
      } catch (Exception | OutOfMemoryError error) {
        // A failed background load is only logged, and the picker stays usable.
        Log.v("TAG", "OOM happened");
      }
    }
    int defaul_color = getIntent().getIntExtra("Color", Color.BLACK);
    colorPickerView = findViewById(R.id.color_picker_view);
    ImageView saveButton = findViewById(R.id.saveButton);
    ImageView backButton = findViewById(R.id.backButton);

    LightnessSlider mLightnessSlider = findViewById(R.id.v_lightness_slider);

    colorPickerView.setLightnessSlider(mLightnessSlider);
    // Slider and wheel both start at the incoming color, black when the extra is absent.
    mLightnessSlider.setColor(defaul_color);
    colorPickerView.setColor(defaul_color, true);

    saveButton.setOnClickListener(this);
    backButton.setOnClickListener(this);

    initBannerAM();

  }

  /**
   * Adds the manager's banner when both the holder and the manager exist; with no manager, nothing
   * is added unless the second getInstance() check finds one.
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
    // Runs before super so the saved language, default "en", is applied before any resource is
    // resolved.
    SharedPreferences sPref = newBase.getSharedPreferences("Locale", MODE_PRIVATE);
    String lang = sPref.getString("Language", "en");
    super.attachBaseContext(LocaleHelper.wrap(newBase, lang));
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.saveButton:
        // The result code is the raw color int, not RESULT_OK.
        setResult(colorPickerView.getSelectedColor());
        if (app_settings) {
          // Updates the in-memory Constants value and persists it under "app_button_color".
          Constants.getInstance().buttonsColor = colorPickerView.getSelectedColor();
          SharedPreferences sPref = getSharedPreferences("THEME", Context.MODE_PRIVATE);
          SharedPreferences.Editor ed = sPref.edit();
          ed.putInt("app_button_color", colorPickerView.getSelectedColor());
          ed.apply();
        }
        // Cleared before onBackPressed so that method does not overwrite the color result with
        // Integer.MIN_VALUE.
        hardwerBackFlag = false;
        onBackPressed();
        break;
      case R.id.backButton:
        hardwerBackFlag = true;
        onBackPressed();
        break;
      default:
        break;
    }

  }

  @Override
  public void onBackPressed() {
    if (hardwerBackFlag) {
      setResult(Integer.MIN_VALUE);
    }
    // Logs "App_colorPicker" or "Entry_colorPicker", depending on app_settings.
    if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
      if (app_settings)
        FlurryAgent.logEvent("App_colorPicker");
      else
        FlurryAgent.logEvent("Entry_colorPicker");
    }
    if (WebelinxAdManager.getInstance() != null) {
      // showAd returning false means no interstitial appeared, so finish now.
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
    // The static inApp flag is false while this screen is paused and true while it is resumed.
    WebelinxAdManager.inApp = false;
  }

  @Override
  protected void onResume() {
    super.onResume();
    WebelinxAdManager.inApp = true;
    // The holder is looked up again only if it is still null.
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
    // Completes the exit that onBackPressed deferred to the interstitial.
    finish();
  }

  @Override
  public void onNativeClicked() {

  }

  @Override
  public void onBannerClicked() {
    // Replaces the clicked banner: the first child, treated as an AdView, is destroyed and a fresh
    // banner is added.
    if (BannerHolder.getChildCount() > 0) {
      ((AdView) BannerHolder.getChildAt(0)).destroy();
      BannerHolder.removeAllViews();
      if (WebelinxAdManager.getInstance() != null) {
        BannerHolder.addView(WebelinxAdManager.getInstance().getBanner(this));
      }
    }
  }

  @Override
  public void onNativeLoaded(UnifiedNativeAd nativeAd) {

  }

  @Override
  public void onBannerLoaded() {
    if (BannerHolder != null) {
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
    try {
      // An IllegalStateException from Flurry is ignored so the screen still starts.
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
