/*
 * Shows a grid of picker tiles over a background image and reports the tapped index back through
 * the activity result code. onCreate presets the no-choice result, takes the index to draw either
 * from the app setting or from the caller's "background_index", and passes that index to the
 * adapter built by createAdapter, which subclasses replace. The adapter is expected to call
 * setBackground, which stores the index as the app background when opened from settings, sets the
 * result and closes the screen.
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

import dorsaren.midjete.Adapters.BackgroundsAdapter;
import dorsaren.midjete.GlidePackage.GlideApp;
import dorsaren.midjete.Helpers.Constants;
import dorsaren.midjete.Helpers.LocaleHelper;
import dorsaren.midjete.R;

/**
 * Grid of backgrounds; the chosen index is returned as the result code, leaving without a choice
 * reports -1. With "app_settings" the choice becomes the app background.
 */
public class BackgroundsActivity extends AppCompatActivity {

    boolean app_settings = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backgrounds);
        // Preset so that leaving with back before any tile is tapped returns -1, and the caller
        // keeps its own value.
        setResult(-1);
        app_settings = getIntent().getBooleanExtra("app_settings", false);
        int background = app_settings ? Constants.getInstance().appBackground : getIntent().getIntExtra("background_index", 0);
        // Drawables are looked up by name, so index 3 loads "bg_3".
        int res = getResources().getIdentifier("bg_" + background, "drawable", getPackageName());
        try {
            GlideApp.with(this).load(res).into((ImageView) findViewById(R.id.bg_image));
        } catch (Exception | OutOfMemoryError e) {
            Log.v("TAG", "OOM happened");
        }

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(createAdapter(background));
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Overridable so a subclass can list other items on this same screen; the base grid gets the
     * background index drawn behind it.
     */
    protected RecyclerView.Adapter createAdapter(int background) {
        return new BackgroundsAdapter(this, Constants.getInstance().backgrounds, background);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences preferences = newBase.getSharedPreferences("Locale", MODE_PRIVATE);
        super.attachBaseContext(LocaleHelper.wrap(newBase, preferences.getString("Language", "en")));
    }

    /**
     * The result code has to be set before onBackPressed finishes the screen, otherwise the caller
     * would still receive the preset -1.
     */
    public void setBackground(int index) {
        if (app_settings) {
            Constants.getInstance().appBackground = index;
            getSharedPreferences("THEME", MODE_PRIVATE).edit().putInt("app_background", index).apply();
        }
        setResult(index);
        onBackPressed();
    }
}
