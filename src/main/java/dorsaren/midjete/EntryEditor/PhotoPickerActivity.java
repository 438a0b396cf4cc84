/*
 * Reads the file path of every image in the device's media store, newest added first, and shows
 * the paths in a three-column grid whose adapter gets this activity and the finished list. The
 * query runs synchronously in onCreate, so the list is complete before the adapter is built, and
 * the back button simply hands off to the system back behaviour.
 */
package dorsaren.midjete.EntryEditor;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import dorsaren.midjete.Adapters.GalleryAdapter;
import dorsaren.midjete.R;

import java.util.ArrayList;

/**
 * The device's photos, newest first; tapping one opens CropActivity through GalleryAdapter.
 */
public class PhotoPickerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ArrayList<String> images = new ArrayList<>();
        // Only the DATA column is projected, so column index 0 below is the file path; with no
        // selection, every external image is listed.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The query may return null, and then the grid is simply shown empty.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                images.add(cursor.getString(0));
            }
            cursor.close();
        }
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerView.setAdapter(new GalleryAdapter(this, images));
    }
}
