/*
 * Collects a new entry's title, text, emotion, card, background, text style and photos, then
 * inserts the entry on a background thread. The choices are kept in fields and drawn by
 * showChoices, both after creation and after every picker result. Each picker is started for a
 * result with all current choices and returns an index as its result code, while the text style
 * screen returns extras instead. Extra photos go through PhotoPickerActivity and CropActivity and
 * come back in onNewIntent. A successful save flags the home list as changed and closes the
 * screen.
 */
package dorsaren.midjete.EntryEditor;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import dorsaren.midjete.Adapters.ExtraImagesAdapter;
import dorsaren.midjete.Customization.BackgroundsActivity;
import dorsaren.midjete.Customization.CardsActivity;
import dorsaren.midjete.Customization.EmotionsActivity;
import dorsaren.midjete.Customization.PredefinedTextActivity;
import dorsaren.midjete.Customization.TextStyleActivity;
import dorsaren.midjete.Database.DiaryEntry;
import dorsaren.midjete.DiaryApplication;
import dorsaren.midjete.GlidePackage.GlideApp;
import dorsaren.midjete.Helpers.Constants;
import dorsaren.midjete.Helpers.LocaleHelper;
import dorsaren.midjete.MainActivity;
import dorsaren.midjete.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Writes a new entry: MODE 1 is a text entry, a "url" extra makes that photo the main one. The
 * pickers report their choice as the result code; -1 or Integer.MIN_VALUE means no choice.
 */
public class EntryEditorActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These request codes tell onActivityResult which picker answered, so they must stay distinct.
     */
    private final int EMOTION_CODE = 1;
    private final int CARD_CODE = 2;
    private final int BACKGROUND_CODE = 3;
    private final int TEXT_STYLE_CODE = 4;
    private final int PREDEFINED_TEXT_CODE = 5;
    /**
     * Passed to requestPermissions and checked in onRequestPermissionsResult, which then opens the
     * photo picker.
     */
    public final int REQUEST_EXTERNAL_STORAGE_CODE = 2992;

    EditText titleText, descText;
    ImageView fullImage;
    ExtraImagesAdapter extraImagesAdapter;
    /**
     * Defaults for a new entry: index 0 for each drawable, black text and the first font asset.
     */
    int emotion = 0, background = 0, cardBackground = 0, color = Color.BLACK, font = 1;
    float textSize;
    String mainImageUrl;
    /**
     * Shared with ExtraImagesAdapter, so adding to this list and calling notifyDataSetChanged
     * updates the photo strip; saveEntry stores this same list.
     */
    ArrayList<String> extraImageUrl = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_editor);
        // Read from an integer resource and applied through setTextSize as scaled pixels.
        textSize = getResources().getInteger(R.integer.defaultTextSize);
        // Null when the editor is started without a photo, and then no main image is loaded.
        mainImageUrl = getIntent().getStringExtra("url");

        titleText = findViewById(R.id.titleText);
        descText = findViewById(R.id.descText);
        fullImage = findViewById(R.id.full_image);
        int[] buttons = {R.id.backButton, R.id.saveButton, R.id.emotionButton, R.id.cardButton, R.id.backgroundButton,
                R.id.textStyleButton, R.id.readySentenceButton, R.id.addPhotoButton, R.id.main_image, R.id.full_image};
        for (int button : buttons) {
            findViewById(button).setOnClickListener(this);
        }

        RecyclerView recyclerView = findViewById(R.id.extra_images_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        extraImagesAdapter = new ExtraImagesAdapter(this, extraImageUrl);
        recyclerView.setAdapter(extraImagesAdapter);
        // Draws the defaults before any picker has answered.
        showChoices();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences preferences = newBase.getSharedPreferences("Locale", MODE_PRIVATE);
        super.attachBaseContext(LocaleHelper.wrap(newBase, preferences.getString("Language", "en")));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backButton:
                onBackPressed();
                break;
            case R.id.saveButton:
                saveEntry();
                break;
            case R.id.emotionButton:
                openPicker(EmotionsActivity.class, EMOTION_CODE);
                break;
            case R.id.cardButton:
                openPicker(CardsActivity.class, CARD_CODE);
                break;
            case R.id.backgroundButton:
                openPicker(BackgroundsActivity.class, BACKGROUND_CODE);
                break;
            case R.id.textStyleButton:
                openPicker(TextStyleActivity.class, TEXT_STYLE_CODE);
                break;
            case R.id.readySentenceButton:
                openPicker(PredefinedTextActivity.class, PREDEFINED_TEXT_CODE);
                break;
            case R.id.addPhotoButton:
                // Photos need storage access; the picker opens once it is granted.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
                } else {
                    openPhotoPicker();
                }
                break;
            case R.id.main_image:
                // With no main photo, a tap on the main image does nothing.
                if (mainImageUrl != null) {
                    openImageView(mainImageUrl, true);
                }
                break;
            case R.id.full_image:
                // Hides the full-screen view that openImageView made visible.
                fullImage.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Every picker gets the entry's current choices, so it shows them on the entry's background.
     */
    void openPicker(Class<?> picker, int requestCode) {
        Intent intent = new Intent(this, picker);
        intent.putExtra("emotion_index", emotion);
        intent.putExtra("card_index", cardBackground);
        intent.putExtra("background_index", background);
        intent.putExtra("textColor", color);
        intent.putExtra("textSize", textSize);
        intent.putExtra("textFont", font);
        startActivityForResult(intent, requestCode);
    }

    void openPhotoPicker() {
        // Tells CropActivity to send the cropped photo back to this open editor as an extra photo
        // instead of starting a new entry.
        Constants.IMAGE_MODE = getString(R.string.new_extra);
        startActivity(new Intent(this, PhotoPickerActivity.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or cancelled request, where grantResults is empty, leaves the picker closed;
        // tapping the button again asks again.
        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openPhotoPicker();
        }
    }

    /**
     * CropActivity hands an extra photo back to this open editor.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String url = intent.getStringExtra("url");
        // Intents without "url" change nothing.
        if (url != null) {
            extraImageUrl.add(url);
            extraImagesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case EMOTION_CODE:
                // A picker left with back returns its preset -1, which fails this test, so the old
                // index is kept; 0 is a valid choice.
                if (resultCode >= 0) emotion = resultCode;
                break;
            case CARD_CODE:
                if (resultCode >= 0) cardBackground = resultCode;
                break;
            case BACKGROUND_CODE:
                if (resultCode >= 0) background = resultCode;
                break;
            case TEXT_STYLE_CODE:
                // The text style screen answers with RESULT_OK and extras; each current value is
                // passed as the default, so a missing extra leaves that value unchanged.
                if (resultCode == RESULT_OK && data != null) {
                    color = data.getIntExtra(getString(R.string.TextColorCustom), color);
                    textSize = data.getFloatExtra(getString(R.string.TextSizeCustom), textSize);
                    font = data.getIntExtra(getString(R.string.FontCustom), font);
                }
                break;
            case PREDEFINED_TEXT_CODE:
                if (resultCode >= 0) {
                    // The result code must be an index into predefinedSentences.
                    String sentence = getResources().getStringArray(R.array.predefinedSentences)[resultCode];
                    // A space is added only when text is already present, so "Hello" followed by
                    // "Nice day" becomes "Hello Nice day".
                    descText.append(descText.length() == 0 ? sentence : " " + sentence);
                }
                break;
        }
        // Runs after every result, including when nothing was chosen, and then redraws the same
        // values.
        showChoices();
    }

    void showChoices() {
        // Drawables are named by a prefix and an index, so card 2 loads "card_2".
        loadDrawable("bg_" + background, findViewById(R.id.bg_image));
        loadDrawable("card_" + cardBackground, findViewById(R.id.card_background));
        loadDrawable("emotion_" + emotion, findViewById(R.id.emotion_image));
        if (mainImageUrl != null) {
            try {
                GlideApp.with(this).load(mainImageUrl).centerCrop().into((ImageView) findViewById(R.id.main_image));
            } catch (Exception | OutOfMemoryError e) {
                Log.v("TAG", "OOM happened");
            }
        }
        descText.setTextColor(color);
        descText.setTextSize(textSize);
        try {
            // Fonts are one-based asset files, so font 1 loads "font/font1.ttf"; a missing file
            // throws and the current typeface is kept.
            descText.setTypeface(Typeface.createFromAsset(getAssets(), "font/font" + font + ".ttf"));
        } catch (RuntimeException e) {
        }
    }

    void loadDrawable(String name, ImageView imageView) {
        // getIdentifier returns 0 when no drawable has that name.
        int res = getResources().getIdentifier(name, "drawable", getPackageName());
        try {
            // Load failures, including OutOfMemoryError from large images, are caught and logged,
            // and the view is left as it was.
            GlideApp.with(this).load(res).into(imageView);
        } catch (Exception | OutOfMemoryError e) {
            Log.v("TAG", "OOM happened");
        }
    }

    /**
     * Shows the photo over the whole screen; a tap on it closes it.
     */
    public void openImageView(String url, boolean isMain) {
        fullImage.setVisibility(View.VISIBLE);
        try {
            // fitCenter shows the whole photo, unlike the centerCrop used for the main image
            // thumbnail.
            GlideApp.with(this).load(url).fitCenter().into(fullImage);
        } catch (Exception | OutOfMemoryError e) {
            Log.v("TAG", "OOM happened");
        }
    }

    void saveEntry() {
        DiaryEntry entry = new DiaryEntry();
        entry.title = titleText.getText().toString();
        entry.description = descText.getText().toString();
        // The entry's date is the moment of saving.
        entry.date = new Date();
        entry.emotion = emotion;
        entry.background = background;
        entry.cardBackground = cardBackground;
        entry.color = color;
        entry.font = font;
        entry.textSize = textSize;
        entry.mainImageUrl = mainImageUrl;
        // The extra photo list is stored by reference, not copied.
        entry.extraImageUrl = extraImageUrl;
        // Room rejects database work on the main thread, so the insert runs in an AsyncTask.
        new SaveEntry().execute(entry);
    }

    private class SaveEntry extends AsyncTask<DiaryEntry, Void, Boolean> {
        @Override
        protected Boolean doInBackground(DiaryEntry... entries) {
            try {
                // Any exception from the insert becomes false, which shows the retry message and
                // keeps the editor open with its content.
                DiaryApplication.db.diaryEntryDao().insert(entries[0]);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean saved) {
            super.onPostExecute(saved);
            if (saved) {
                // Home reloads its list when it comes back.
                MainActivity.CHANGED_ENTRY = true;
                finish();
            } else {
                Toast.makeText(EntryEditorActivity.this, getString(R.string.errorTryAgainText), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
