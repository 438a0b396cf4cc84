/*
 * Shows a grid of gallery images from a list of URL or path strings, each loaded by Glide into a
 * card, and opens CropActivity with the tapped item's string under the "url" extra. Pending Glide
 * loads are cleared when a holder is recycled, so a reused view doesn't keep the previous row's
 * request.
 */
package dorsaren.midjete.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dorsaren.midjete.EntryEditor.CropActivity;
import dorsaren.midjete.GlidePackage.GlideApp;
import dorsaren.midjete.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter  extends RecyclerView.Adapter<GalleryAdapter.ViewHolder>{

    private Context mContext;
    private List<String> mGalleryImages;

    public GalleryAdapter(Context context, ArrayList<String> images){
        mContext = context;
        mGalleryImages = images;
    }

    /**
     * Only swaps the list reference. Nothing here notifies the adapter, so the caller has to
     * trigger a refresh for the RecyclerView to show the new data.
     */
    public void updateData(ArrayList<String> dataset){
        mGalleryImages = dataset;
    }

    @Override
    public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ConstraintLayout constraintLayout = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_gallery_image, parent, false);
        return new GalleryAdapter.ViewHolder(constraintLayout);
    }



    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        clearAdapter(holder);
    }

    /**
     * Cancels any pending Glide load on the holder's image view. An IllegalArgumentException from
     * Glide is swallowed so that recycling doesn't crash.
     */
    protected void clearAdapter(ViewHolder holder){
        try {
            GlideApp
                    .with(mContext)
                    .clear((View) holder.itemView.findViewById(R.id.image));
        } catch ( java.lang.IllegalArgumentException ee ){

        }


    }




    public class ViewHolder extends RecyclerView.ViewHolder {


        public ViewHolder( View itemView) {
            super(itemView);


        }
    }


    @Override
    public void onBindViewHolder( GalleryAdapter.ViewHolder holder, int position) {
        ImageView button = holder.itemView.findViewById(R.id.image);


        // Captured as final so the anonymous listener can use it. Each bind replaces the listener,
        // so the extra matches the row currently shown.
        final String url = mGalleryImages.get(position);
        if (button != null){
            try {
                // With a thumbnail of 0.2, a fifth-size version is shown first. Load failures and
                // OutOfMemoryError are only logged.
                GlideApp.with(mContext)
                        .load(url)
                        .thumbnail(0.2f)
                        .centerCrop()
                        .into(button);
            }
            catch (Exception | OutOfMemoryError e) {
                Log.v("TAG", "OOM happened");
            }
        }


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, CropActivity.class);
                intent.putExtra("url", url);
                mContext.startActivity(intent);

            }
        });
    }


    @Override
    public int getItemCount() {
        if (mGalleryImages != null){
            return mGalleryImages.size();
        } else {
            return 0;
        }

    }
}
