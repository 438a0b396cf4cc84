/*
 * Binds diary entries to list cards. Each card shows the entry's description in its stored font
 * and colour, a background drawable, an image and the date. Drawables are resolved by name from
 * numbers stored on the entry, and images load through Glide; onViewRecycled cancels those loads
 * when a card is reused. Tapping a card opens EntryReaderActivity for that entry's uid through
 * startActivityForResult, so the result returns to the hosting activity under
 * MainActivity.NEW_ENTRY_CODE.
 */
package dorsaren.midjete.Adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorsaren.midjete.Database.DiaryEntry;
import dorsaren.midjete.EntryEditor.EntryReaderActivity;
import dorsaren.midjete.GlidePackage.GlideApp;
import dorsaren.midjete.Helpers.FontTextView;
import dorsaren.midjete.MainActivity;
import dorsaren.midjete.R;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class EntryAdapter extends RecyclerView.Adapter<EntryAdapter.ViewHolder> {

    private List<DiaryEntry> mDataset;
    private Context mContext;

    public EntryAdapter(Context mContext, List<DiaryEntry> mDataset) {
        this.mContext = mContext;
        this.mDataset = mDataset;
    }

    /**
     * Replaces the whole list and redraws every row, because no finer change information is given.
     */
    public void updateList(List<DiaryEntry> mDataset) {
        this.mDataset = mDataset;
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mLinearLayout;

        private ViewHolder(LinearLayout ll) {
            super(ll);
            mLinearLayout = ll;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LinearLayout v = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_entry, parent, false);

        ViewHolder vh = new ViewHolder(v);

        return vh;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clearing the three Glide targets stops pending loads from landing in a card after it has
        // been rebound to another entry.
        clearAdapter(holder);
    }

    /**
     * Any IllegalArgumentException from Glide is ignored, so clearing never makes a recycle fail.
     */
    protected void clearAdapter(ViewHolder holder) {
        try {
            GlideApp.with(mContext).clear((View) holder.mLinearLayout.findViewById(R.id.card_background));
            GlideApp.with(mContext).clear((View) holder.mLinearLayout.findViewById(R.id.main_image));
            GlideApp.with(mContext).clear((View) holder.mLinearLayout.findViewById(R.id.emotion_image));
        } catch (IllegalArgumentException e) {

        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int i) {
        final int position = i;

        //get Text option
        SharedPreferences sharedPref = mContext.getSharedPreferences("SORT", Context.MODE_PRIVATE);
        // The TextOn flag in the SORT preferences, true by default, picks which of the two date
        // layouts below is shown.
        boolean textOn = sharedPref.getBoolean(mContext.getString(R.string.TextOn), true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CardView sheet = holder.mLinearLayout.findViewById(R.id.cardViewDescHolder);
            // setClipToOutline exists only from API 21, hence the version check; turning it off
            // lets content draw outside the card's outline.
            sheet.setClipToOutline(false);
        }

        FontTextView descTextView = holder.mLinearLayout.findViewById(R.id.descTextView);
        descTextView.setText(mDataset.get(i).getDescription());
        descTextView.setTextColor(mDataset.get(i).getColor());

        // Fonts are stored as numbers that map to the assets font/font<N>.ttf; if loading fails,
        // the exception is ignored and the view keeps its previous typeface.
        String fontName = "font" + mDataset.get(i).getFont() + ".ttf";
        try {
            descTextView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/" + fontName));
        } catch (RuntimeException e) {
        }

        ImageView cardBackground = holder.mLinearLayout.findViewById(R.id.card_background);
        // For example, a card background value of 3 resolves to the drawable card_3; getIdentifier
        // returns 0 when no drawable has that name.
        String editedName = "card_" + mDataset.get(i).getCardBackground();
        int resourceId = mContext.getResources().getIdentifier(editedName, "drawable", mContext.getPackageName());

        if (cardBackground != null)
            try {
                GlideApp.with(mContext).load(resourceId).into(cardBackground);
            } catch (Exception | OutOfMemoryError e) {
                Log.v("TAG", "OOM happened");
            }

        editedName = "emotion_" + mDataset.get(i).getEmotion();
        resourceId = mContext.getResources().getIdentifier(editedName, "drawable", mContext.getPackageName());

        ImageView mainImage = holder.mLinearLayout.findViewById(R.id.main_image);
        ImageView emotionImage = holder.mLinearLayout.findViewById(R.id.emotion_image);


        // With a main image, the picture fills main_image and the emotion appears in
        // emotion_image; without one, the emotion drawable fills main_image instead.
        if (mDataset.get(i).getMainImageUrl() != null) {
            if (mainImage != null)
                try {
                    GlideApp.with(mContext).load(mDataset.get(i).getMainImageUrl()).thumbnail(0.2f).into(mainImage);
                } catch (Exception | OutOfMemoryError e) {
                    Log.v("TAG", "OOM happened");
                }
            if (emotionImage != null) {
                try {
                    GlideApp.with(mContext).load(resourceId).into(emotionImage);
                } catch (Exception | OutOfMemoryError e) {
                    Log.v("TAG", "OOM happened");
                }
                emotionImage.setVisibility(View.VISIBLE);
            }
        } else {
            if (emotionImage != null) {
                try {
                    GlideApp.with(mContext).load(resourceId).into(mainImage);
                } catch (Exception | OutOfMemoryError e) {
                    Log.v("TAG", "OOM happened");
                }
                // The emotion is already drawn in mainImage here, so emotionImage is hidden to
                // avoid showing it twice.
                emotionImage.setVisibility(View.INVISIBLE);
            }
        }

        View holderDate = holder.mLinearLayout.findViewById(R.id.dateHolder);
        View holderDateNoText = holder.mLinearLayout.findViewById(R.id.dateHolderNoText);

        // The English locale keeps the day/month/year output independent of the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        if (textOn) {
            holderDate.setVisibility(View.VISIBLE);
            holderDateNoText.setVisibility(View.INVISIBLE);
            TextView dateTextView = holder.mLinearLayout.findViewById(R.id.dateViewText);
            dateTextView.setText(dateFormat.format(mDataset.get(i).getDate()));
        } else {
            holderDate.setVisibility(View.INVISIBLE);
            holderDateNoText.setVisibility(View.VISIBLE);
            TextView dateTextView = holder.mLinearLayout.findViewById(R.id.dateViewTextNoText);
            dateTextView.setText(dateFormat.format(mDataset.get(i).getDate()));
        }

        CardView cardView = holder.mLinearLayout.findViewById(R.id.card_view);
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an Activity can start another activity for a result, so with any other
                // context the tap does nothing.
                if (mContext instanceof Activity) {
                    Intent i = new Intent(mContext, EntryReaderActivity.class);
                    if (mDataset.get(position).getMainImageUrl() == null) {
                        // MODE is set to 1 only for entries without a main image; other entries
                        // send no MODE extra.
                        i.putExtra("MODE", 1);
                    }
                    // position is captured at bind time, while the uid is read from whatever list
                    // mDataset holds when the tap happens.
                    i.putExtra("id", mDataset.get(position).getUid());
                    ((Activity) mContext).startActivityForResult(i, MainActivity.NEW_ENTRY_CODE);
                }
            }
        });
    }



    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (mDataset != null) return mDataset.size();
        else return 0;
    }


}
