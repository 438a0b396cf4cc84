/*
 * A screen that shows the background chosen in Constants.appBackground and an animated image that
 * opens StatisticsActivity when tapped. It also has bottom-bar buttons that lead home, to
 * customization and to settings. attachBaseContext applies the saved language before onCreate
 * runs. Each Flurry call happens only when the string resource hasFlurry equals "yes", ignoring
 * case. onResume reloads the background only when the global value has changed since the last
 * load, and onDestroy clears Glide's memory cache.
 */
package dorsaren.midjete;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import dorsaren.midjete.GlidePackage.GlideApp;
import dorsaren.midjete.Helpers.Constants;
import dorsaren.midjete.Helpers.LocaleHelper;
import dorsaren.midjete.Statistics.StatisticsActivity;

import com.flurry.android.FlurryAgent;

public class SpecialsActivity extends Activity {
    ImageView comingSoonImage;
    /**
     * The background index last loaded into the screen. onResume compares it with the global
     * value.
     */
    private int currentBackground;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Inflating the layout can fail with OutOfMemoryError. The screen then shows a toast and
        // closes, and the return keeps the rest of onCreate from looking up views that were never
        // created.
        try {
            setContentView(R.layout.activity_specials);
        }
        catch (Exception | OutOfMemoryError ex) {
            Toast.makeText(SpecialsActivity.this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        currentBackground = Constants.getInstance().appBackground;

        ImageView iv = findViewById(R.id.background);
        // Builds the drawable name "bg_" plus the index; getIdentifier gives 0 when no such
        // resource exists.
        Integer thumbnail = this.getResources().getIdentifier("bg_" + currentBackground, "drawable", this.getPackageName());
        if (iv != null) {
            try {
                GlideApp.with(this).load(thumbnail).into(iv);
            } catch (Exception | OutOfMemoryError exception) {
                Log.v("TAG", "OOM happened");
            }
        }

        comingSoonImage = findViewById(R.id.coming_soon_image_view);
        comingSoonImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SpecialsActivity.this, StatisticsActivity.class);
                startActivity(intent);
            }
        });

        // frame animation, with a static image as fallback
        try {
            // The coming_soon drawable must be an AnimationDrawable. A failed cast or an
            // out-of-memory error falls through to the catch, which loads the static coming_soon_1
            // frame instead.
            comingSoonImage.setBackgroundResource(R.drawable.coming_soon);
            AnimationDrawable frameAnimation =
                    (AnimationDrawable) comingSoonImage.getBackground();
            frameAnimation.start();
        }
        catch (Exception | OutOfMemoryError ex) {
            Log.e("Exception: ", "OOM happened");
            if (comingSoonImage != null) {
                try {
                    // This inner catch handles only OutOfMemoryError.
                    GlideApp.with(this).load(R.drawable.coming_soon_1).into(comingSoonImage);
                }
                catch (OutOfMemoryError error) {
                    Log.v("TAG", "OOM happened");
                }
            }
        }

        findViewById(R.id.homeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                    FlurryAgent.logEvent("App_home");
                // Uses the default back behavior to leave this screen.
                onBackPressed();
            }
        });
        findViewById(R.id.customizeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                    FlurryAgent.logEvent("App_customize");
                // Finishing after the start keeps this screen off the back stack.
                Intent intent = new Intent(SpecialsActivity.this, CustomizeActivity.class);
                startActivity(intent);
                finish();
            }
        });
        // This button belongs to the tab of the current screen, so tapping it does nothing.
        findViewById(R.id.comingSoonButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                    FlurryAgent.logEvent("App_settings");
                // As with customize, this screen finishes once settings opens.
                Intent intent = new Intent(SpecialsActivity.this, SettingsActivity.class);
                startActivity(intent);
                finish();
            }
        });

        // Highlights the current tab in the bottom bar.
        findViewById(R.id.comingSoonHolder).setBackgroundColor(ResourcesCompat.getColor(getResources(), R.color.bottomBarHighlighted, null));

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The language must be applied here, because attachBaseContext runs before onCreate. It
        // reads "Language" from the "Locale" preferences, defaults to "en", and wraps the context
        // so resources load in that language.
        SharedPreferences prefs = newBase.getSharedPreferences("Locale", Context.MODE_PRIVATE);
        String language = prefs.getString("Language", "en");
        super.attachBaseContext(LocaleHelper.wrap(newBase, language));
    }

    @Override
    public void onResume() {
        super.onResume();

        //loading background
        if (currentBackground != Constants.getInstance().appBackground) {
            // Loads the new background only when the global choice has changed since the last
            // load, so the image is not reloaded on every resume.
            currentBackground = Constants.getInstance().appBackground;
            ImageView iv = findViewById(R.id.background);
            Integer thumbnail = this.getResources().getIdentifier("bg_" + currentBackground, "drawable", this.getPackageName());
            if (iv != null) {
                try {
                    GlideApp.with(this).load(thumbnail).into(iv);
                } catch (Exception | OutOfMemoryError exception) {
                    Log.v("TAG", "OOM happened");
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        // Frees Glide's in-memory image cache before the activity is torn down.
        GlideApp.get(this).clearMemory();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Any IllegalStateException from starting the Flurry session is ignored, so the screen
        // still starts.
        try {
            if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                FlurryAgent.onStartSession(this);
        } catch (IllegalStateException ex) {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The session is ended on stop, matching the start in onStart, and an
        // IllegalStateException here is also ignored.
        try {
            if (getString(R.string.hasFlurry).equalsIgnoreCase("yes"))
                FlurryAgent.onEndSession(this);
        } catch (IllegalStateException exception) {
        }
    }

}
