/*
 * Lets the user adjust a text style (color, size and font) on a preview over the chosen background
 * and hands the result back to the caller. Initial values come from intent extras; the size seek
 * bar, and the color and font picker activities launched for a result, update the preview together
 * with the fields newSize and newFont. The pickers report their choice through the result code,
 * with Integer.MIN_VALUE meaning no change. The save button calls saveTheme, which packs the
 * preview color, newSize and newFont into a RESULT_OK intent under keys taken from string
 * resources. Both buttons leave through onBackPressed, which may show an interstitial and defer
 * finish to onInterstitialClose.
 */
package dorsaren.midjete.Customization;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import dorsaren.midjete.Ads.WebelinxAdManager;
import dorsaren.midjete.GlidePackage.GlideApp;
import dorsaren.midjete.Helpers.Constants;
import dorsaren.midjete.Helpers.LocaleHelper;
import dorsaren.midjete.R;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class TextStyleActivity extends AppCompatActivity implements WebelinxAdManager.AdManagerListener{
    RelativeLayout BannerHolder;
    SeekBar seekBarTextSize;
    int themeType;
    TextView textPreview;
    int newFont;
    CardView fontButton;
    CardView textColorButton;
    /**
     * Request codes that tell onActivityResult which picker answered.
     */
    private final int COLOR_PICKER = 9999;
    private final int FONT_PICKER = 9998;
    /**
     * Base size read from an integer resource; seek bar progress is a percentage added on top of
     * it.
     */
    float defaultTextSize;
    int chosenBackground;
    /**
     * Current size, passed to TextView.setTextSize and returned by saveTheme; it starts from the
     * "textSize" extra (0 if missing) and is overwritten by setTextSize whenever the progress
     * changes.
     */
    float newSize;
    int id;
    boolean firstTime =false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        firstTime = intent.getBooleanExtra("firstTime",true);
        super.onCreate(savedInstanceState);

        try{
            setContentView(R.layout.activity_text_style);
        }
        catch (Exception| OutOfMemoryError e){
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            // No result is set on this path, so the caller receives RESULT_CANCELED.
            finish();
            return;
        }
        BannerHolder=findViewById(R.id.BannerHolder);

        // Only the listener is registered here; no native ad is requested, and onNativeLoaded does
        // nothing.
        new WebelinxAdManager(this,false);
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }

        // Must run before the intent values are applied, because it looks up textPreview and
        // seekBarTextSize, which the following lines use.
        initViews();

        chosenBackground = getIntent().getIntExtra("background_index", 0);
        ImageView bgImage = findViewById(R.id.bg_image);
        int id = getResources().getIdentifier("bg_" + chosenBackground, "drawable", this.getPackageName());

        if (bgImage != null) {
            try {
                GlideApp.with(this)
                        .load(id)
                        .into(bgImage);
            } catch (Exception | OutOfMemoryError e) {
                Log.v("TAG", "OOM happened");
            }
        }

        defaultTextSize = getResources().getInteger(R.integer.defaultTextSize);

        int textColor = getIntent().getIntExtra("textColor",0);
        newSize = getIntent().getFloatExtra("textSize",0);
        newFont = getIntent().getIntExtra("textFont",1);

        // Integer.MIN_VALUE marks "no color", leaving the layout's color on the preview.
        if (textColor != Integer.MIN_VALUE)
            textPreview.setTextColor(textColor);

        // Turns the size into the seek bar's percentage above the default. With default 20 and
        // size 21.5: (1.5*100)/20 = 7.5, rounded to 8, which maps back to 21.6; a size the seek bar
        // gave maps back to itself. A size below the default gives a negative progress, which the
        // SeekBar clamps to its minimum.
        int selSize = Math.round(((newSize - defaultTextSize)*100)/defaultTextSize);
        // The listener fires only when the value differs from the current progress; it then calls
        // setTextSize, which replaces newSize with the size the rounded progress maps back to.
        seekBarTextSize.setProgress(selSize);

        // Fonts are assets named by index, so the default index 1 loads "font/font1.ttf".
        String fontName = "font" + newFont + ".ttf";
        Typeface tf = Typeface.createFromAsset(getAssets(), "font/" + fontName);
        textPreview.setTypeface(tf);

        initBannerAM();
    }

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

    /**
     * Looks up the preview, seek bar and picker cards and wires their listeners; onCreate and
     * onResume rely on the fields it fills.
     */
    void initViews () {
        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // saveTheme stores RESULT_OK with the style extras before onBackPressed decides
                // between finishing and showing an ad.
                saveTheme();
                onBackPressed();
            }
        });

        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks the exit as cancelled, so the caller receives no style extras from this
                // button.
                setResult(RESULT_CANCELED);
                onBackPressed();
            }
        });

        seekBarTextSize = findViewById(R.id.seekBarTextSize);
        seekBarTextSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Called for every change, whether from the user or from setProgress in onCreate,
                // so the preview and newSize always follow the bar.
                setTextSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        textPreview = findViewById(R.id.textPreview);

        textColorButton = findViewById(R.id.colorButton);
        textColorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent colorPickerIntent = new Intent(TextStyleActivity.this, ColorPickerActivity.class);
                colorPickerIntent.putExtra("background_index",chosenBackground);
                // The preview's current color is sent so the picker can start from it; the
                // picker's answer comes back as the result code.
                colorPickerIntent.putExtra("Color",textPreview.getCurrentTextColor());
                startActivityForResult(colorPickerIntent, COLOR_PICKER);
            }
        });

        fontButton=findViewById(R.id.fontButton);
        fontButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent fontPickerIntent = new Intent(TextStyleActivity.this, FontPickerActivity.class);
                fontPickerIntent.putExtra("background_index",chosenBackground);
                fontPickerIntent.putExtra("Color",textPreview.getCurrentTextColor());
                // The current font index is sent along with the color so the picker can mark and
                // preview the current choice.
                fontPickerIntent.putExtra("font",newFont);
                startActivityForResult(fontPickerIntent, FONT_PICKER);
            }
        });
    }

    // Progress is the percentage added on top of the default text size
    void setTextSize(int size) {
        // Float arithmetic because defaultTextSize is a float: with default 20 and progress 10, 20
        // + 200/100 = 22; progress 7 gives 21.4.
        newSize = defaultTextSize + ( defaultTextSize * size) / 100;
        textPreview.setTextSize(newSize);
    }

    @Override
    protected void attachBaseContext(Context base) {
        SharedPreferences sp = base.getSharedPreferences("Locale",MODE_PRIVATE);
        String language = sp.getString("Language","en");
        super.attachBaseContext(LocaleHelper.wrap(base,language));
    }

    // The pickers return the chosen color or font index as the result code
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == COLOR_PICKER && resultCode != Integer.MIN_VALUE) {
            textPreview.setTextColor(resultCode);
        }

        // newFont is assigned before the load, so it keeps the new index even when no matching
        // asset exists and the previous typeface stays on the preview.
        if (requestCode == FONT_PICKER && resultCode != Integer.MIN_VALUE) {
            newFont = resultCode;
            String fontName = "font" + newFont + ".ttf";
            try
            {
                Typeface tf = Typeface.createFromAsset(getAssets(), "font/" + fontName);
                textPreview.setTypeface(tf);
            }
            catch (RuntimeException ignored) {

            }
        }
    }

    void saveTheme () {
        Intent returnIntent = new Intent();
        // The color is read from the preview, so it reflects the initial extra or the latest color
        // picker result.
        returnIntent.putExtra(getString(R.string.TextColorCustom),textPreview.getCurrentTextColor());
        returnIntent.putExtra(getString(R.string.TextSizeCustom),newSize);
        returnIntent.putExtra(getString(R.string.FontCustom),newFont);
        setResult(RESULT_OK,returnIntent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebelinxAdManager.inApp = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        WebelinxAdManager.inApp = true;
        // Re-registers on every resume so that ad callbacks reach this screen again after a picker
        // activity has been in front.
        if (WebelinxAdManager.getInstance() != null) {
            WebelinxAdManager.getInstance().setAdManagerListener(this);
        }
        // Integer.MIN_VALUE means no shared button color; both cards are recolored only when it
        // differs from the color card's current background.
        if (Constants.getInstance().buttonsColor != Integer.MIN_VALUE) {
            if (Constants.getInstance().buttonsColor != textColorButton.getCardBackgroundColor().getDefaultColor()) {
                textColorButton.setCardBackgroundColor(Constants.getInstance().buttonsColor);
                fontButton.setCardBackgroundColor(Constants.getInstance().buttonsColor);
            }
        }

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
    public void onBackPressed() {
        // Logged on every exit: save, cancel and system back all pass through here.
        if (getString(R.string.hasFlurry).equalsIgnoreCase("yes")) {
            FlurryAgent.logEvent("App_textStyle");
        }
            // When showAd reports an ad shown, finishing is left to onInterstitialClose; otherwise
            // the activity finishes with whatever result was set before.
            if (WebelinxAdManager.getInstance() != null && WebelinxAdManager.getInstance().showAd(getString(R.string.Ad))) {

            } else {
                finish();
            }
    }

    @Override
    public void onInterstitialClose(String placement) {
        finish();
    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd unifiedNativeAd) {

    }

    @Override
    public void onNativeClicked() {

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
        // Unlike the hidden state set on failure, a loaded banner is always shown, since this
        // screen shows no native ad.
        if (BannerHolder != null)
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

    @Override
    public void onInterstitialShow(String placement) {

    }

    @Override
    public void onRewardedVideoEnds(String s, boolean b) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // IllegalStateException is swallowed so analytics problems never block the lifecycle;
        // onStop does the same for ending the session.
        try {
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
