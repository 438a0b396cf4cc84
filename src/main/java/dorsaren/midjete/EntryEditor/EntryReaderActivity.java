/*
 * Loads one entry by its "id" extra on a background thread and draws it with the entry's own
 * drawables, text colour, size and font, followed by a list of its photos. copyFile saves a photo
 * into a folder. When storage access is missing, it parks its arguments, asks for permission and
 * runs the copy again from onRequestPermissionsResult once access is granted.
 */
package dorsaren.midjete.EntryEditor;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import dorsaren.midjete.Adapters.ReaderImagesAdapter;
import dorsaren.midjete.Database.DiaryEntry;
import dorsaren.midjete.DiaryApplication;
import dorsaren.midjete.GlidePackage.GlideApp;
import dorsaren.midjete.Helpers.LocaleHelper;
import dorsaren.midjete.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Shows the entry with the "id" extra in its own style, with its photos (main, then extras).
 */
public class EntryReaderActivity extends AppCompatActivity {

    /**
     * Checked in onRequestPermissionsResult to resume a parked copy.
     */
    public final int REQUEST_EXTERNAL_STORAGE_CODE = 2992;
    /**
     * The copy waiting for permission; a later request replaces an earlier one, so only the latest
     * is kept.
     */
    private String pendingFile, pendingFolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry_reader);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // A missing extra gives -1; the database query runs off the main thread in LoadEntry.
        new LoadEntry().execute(getIntent().getIntExtra("id", -1));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences preferences = newBase.getSharedPreferences("Locale", MODE_PRIVATE);
        super.attachBaseContext(LocaleHelper.wrap(newBase, preferences.getString("Language", "en")));
    }

    private class LoadEntry extends AsyncTask<Integer, Void, DiaryEntry> {
        @Override
        protected DiaryEntry doInBackground(Integer... ids) {
            // Runs on a worker thread and returns null when no row matches.
            return DiaryApplication.db.diaryEntryDao().findById(ids[0]);
        }

        @Override
        protected void onPostExecute(DiaryEntry entry) {
            super.onPostExecute(entry);
            // For an unknown id the user sees a message and the screen closes instead of drawing
            // empty fields.
            if (entry == null) {
                Toast.makeText(EntryReaderActivity.this, getString(R.string.errorTryAgainText), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            showEntry(entry);
        }
    }

    void showEntry(DiaryEntry entry) {
        ((TextView) findViewById(R.id.titleText)).setText(entry.getTitle());
        ((TextView) findViewById(R.id.dateText)).setText(
                new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(entry.getDate()));
        TextView descText = findViewById(R.id.descText);
        descText.setText(entry.getDescription());
        descText.setTextColor(entry.getColor());
        descText.setTextSize(entry.getTextSize());
        try {
            // The font is a one-based asset number, as in the editor; if the file is missing, the
            // default typeface stays.
            descText.setTypeface(Typeface.createFromAsset(getAssets(), "font/font" + entry.getFont() + ".ttf"));
        } catch (RuntimeException e) {
        }
        // The names are a prefix plus the stored index, in the same way the editor builds them.
        loadDrawable("emotion_" + entry.getEmotion(), findViewById(R.id.emotion_image));
        loadDrawable("card_" + entry.getCardBackground(), findViewById(R.id.card_background));
        loadDrawable("bg_" + entry.getBackground(), findViewById(R.id.bg_image));

        // The main photo comes first, then the extras in stored order; null fields add nothing, so
        // an entry without photos gets an empty list.
        List<String> images = new ArrayList<>();
        if (entry.getMainImageUrl() != null) {
            images.add(entry.getMainImageUrl());
        }
        if (entry.getExtraImageUrl() != null) {
            images.addAll(entry.getExtraImageUrl());
        }
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ReaderImagesAdapter(this, images));
    }

    void loadDrawable(String name, ImageView imageView) {
        // getIdentifier returns 0 when no drawable has that name.
        int res = getResources().getIdentifier(name, "drawable", getPackageName());
        try {
            GlideApp.with(this).load(res).into(imageView);
        } catch (Exception | OutOfMemoryError e) {
            Log.v("TAG", "OOM happened");
        }
    }

    /**
     * Copies the photo into toFolder under its own name. Without storage access it asks for it
     * first and copies once it is granted.
     */
    public void copyFile(String file, String toFolder) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // Stored so the copy can resume after the permission dialog, which answers
            // asynchronously.
            pendingFile = file;
            pendingFolder = toFolder;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_CODE);
            return;
        }
        // The copy keeps the source's file name, so copying the same photo twice overwrites the
        // first copy.
        File target = new File(toFolder, new File(file).getName());
        // Creates toFolder when needed; if that fails, opening the output stream throws an
        // IOException that the catch below handles.
        target.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
            // Copies in 8192-byte chunks; read returns -1 at the end of the file, which ends the
            // loop.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0) {
                out.write(buffer, 0, read);
            }
            // The success message shows the full path of the copy.
            Toast.makeText(this, getString(R.string.imageSaved, target.getAbsolutePath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            // Any read or write failure shows a retry message.
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial or an empty result leaves the parked copy unrun; a grant runs it with the
        // stored arguments.
        if (requestCode == REQUEST_EXTERNAL_STORAGE_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && pendingFile != null) {
            copyFile(pendingFile, pendingFolder);
        }
    }
}
