/*
 * Shows an entry's images in a list, each loaded by Glide from its string in mDataset. Each row
 * has a share button that copies the image's source into the public Pictures directory through
 * EntryReaderActivity.copyFile. Loads are cleared when holders are recycled, so reused rows don't
 * keep the old request.
 */
package dorsaren.midjete.Adapters;

import android.content.Context;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dorsaren.midjete.EntryEditor.EntryReaderActivity;
import dorsaren.midjete.GlidePackage.GlideApp;
import dorsaren.midjete.R;

import java.io.File;
import java.util.List;

public class ReaderImagesAdapter extends RecyclerView.Adapter<ReaderImagesAdapter.ViewHolder> {


    private Context mContext;
    private List<String> mDataset;

    public ReaderImagesAdapter(Context context, List<String> dataset){
        mContext = context;
        mDataset = dataset;
    }

    /**
     * Replaces the list reference only. No notify call is made, so the caller must refresh the
     * adapter.
     */
    public void changeData(List<String> dataset){
        mDataset = dataset;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ConstraintLayout constraintLayout = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_reader_image, parent, false);
        return new ViewHolder(constraintLayout);

    }
    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        clearAdapter(holder);
    }

    /**
     * Glide errors and OutOfMemoryError raised while clearing are logged and ignored.
     */
    protected void clearAdapter(ViewHolder holder){
        try {
            View imageView = holder.mConstraintLayout.findViewById(R.id.imageView);
            GlideApp
                    .with(mContext)
                    .clear(imageView);
        } catch (Exception | OutOfMemoryError e) {
            Log.v("TAG", "OOM happened");
        }

    }



    public static class ViewHolder extends RecyclerView.ViewHolder {



        private ConstraintLayout mConstraintLayout;

        private ViewHolder( ConstraintLayout constraintLayout) {
            super(constraintLayout);
            mConstraintLayout = constraintLayout;

        }


    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The outer try swallows any exception during binding, such as an out-of-range position or
        // a missing share button. In that case the row is left partly bound.
        try {
            ImageView imageView = holder.mConstraintLayout.findViewById(R.id.imageView);
            final String url = mDataset.get(position);
            if (imageView != null) {
                try {
                    GlideApp
                            .with(mContext)
                            .load(url)
                            .into(imageView);
                } catch (Exception | OutOfMemoryError e) {
                    Log.v("TAG", "OOM happened");
                }

            }

            View shareButton = holder.mConstraintLayout.findViewById(R.id.shareButton);

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The copy only happens when the adapter was built with an
                    // EntryReaderActivity; with any other context, the button does nothing.
                    if (mContext instanceof EntryReaderActivity) {

                        // The target is the shared Pictures directory on external storage, passed
                        // as an absolute path string.
                        File path = Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_PICTURES);
                        String absolutePath = path.getAbsolutePath();

                        ((EntryReaderActivity) mContext).copyFile(url, absolutePath);
                    }
                }
            });

        } catch (Exception e) {
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        if (mDataset != null) {
            return mDataset.size();
        } else {
            return 0;
        }
    }

}
