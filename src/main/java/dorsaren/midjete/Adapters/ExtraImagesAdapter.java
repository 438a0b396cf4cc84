/*
 * Shows a list of image URLs as centre-cropped Glide thumbnails. A tap on one asks
 * EntryEditorActivity to open that URL, so the context must be that activity.
 */
package dorsaren.midjete.Adapters;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import dorsaren.midjete.EntryEditor.EntryEditorActivity;
import dorsaren.midjete.GlidePackage.GlideApp;
import dorsaren.midjete.R;

import java.util.List;

public class ExtraImagesAdapter extends RecyclerView.Adapter<ExtraImagesAdapter.ViewHolder> {

    private List<String> mDataset;
    private Context mContext;

    public ExtraImagesAdapter(Context mContext, List<String> mDataset) {
        this.mContext = mContext;
        this.mDataset = mDataset;
    }

    /**
     * Only swaps the list; the caller must notify the adapter before visible rows change.
     */
    public void changeData(List<String> data){
        mDataset = data;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout mConstraintLayout;

        private ViewHolder(ConstraintLayout constraintLayout) {
            super(constraintLayout);
            mConstraintLayout = constraintLayout;
        }
    }

    @Override
    public ExtraImagesAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        ConstraintLayout v = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_extra_image, parent, false);

        ExtraImagesAdapter.ViewHolder vh = new ExtraImagesAdapter.ViewHolder(v);

        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {
        final ImageView image = holder.mConstraintLayout.findViewById(R.id.image);
        // url is final so the click listener opens the same image this row was bound to.
        final String url = mDataset.get(i);

        if (image != null) {
            try {
                // thumbnail(0.2f) shows a fifth-size preview first; errors, including
                // OutOfMemoryError, are only logged.
                GlideApp.with(mContext).load(url).thumbnail(0.2f).centerCrop().into(image);
            } catch (Exception | OutOfMemoryError e) {
                Log.v("TAG", "OOM happened");
            }
            // The listener is attached only when the image view exists.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((EntryEditorActivity) mContext).openImageView(url, false);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (mDataset != null) return mDataset.size();
        else return 0;
    }
}
