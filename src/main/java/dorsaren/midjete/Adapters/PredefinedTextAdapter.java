/*
 * Shows the predefined sentences from a string array, styled with the color, text size and asset
 * font given to the constructor, and can insert a native ad card at NATIVE_POSITION. Tapping a
 * sentence hands its array index to PredefinedTextActivity.setResult and finishes that activity,
 * so the context must be that activity. Positions after the ad slot are shifted back by one before
 * the array is indexed.
 */
package dorsaren.midjete.Adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dorsaren.midjete.Customization.PredefinedTextActivity;
import dorsaren.midjete.R;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;

public class PredefinedTextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int NATIVE_AD_TAG = 666;
    private final int ITEM_TAG = 69;
    /**
     * With an ad, sentences 0 to 3 keep their positions and position 4 is the ad. Each later
     * position holds the sentence at that position minus one.
     */
    public final int NATIVE_POSITION = 4;


    private Context mContext;
    private String[] mDataset;
    /**
     * Style applied to every sentence row on each bind; mFont picks the asset file
     * font<mFont>.ttf.
     */
    int mColor;
    float mSize;
    int mFont;
    /**
     * Public and set from outside. When it is non-null, it adds one row and makes NATIVE_POSITION
     * the ad card.
     */
    public UnifiedNativeAd nativeAd;


    public PredefinedTextAdapter(Context context, int color, float size, int font){
        mContext = context;
        mDataset = mContext.getResources().getStringArray(R.array.predefinedSentences);
        mColor = color;
        mSize = size;
        mFont = font;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Unknown view types fall back to a sentence row.
        switch (viewType) {
            case ITEM_TAG:
                View itemLayoutView1 = inflater.inflate(R.layout.cardview_predefined_text, parent, false);
                return new ViewHolderItem((RelativeLayout) itemLayoutView1);
            case NATIVE_AD_TAG:
                View nativeAdLayout = inflater.inflate(R.layout.list_native_ad, parent, false);
                return new ViewHolderNativeAd(nativeAdLayout);
            default:
                View itemLayoutView2 = inflater.inflate(R.layout.cardview_predefined_text,
                        parent, false);
                return new ViewHolderItem((RelativeLayout) itemLayoutView2);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        int viewType = getItemViewType(position);
        int modifiedPosition = position;

        switch (viewType) {
            case ITEM_TAG:

                // Example: with an ad, position 6 shows mDataset[5]; without an ad, it shows
                // mDataset[6].
                if (nativeAd != null && modifiedPosition > NATIVE_POSITION ){
                    modifiedPosition -= 1;
                }

                ViewHolderItem viewHolder = (ViewHolderItem) holder;


                TextView txtTitle = viewHolder.relativeLayout.findViewById(R.id.info_text);
                // setTextSize is given no unit, so mSize is taken in scaled pixels.
                txtTitle.setText( mDataset[modifiedPosition]);
                txtTitle.setTextSize(mSize);
                txtTitle.setTextColor(mColor);
                // For an mFont of 2, this loads font/font2.ttf from the assets. If the asset can't
                // be loaded, the RuntimeException is ignored and the row keeps its current
                // typeface.
                String font = "font" + mFont + ".ttf";
                try {
                    Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "font/" + font);
                    txtTitle.setTypeface(typeface);
                } catch (RuntimeException e){

                }
                // The array index is captured rather than the adapter position, so the returned
                // result skips the ad slot.
                final int id = modifiedPosition;

                CardView cv = viewHolder.relativeLayout.findViewById(R.id.card_view);
                cv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((PredefinedTextActivity) mContext).setResult(id);
                        ((PredefinedTextActivity) mContext).finish();
                    }

                });
                break;
            case NATIVE_AD_TAG:
                ViewHolderNativeAd nativeAdHolder = (ViewHolderNativeAd) holder;


                if (nativeAd != null){
                    // Inflates a new ad view on each bind and registers its asset views before
                    // setNativeAd. It fills in texts cut to 30, 90 and 15 characters.
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.main_native_ad, null);


                    // Set other ad assets.
                    adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
                    adView.setImageView(adView.findViewById(R.id.contentad_image));

                    adView.setBodyView(adView.findViewById(R.id.contentad_body));
                    adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));


                    ((TextView) adView.getHeadlineView()).setText(reformatText(nativeAd.getHeadline(),30));

                    ((TextView) adView.getBodyView()).setText(reformatText(nativeAd.getBody(),90));

                    ((TextView) adView.getCallToActionView()).setText(reformatText(nativeAd.getCallToAction(),15));


                    List<NativeAd.Image> images = nativeAd.getImages();

                    // Only the first ad image is used.
                    if (images.size()>0) {
                        ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }


                    adView.setNativeAd(nativeAd);


                    // Clearing the container first keeps a rebound holder from holding more than
                    // one ad view.
                    nativeAdHolder.view.removeAllViews();
                    nativeAdHolder.view.setVisibility(View.VISIBLE);
                    nativeAdHolder.view.addView(adView);

                    Log.v("NATIVE_TEST", "object received");
                } else {
                    // With no ad, the card is set to GONE so it leaves no gap.
                    if (nativeAdHolder != null){
                        nativeAdHolder.view.setVisibility(View.GONE);
                    }

                    Log.v("NATIVE_TEST", "object NOT received");
                }
                break;

        }

    }



    /**
     * Truncates to size characters plus "...". For example, a 100-character body with size 90
     * becomes 93 characters. A missing (null) text stays null.
     */
    public CharSequence reformatText(CharSequence text, int size){
        if (text != null && text.length() > size){
            text = text.subSequence(0,size) + "...";
        }

        return text;
    }


    @Override
    public int getItemCount() {

        // Example: 20 sentences plus an ad give 21 rows.
        if(nativeAd != null){
            return mDataset.length + 1;
        }
        return mDataset.length;
    }


    @Override
    public int getItemViewType(int position) {

        // Position 4 is the ad only while nativeAd is set; every other position is a sentence row.
        if (nativeAd != null) {
            if (position == NATIVE_POSITION) {
                return NATIVE_AD_TAG;
            }
        }
        return ITEM_TAG;
    }





    class ViewHolderNativeAd extends RecyclerView.ViewHolder  {

        ConstraintLayout view;

        public ViewHolderNativeAd(View itemView) {
            super(itemView);
            view = (ConstraintLayout) itemView;
        }

    }


    /**
     * Holds the inflated card so that binding can find its text view and card view.
     */
    public static class ViewHolderItem extends RecyclerView.ViewHolder {

        private RelativeLayout relativeLayout;


        private ViewHolderItem(RelativeLayout layout) {
            super(layout);
            relativeLayout = layout;

        }

    }

}
