/*
 * Lists font previews for a picker, one card per font numbered from 1 to fontCount. Each card's
 * text is set in the asset font/font<N>.ttf and gets a check mark when N matches currentFont. As
 * in the emotion list, setting nativeAd inserts one ad row at NATIVE_POSITION, adds one to the
 * item count and shifts later rows' font index down by one. Tapping a font sends its 1-based
 * number through FontPickerActivity.setResult and then finishes that activity.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import dorsaren.midjete.Customization.FontPickerActivity;
import dorsaren.midjete.GlidePackage.GlideApp;
import dorsaren.midjete.R;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.List;

public class FontAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set from outside; while it is null there is no ad row.
     */
    public UnifiedNativeAd nativeAd;

    private final int NATIVE_AD_TAG = 666;
    private final int ITEM_TAG = 69;
    public int NATIVE_POSITION = 2;
    /**
     * Number of font rows; because fonts are numbered from 1 to fontCount, each of those asset
     * files is looked up.
     */
    private int fontCount;
    private Context mContext;
    /**
     * 1-based number of the font that shows the check mark.
     */
    public int currentFont;
    /**
     * Text colour for the previews; the three-argument constructor leaves it at 0.
     */
    private int color;

    public FontAdapter(Context context, int fontCount, int currentFont) {
        this.mContext = context;
        this.fontCount = fontCount;
        this.currentFont = currentFont;
    }

    public FontAdapter(Context context, int fontCount, int currentFont, int color) {
        this.mContext = context;
        this.fontCount = fontCount;
        this.currentFont = currentFont;
        this.color = color;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View v;
        switch (viewType) {
            case NATIVE_AD_TAG:
                v = inflater.inflate(R.layout.list_native_ad, parent, false);
                holder = new ViewHolderNativeAd(v);
                break;
            case ITEM_TAG:
            default:
                v = inflater.inflate(R.layout.cardview_font, parent, false);
                // The cast requires the root of cardview_font to be a LinearLayout.
                holder = new ViewHolderItem((LinearLayout) v);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

        int viewType = getItemViewType(i);

        switch (viewType) {
            case NATIVE_AD_TAG:
                ViewHolderNativeAd holderNativeAd = (ViewHolderNativeAd) holder;
                if (nativeAd != null) {
                    // Same ad rendering as in EmotionsAdapter: a fresh ad view replaces the
                    // container's children on every bind.
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.main_native_ad, null);
                    adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
                    adView.setImageView(adView.findViewById(R.id.contentad_image));
                    adView.setBodyView(adView.findViewById(R.id.contentad_body));
                    adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

                    ((TextView) adView.getHeadlineView()).setText(reformatText(nativeAd.getHeadline(), 30));

                    ((TextView) adView.getBodyView()).setText(reformatText(nativeAd.getBody(), 90));

                    ((TextView) adView.getCallToActionView()).setText(reformatText(nativeAd.getCallToAction(), 15));

                    List<NativeAd.Image> images = nativeAd.getImages();
                    if (images.size() > 0)
                        ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());

                    adView.setNativeAd(nativeAd);

                    holderNativeAd.view.removeAllViews();
                    holderNativeAd.view.setVisibility(View.VISIBLE);
                    holderNativeAd.view.addView(adView);

                    Log.v("NATIVE_TEST", "object received");

                } else {
                    if (holderNativeAd != null)
                        holderNativeAd.view.setVisibility(View.GONE);
                    Log.v("NATIVE_TEST", "object NOT received");
                }
                break;
            case ITEM_TAG:
            default:
                // With NATIVE_POSITION 2, position 3 becomes index 2, which shows font3.ttf.
                if (nativeAd != null && i > NATIVE_POSITION) {
                    i--;
                }

                ViewHolderItem holderItem = (ViewHolderItem) holder;
                // i is 0-based but file names start at 1, so index 0 loads font1.ttf.
                String fontName = "font" + String.valueOf(i + 1) + ".ttf";
                TextView infoText = holderItem.mLinearLayout.findViewById(R.id.info_text);
                try {
                    // If a font fails to load, the error is ignored and the view keeps its
                    // previous typeface.
                    infoText.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "font/" + fontName));
                } catch (RuntimeException e) {
                }

                infoText.setTextColor(color);

                ImageView checkedImage = holderItem.mLinearLayout.findViewById(R.id.checkedImage);
                // currentFont is 1-based, hence the comparison with i + 1.
                if (currentFont == i + 1) {
                    if (checkedImage != null) {
                        GlideApp.with(mContext).load(R.drawable.btn_checked).into(checkedImage);
                        checkedImage.setVisibility(View.VISIBLE);
                    }
                } else {
                    checkedImage.setVisibility(View.INVISIBLE);
                }

                // Captured after the ad shift, so the tap reports the font index rather than the
                // adapter position.
                final int currentPosition = i;
                CardView cardView = holderItem.mLinearLayout.findViewById(R.id.card_view);
                // Activity.setResult(int) sets the result code, so the font number itself comes
                // back as the result code, and the picker then finishes immediately.
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((FontPickerActivity)mContext).setResult(currentPosition + 1);
                        ((FontPickerActivity)mContext).finish();
                    }
                });
                break;
        }
    }

    /**
     * Same truncation as in EmotionsAdapter. For example, a 100-character body with maxLength 90
     * becomes 90 characters plus "...", 93 in total; null is returned unchanged.
     */
    public CharSequence reformatText(CharSequence text, int maxLength) {
        if (text != null && text.length() > maxLength) return text.subSequence(0, maxLength) + "...";
        return text;
    }

    @Override
    public int getItemCount() {
        // One extra row for the ad.
        if (nativeAd != null) return fontCount + 1;
        return fontCount;
    }

    @Override
    public int getItemViewType(int position) {
        // Only NATIVE_POSITION can be the ad row, and only while nativeAd is set.
        if (nativeAd != null && position == NATIVE_POSITION) return NATIVE_AD_TAG;
        return ITEM_TAG;
    }

    class ViewHolderNativeAd extends RecyclerView.ViewHolder {
        ConstraintLayout view;

        public ViewHolderNativeAd(View v) {
            super(v);
            view = (ConstraintLayout) v;
        }
    }

    class ViewHolderItem extends RecyclerView.ViewHolder {
        LinearLayout mLinearLayout;

        public ViewHolderItem(LinearLayout v) {
            super(v);
            mLinearLayout = v;
        }
    }
}
