/*
 * Lists the app's languages from the languages string array, shows a check mark on the selected
 * one, and can insert one native ad card into the list at NATIVE_POSITION. When nativeAd is set,
 * each adapter position after the ad maps back to the array by subtracting one. That mapping is
 * used for the label and for the index passed to LanguagesActivity.setLanguage. currentLanguage
 * holds an adapter position; a tap moves it and redraws the old and new rows. The context must be
 * a LanguagesActivity for clicks to work.
 */
package dorsaren.midjete.Adapters;

import android.content.Context;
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

import dorsaren.midjete.Customization.LanguagesActivity;
import dorsaren.midjete.GlidePackage.GlideApp;
import dorsaren.midjete.R;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;

public class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * View type ids returned by getItemViewType; they only need to differ from each other.
     */
    private final int NATIVE_AD_TAG = 666;
    private final int ITEM_TAG = 69;
    /**
     * Adapter position of the ad card. With an ad, languages before it keep their index, and those
     * after it shift down by one.
     */
    public final int NATIVE_POSITION = 3;


    private Context mContext;
    private String[] languages;
    /**
     * Compared with adapter positions in onBindViewHolder, so it is a position in the list rather
     * than necessarily an array index.
     */
    public int currentLanguage;
    /**
     * Set from outside after construction. When it is non-null, it adds one row to getItemCount
     * and turns position NATIVE_POSITION into the ad card.
     */
    public UnifiedNativeAd nativeAd;

    public LanguageAdapter(Context context, int id){
        mContext = context;

        if (nativeAd != null && id >= NATIVE_POSITION){
            currentLanguage = id + 1;
        } else {
            currentLanguage = id;
        }



        languages = mContext.getResources().getStringArray(R.array.languages);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case ITEM_TAG:
                View itemLayoutView1 = inflater.inflate(R.layout.cardview_font, parent, false);
                return new ViewHolderItem((LinearLayout) itemLayoutView1);
            case NATIVE_AD_TAG:
                View nativeAdLayout = inflater.inflate(R.layout.list_native_ad, parent, false);
                return new ViewHolderNativeAd(nativeAdLayout);
            default:
                LinearLayout mLinearLayout = (LinearLayout) inflater.inflate(R.layout.cardview_font,
                        parent, false);
                return new ViewHolderItem(mLinearLayout);
        }

    }



    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int currentPosition) {

        int viewType = getItemViewType(currentPosition);

        int modifiedPosition = currentPosition;

        switch (viewType) {
            case ITEM_TAG:
                // Example with an ad: position 5 is past slot 3, so the label is languages[4],
                // while positions 0 to 2 map directly.
                if (nativeAd != null && modifiedPosition > NATIVE_POSITION ){
                    modifiedPosition -= 1;
                }
                ViewHolderItem item = (ViewHolderItem) viewHolder;

                TextView txtTitle = item.mLinearLayout.findViewById(R.id.info_text);
                txtTitle.setText( languages[modifiedPosition]);

                ImageView imageView = item.mLinearLayout.findViewById(R.id.checkedImage);

                // The check mark is shown only on the row whose adapter position equals
                // currentLanguage. Other rows use INVISIBLE, so they hide the mark but keep its
                // space.
                if (currentLanguage == currentPosition) {
                    if (imageView != null) {
                        try {
                            GlideApp
                                    .with(mContext)
                                    .load(R.drawable.btn_checked)
                                    .into(imageView);
                        }
                        catch (Exception | OutOfMemoryError e) {
                            Log.v("TAG", "OOM happened");
                        }
                        imageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    imageView.setVisibility(View.INVISIBLE);
                }

                CardView cv = item.mLinearLayout.findViewById(R.id.card_view);


                cv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Converts the tapped position back to an array index before handing it to
                        // the activity. For example, position 5 with an ad gives setLanguage(4).
                        if (nativeAd != null && currentPosition > NATIVE_POSITION ) {
                            ((LanguagesActivity) mContext).setLanguage(currentPosition - 1);
                        } else{
                            ((LanguagesActivity) mContext).setLanguage(currentPosition);
                        }
                        // Both the newly selected row and the previously selected row are redrawn
                        // so the check mark moves from one to the other. Tapping the row that is
                        // already selected triggers no redraw.
                        if (currentLanguage != currentPosition){
                            int old = currentLanguage;
                            currentLanguage = currentPosition;

                            notifyItemChanged(currentLanguage);
                            notifyItemChanged(old);
                        }
                    }

                });
                break;
            case NATIVE_AD_TAG:
                ViewHolderNativeAd nativeAdHolder = (ViewHolderNativeAd) viewHolder;


                if (nativeAd != null){
                    // A fresh ad view is inflated on every bind. Its headline, image, body and
                    // call-to-action views are registered before setNativeAd, and the texts are
                    // cut to 30, 90 and 15 characters.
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

                    // Only the first image of the ad is shown. An ad with no images leaves the
                    // image view as inflated.
                    if (images.size()>0) {
                        ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
                    }


                    adView.setNativeAd(nativeAd);


                    // Old content is removed first, so rebinding the same holder doesn't stack
                    // several ad views.
                    nativeAdHolder.view.removeAllViews();
                    nativeAdHolder.view.setVisibility(View.VISIBLE);
                    nativeAdHolder.view.addView(adView);

                    Log.v("NATIVE_TEST", "object received");
                } else {
                    // Without an ad, the card is set to GONE so it takes no space in the list.
                    if (nativeAdHolder != null){
                        nativeAdHolder.view.setVisibility(View.GONE);
                    }

                    Log.v("NATIVE_TEST", "object NOT received");
                }
                break;

        }
    }


    /**
     * Cuts text longer than size characters and appends "...". For example, a 40-character
     * headline with size 30 becomes 33 characters. A missing (null) text stays null.
     */
    public CharSequence reformatText(CharSequence text, int size){
        if (text != null && text.length() > size){
            text = text.subSequence(0,size) + "...";
        }

        return text;
    }


    @Override
    public int getItemCount() {

        // Example: with an ad and 10 languages, there are 11 rows.
        if(nativeAd != null){
            return languages.length + 1;
        }
        return languages.length;
    }

    @Override
    public int getItemViewType(int position) {

        // Only position NATIVE_POSITION becomes the ad, and only while nativeAd is set.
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



    class ViewHolderItem extends RecyclerView.ViewHolder {

        LinearLayout mLinearLayout;


        public ViewHolderItem( LinearLayout linearLayout) {
            super(linearLayout);
            mLinearLayout = linearLayout;

        }

    }
}
