/*
 * Lists card images taken from drawable resources named "card_" plus an index, with one optional
 * native ad row at NATIVE_POSITION while nativeAd is set. The row count, the view type and the
 * mapping back to dataset indexes all depend on nativeAd. Item rows after the slot use the
 * position minus one. Lock and present flags live in the "LOCK" shared preferences under "card_"
 * keys. Tapping an unlocked card clears its present flag, always tells CardsActivity which index
 * to apply, and moves the chosen mark when the selection changes.
 */
package dorsaren.midjete.Adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorsaren.midjete.Customization.CardsActivity;
import dorsaren.midjete.GlidePackage.GlideApp;
import dorsaren.midjete.R;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

public class CardsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Only its size is used, to count rows. Images are found by resource name.
     */
    private ArrayList<Integer> mDataset;

    /**
     * Null means the list has no ad row. Any change to it alters getItemCount, so the adapter must
     * then be fully refreshed.
     */
    public UnifiedNativeAd nativeAd;
    public final int NATIVE_AD_TAG = 666;
    public final int ITEM_TAG = 69;
    /**
     * With an ad, rows 0 to 2 are indexes 0 to 2, row 3 is the ad, and row 4 is index 3.
     */
    public int NATIVE_POSITION = 3;

    /**
     * An adapter position, compared with the raw bind position rather than the shifted index.
     */
    public int currentChosen = 0;

    public CardsAdapter(Context context, ArrayList<Integer> dataset, int currentBackground) {
        mContext = context;
        mDataset = dataset;

        currentChosen = currentBackground;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        RecyclerView.ViewHolder vh;
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        switch (viewType)
        {
            case NATIVE_AD_TAG:

                itemView = layoutInflater.inflate(R.layout.list_native_ad, parent, false);
                vh = new ViewHolderNativeAd(itemView);

                break;
            case ITEM_TAG:

                itemView = layoutInflater.inflate(R.layout.cardview_bg, parent, false);
                // The cast requires the root of cardview_bg to be a LinearLayout.
                vh = new ViewHolderItem((LinearLayout) itemView);

                break;

            default:

                itemView = layoutInflater.inflate(R.layout.cardview_bg, parent, false);
                vh = new ViewHolderItem((LinearLayout) itemView);

                break;
        }

        return vh;

    }

    //Здесь происходит заполнение view
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Shifted below only for item rows past the ad slot.
        int realPosition = position;

        switch (getItemViewType(position))
        {
            case NATIVE_AD_TAG:

                ViewHolderNativeAd viewHolderNativeAd = (ViewHolderNativeAd) holder;
                if (nativeAd != null) {
                    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    // A new ad view is built on every bind and added into the holder's container,
                    // so no parent is passed here.
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) inflater.inflate(R.layout.main_native_ad, null);

                    // Registers the asset views with the ads SDK before filling them with text cut
                    // to 30, 90 and 15 characters.
                    adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
                    adView.setImageView(adView.findViewById(R.id.contentad_image));
                    adView.setBodyView(adView.findViewById(R.id.contentad_body));
                    adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

                    ((TextView) adView.getHeadlineView()).setText(reformatText(nativeAd.getHeadline(), 30));
                    ((TextView) adView.getBodyView()).setText(reformatText(nativeAd.getBody(), 90));
                    ((TextView) adView.getCallToActionView()).setText(reformatText(nativeAd.getCallToAction(), 15));

                    List<NativeAd.Image> images = nativeAd.getImages();
                    // When the ad has no images, the layout's own image is left in place.
                    if (images.size() > 0) {
                        ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }

                    adView.setNativeAd(nativeAd);

                    // Removing old children first prevents a recycled holder from showing two ad
                    // views.
                    viewHolderNativeAd.view.removeAllViews();
                    viewHolderNativeAd.view.setVisibility(View.VISIBLE);
                    viewHolderNativeAd.view.addView(adView);

                    Log.v("NATIVE_TEST", "object received");
                }
                else
                {
                    // GONE collapses the slot so it leaves no gap.
                    if (viewHolderNativeAd != null)
                        viewHolderNativeAd.view.setVisibility(View.GONE);

                    Log.v("NATIVE_TEST", "object NOT received");
                }

                break;
            case ITEM_TAG:

                // items after the ad slot are shifted by one
                if (nativeAd != null && position > NATIVE_POSITION) {
                    // Example: with an ad, position 5 maps to index 4, so the keys read are
                    // "card_4" and "card_4_present".
                    realPosition = position - 1;
                }

                ViewHolderItem viewHolderItem = (ViewHolderItem) holder;

                //bg image and locks
                ImageView imageView = viewHolderItem.mLinearLayout.findViewById(R.id.bg_image);
                ImageView locked_icon = viewHolderItem.mLinearLayout.findViewById(R.id.lock_image);
                final ImageView chosen_icon = viewHolderItem.mLinearLayout.findViewById(R.id.chosen_image);

                final SharedPreferences sharedPreferences = mContext.getSharedPreferences("LOCK", Context.MODE_PRIVATE);

                // Defaults to true, so a card without a stored flag is shown locked.
                final boolean locked = sharedPreferences.getBoolean("card_" + realPosition, true);

                if (locked) {
                    //set lock
                    locked_icon.setVisibility(View.VISIBLE);

                    if (imageView != null) {
                        try {
                            // A locked card shows the empty drawable. Load failures, including
                            // OutOfMemoryError, are only logged.
                            GlideApp.with(mContext).load(R.drawable.empty).into(imageView);
                        }
                        catch (Exception | OutOfMemoryError exception)
                        {
                            Log.v("TAG", "OOM happened");
                        }
                    }
                }
                else {
                    //load the corresponding image
                    locked_icon.setVisibility(View.INVISIBLE);
                    // Resolves the drawable named "card_" plus the index; getIdentifier returns 0
                    // when the name does not exist.
                    Integer thumbnail = mContext.getResources().getIdentifier("card_" + realPosition, "drawable", mContext.getPackageName());

                    if (imageView != null) {
                        try {
                            // Glide first shows a copy at 20 percent of full size, then swaps in
                            // the full image.
                            GlideApp.with(mContext).load(thumbnail).thumbnail(0.2f).into(imageView);
                        }
                        catch (Exception | OutOfMemoryError exception)
                        {
                            Log.v("TAG", "OOM happened");
                        }
                    }
                }

                //ImageView class for "present" image
                final ImageView present_image = viewHolderItem.mLinearLayout.findViewById(R.id.present_image);

                //check for if it was a present
                final boolean present = sharedPreferences.getBoolean("card_" + realPosition + "_present", false);
                // A present flag that was never stored reads as false.
                if (present)
                    present_image.setVisibility(View.VISIBLE);
                else
                    present_image.setVisibility(View.INVISIBLE);

                // The lookup yields null when the layout has no chosen_image view, and then the
                // chosen mark is skipped.
                if (chosen_icon != null) {
                    if (position == currentChosen) {
                        //choose image
                        chosen_icon.setVisibility(View.VISIBLE);
                    }
                    else {
                        chosen_icon.setVisibility(View.INVISIBLE);
                    }
                }

                //OnClickListener for the Viewholder
                // choose this bg
                CardView cardView = viewHolderItem.mLinearLayout.findViewById(R.id.card_view);

                // The listener closes over position, locked and present as they were when this row
                // was bound.
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps on locked cards do nothing.
                        if (!locked) {
                            //unlocked. Considering a present
                            if (present) {
                                //hide the present mark
                                present_image.setVisibility(View.INVISIBLE);

                                // Repeats the index shift inline, because the reassigned
                                // realPosition cannot be captured here. Example: position 6 with
                                // an ad writes "card_5_present".
                                int presentPosition = (nativeAd != null && position > NATIVE_POSITION) ? position - 1 : position;
                                SharedPreferences.Editor editor = mContext.getSharedPreferences("LOCK", Context.MODE_PRIVATE).edit();
                                editor.putBoolean("card_" + presentPosition + "_present", false);
                                editor.apply();

                            }
                            //set background
                            if (nativeAd == null)
                                ((CardsActivity) mContext).setBackground(position);
                            else {
                                //ad is SET. Adjusting the position!
                                if (position > NATIVE_POSITION)
                                    ((CardsActivity) mContext).setBackground(position - 1);
                                else
                                    ((CardsActivity) mContext).setBackground(position);
                            }

                            // The setBackground call above runs on every tap of an unlocked card,
                            // even the one already chosen. This block only moves the mark.
                            if (currentChosen != position) {
                                //update views
                                int prev_position = currentChosen;
                                // Set before notifying, so both rebinds read the new selection.
                                // The new row shows its mark and the old row hides it.
                                currentChosen = position;
                                notifyItemChanged(currentChosen);
                                notifyItemChanged(prev_position);
                            }
                        }
                    }
                });

                break;
        }
    }

    /**
     * Example: a 20-character headline with truncateTo 15 becomes its first 15 characters plus
     * "...". Null or short text passes through.
     */
    public CharSequence reformatText(CharSequence text, int truncateTo)
    {
        //form shortened text
        if (text != null && text.length() > truncateTo)
            return (text.subSequence(0, truncateTo)  + "...");
        else
            return text;
    }

    @Override
    public int getItemCount() {
        int offset = 0;
        if (nativeAd != null) {
            offset++;
        }
        // Example: 10 cards with an ad make 11 rows; without an ad, 10.
        return (mDataset.size() + offset);
    }

    @Override
    public int getItemViewType(int position) {
        // Only while an ad is set does the slot position become an ad row.
        if (nativeAd != null)
        {
            if (position == NATIVE_POSITION) {
                return NATIVE_AD_TAG;
            }
        }

        return ITEM_TAG;
    }

    /**
     * Stores the root layout, whose children are looked up on every bind.
     */
    class ViewHolderItem extends RecyclerView.ViewHolder {
        public LinearLayout mLinearLayout;
        public ViewHolderItem(LinearLayout v) {
            super(v);
            mLinearLayout = v;
        }
    }

    /**
     * Requires list_native_ad to have a ConstraintLayout root.
     */
    class ViewHolderNativeAd extends RecyclerView.ViewHolder {
        ConstraintLayout view;
        public ViewHolderNativeAd(View v) {
            super(v);
            view = (ConstraintLayout) v;
        }
    }
}
