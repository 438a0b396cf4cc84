/*
 * The Settings tab builds its layout through the shared tab setup, which also tints its own bar
 * slot, and adds a language button that opens the language list.
 */
package dorsaren.midjete;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import dorsaren.midjete.Customization.LanguagesActivity;

/**
 * Fourth tab: the app language.
 */
public class SettingsActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTab(R.layout.activity_settings, R.id.settingsButtonHolder);
        findViewById(R.id.languageButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than the language button falls through to the parent's tab bar handling.
        if (v.getId() == R.id.languageButton) {
            startActivity(new Intent(this, LanguagesActivity.class));
        } else {
            super.onClick(v);
        }
    }
}
