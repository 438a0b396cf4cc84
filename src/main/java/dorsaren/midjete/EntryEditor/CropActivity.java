/*
 * Shows the "url" photo; on save it decodes the photo, cuts out the largest centred square, writes
 * it as a JPEG into app storage and opens the editor with that file. Constants.IMAGE_MODE, set by
 * whoever opened the picker, decides the route. For a new main photo the stack is cleared down to
 * home and a fresh editor starts. Otherwise the already open editor is brought back and gets the
 * path in onNewIntent.
 */
package dorsaren.midjete.EntryEditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import dorsaren.midjete.GlidePackage.GlideApp;
import dorsaren.midjete.Helpers.Constants;
import dorsaren.midjete.MainActivity;
import dorsaren.midjete.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the "url" photo to its centre square and hands the saved copy to the editor: a new
 * entry's main photo when Constants.IMAGE_MODE is new_main, else an extra photo of the open editor.
 */
public class CropActivity extends AppCompatActivity {

    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        url = getIntent().getStringExtra("url");
        try {
            GlideApp.with(this).load(url).into((ImageView) findViewById(R.id.image));
        } catch (Exception | OutOfMemoryError e) {
            Log.v("TAG", "OOM happened");
        }
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndSave();
            }
        });
    }

    void cropAndSave() {
        // decodeFile gives null for a missing or undecodable file; the user sees a retry message
        // and stays on this screen.
        Bitmap bitmap = BitmapFactory.decodeFile(url);
        if (bitmap == null) {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_SHORT).show();
            return;
        }
        // A 4000x3000 photo gives size 3000 with offsets 500 and 0, so 500 pixels are cut from the
        // left and from the right.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        // The millisecond timestamp keeps file names distinct from one crop to the next.
        File file = new File(getFilesDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Toast.makeText(this, getString(R.string.errorTryAgainText), Toast.LENGTH_SHORT).show();
            return;
        }

        // Clearing down to home (new entry) or to the open editor (extra photo) closes the picker
        // and this screen.
        Intent editor = new Intent(this, EntryEditorActivity.class);
        editor.putExtra("url", file.getAbsolutePath());
        if (getString(R.string.new_main).equals(Constants.IMAGE_MODE)) {
            Intent home = new Intent(this, MainActivity.class);
            // Home is started first and clears everything above it, so the new editor opened next
            // sits directly on top of home.
            home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(home);
        } else {
            // With both flags the existing editor stays and receives this intent in onNewIntent,
            // so no second editor is started.
            editor.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        startActivity(editor);
        finish();
    }
}
