/*
 * Settings tab that opens the background grid and the colour picker with "app_settings" set, so
 * the background grid saves its choice as the app background. Both buttons use this activity as
 * their click listener, and any id not handled here goes on to the TabActivity's onClick.
 */
package dorsaren.midjete;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import dorsaren.midjete.Customization.BackgroundsActivity;
import dorsaren.midjete.Customization.ColorPickerActivity;
import dorsaren.midjete.Helpers.Constants;

/**
 * Second tab: the app background and the app button colour.
 */
public class CustomizeActivity extends TabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTab(R.layout.activity_customize, R.id.customizeHolder);
        findViewById(R.id.appBackgroundButton).setOnClickListener(this);
        findViewById(R.id.appColorButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Constants constants = Constants.getInstance();
        switch (v.getId()) {
            case R.id.appBackgroundButton:
                Intent backgrounds = new Intent(this, BackgroundsActivity.class);
                backgrounds.putExtra("app_settings", true);
                startActivity(backgrounds);
                break;
            case R.id.appColorButton:
                Intent colorPicker = new Intent(this, ColorPickerActivity.class);
                colorPicker.putExtra("app_settings", true);
                colorPicker.putExtra("background_index", constants.appBackground);
                // Integer.MIN_VALUE marks a button colour that was never chosen, as read from
                // "THEME" by default; the picker then starts on black.
                colorPicker.putExtra("Color", constants.buttonsColor != Integer.MIN_VALUE ? constants.buttonsColor : Color.BLACK);
                startActivity(colorPicker);
                break;
            default:
                super.onClick(v);
        }
    }
}
