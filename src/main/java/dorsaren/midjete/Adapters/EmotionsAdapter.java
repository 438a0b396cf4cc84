/*
 * Builds the emotion picker list, where each card shows an emotion's name and either its picture
 * or a blank image with a lock, depending on flags in the LOCK preferences. A native ad can occupy
 * one slot. Once nativeAd is set, getItemCount adds one row and getItemViewType reports the ad
 * type at NATIVE_POSITION, so onBindViewHolder shifts later positions down by one to reach the
 * emotion index. A tap on an unlocked card stores its index in currentChosen, clears its new flag
 * and passes the index to EmotionsActivity.setEmotion, so the context has to be that activity.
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

import dorsaren.midjete.Customization.EmotionsActivity;
import dorsaren.midjete.GlidePackage.GlideApp;
import dorsaren.midjete.R;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

public class EmotionsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Assigned from outside; while it is null there is no ad row and every row is an emotion card.
     * Setting it changes both the item count and the position mapping.
     */
    public UnifiedNativeAd nativeAd;

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; they only need to differ from each other.
     */
    public final int NATIVE_AD_TAG = 666;
    public final int ITEM_TAG = 69;
    /**
     * Adapter position of the ad row; when an ad is present, every row after it shows the emotion
     * at position - 1.
     */
    public int NATIVE_POSITION = 2;

    private String[] names;
    /**
     * Only its size is read, to count rows; names and drawables are looked up by emotion index
     * instead.
     */
    private ArrayList<Integer> mDataset;
    private Context mContext;
    /**
     * Index of the selected emotion, counted in emotion indices rather than adapter positions; the
     * card with this index shows the chosen marker.
     */
    public int currentChosen = 0;

    public EmotionsAdapter(Context context, ArrayList<Integer> data, int currentChosen) {
        this.mContext = context;
        this.mDataset = data;
        this.currentChosen = currentChosen;

        // Names are indexed by emotion index, so the array needs at least as many entries as
        // mDataset.
        names = mContext.getResources().getStringArray(R.array.emotionNames);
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
                v = inflater.inflate(R.layout.cardview_emotion, parent, false);
                // The cast requires the root of cardview_emotion to be a LinearLayout.
                holder = new ViewHolderItem((LinearLayout) v);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

        // Kept unshifted for the click handler, which applies the ad offset itself because i is
        // decremented below.
        int position = i;
        int viewType = getItemViewType(i);

        switch (viewType) {
            case NATIVE_AD_TAG:
                ViewHolderNativeAd holderNativeAd = (ViewHolderNativeAd) holder;
                if (nativeAd != null) {
                    // A fresh ad view is inflated on every bind and replaces whatever the
                    // container held, so a recycled ad row never shows two ads.
                    UnifiedNativeAdView adView = (UnifiedNativeAdView) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.main_native_ad, null);
                    adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
                    adView.setImageView(adView.findViewById(R.id.contentad_image));
                    adView.setBodyView(adView.findViewById(R.id.contentad_body));
                    adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

                    ((TextView) adView.getHeadlineView()).setText(reformatText(nativeAd.getHeadline(), 30));

                    ((TextView) adView.getBodyView()).setText(reformatText(nativeAd.getBody(), 90));

                    ((TextView) adView.getCallToActionView()).setText(reformatText(nativeAd.getCallToAction(), 15));

                    // Only the first image is used; if there is none, the image view keeps its
                    // layout default.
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
                // Example with NATIVE_POSITION 2: positions 0 and 1 show emotions 0 and 1,
                // position 2 is the ad, and position 3 shows emotion 2.
                if (nativeAd != null && i > NATIVE_POSITION) {
                    i--;
                }

                ViewHolderItem holderItem = (ViewHolderItem) holder;

                TextView text = holderItem.mLinearLayout.findViewById(R.id.emotionName);
                text.setText(names[i]);
                ImageView image = holderItem.mLinearLayout.findViewById(R.id.emotion_image);
                ImageView lock = holderItem.mLinearLayout.findViewById(R.id.lock_image);
                ImageView chosenImage = holderItem.mLinearLayout.findViewById(R.id.chosen_image);

                SharedPreferences sharedPref = mContext.getSharedPreferences("LOCK", Context.MODE_PRIVATE);
                // Each emotion counts as locked until the LOCK preferences hold false for
                // emotion_<index>.
                boolean locked = sharedPref.getBoolean("emotion_" + i, true);

                if (locked) {
                    lock.setVisibility(View.VISIBLE);
                    if (image != null) {
                        try {
                            // Locked cards load the empty drawable, so a recycled card does not
                            // keep an unlocked emotion's picture.
                            GlideApp.with(mContext).load(R.drawable.empty).into(image);
                        } catch (Exception | OutOfMemoryError e) {
                            // Load failures, including OutOfMemoryError, are only logged and leave
                            // the image unchanged.
                            Log.v("TAG", "OOM happened");
                        }
                    }
                } else {
                    lock.setVisibility(View.INVISIBLE);

                    String editedName = "emotion_" + i;
                    // Drawables are found by name (emotion_0, emotion_1 and so on), using the same
                    // pattern as the preference keys.
                    int resourceId = mContext.getResources().getIdentifier(editedName, "drawable", mContext.getPackageName());

                    if (image != null) {
                        try {
                            GlideApp.with(mContext).load(resourceId).thumbnail(0.5f).into(image);
                        } catch (Exception | OutOfMemoryError e) {
                            Log.v("TAG", "OOM happened");
                        }
                    }
                }

                //set Notification icon
                ImageView presentImage = holderItem.mLinearLayout.findViewById(R.id.present_image);
                // New-emotion flag, false by default; the first tap on an unlocked card clears it.
                boolean present = sharedPref.getBoolean("emotion_" + i + "_present", false);
                if(present) {
                    presentImage.setVisibility(View.VISIBLE);
                } else {
                    presentImage.setVisibility(View.INVISIBLE);
                }

                //Set chosen icon
                if (i == currentChosen) {
                    chosenImage.setVisibility(View.VISIBLE);
                } else {
                    chosenImage.setVisibility(View.INVISIBLE);
                }

                CardView cardView = holderItem.mLinearLayout.findViewById(R.id.card_view);
                cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // locked and present are captured at bind time, and taps on locked cards
                        // do nothing.
                        if (!locked) {
                            if (nativeAd != null && position > NATIVE_POSITION) {
                                // Applies the same ad offset as above to the unshifted position,
                                // so currentChosen ends up equal to this card's emotion index.
                                currentChosen = position - 1;
                            } else {
                                currentChosen = position;
                            }

                            //Remove notification icon
                            if (present) {
                                presentImage.setVisibility(View.INVISIBLE);
                                SharedPreferences sharedPref = mContext.getSharedPreferences("LOCK", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = sharedPref.edit();
                                // Because currentChosen now equals this card's index, this clears
                                // the same flag that was read for the card.
                                editor.putBoolean("emotion_" + currentChosen + "_present", false);
                                editor.apply();
                            }

                            ((EmotionsActivity) mContext).setEmotion(currentChosen);
                        }
                    }
                });
                break;
        }
    }

    /**
     * Cuts text longer than maxLength and appends "...". For example, a 40-character headline with
     * maxLength 30 becomes 30 characters plus "...", 33 in total. Null and shorter text are
     * returned unchanged.
     */
    public CharSequence reformatText(CharSequence text, int maxLength) {
        if (text != null && text.length() > maxLength) return text.subSequence(0, maxLength) + "...";
        return text;
    }

    @Override
    public int getItemCount() {
        if (nativeAd != null) return mDataset.size() + 1;
        return mDataset.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only a single position can be the ad row, and only while nativeAd is set.
        if (nativeAd != null && position == NATIVE_POSITION) return NATIVE_AD_TAG;
        return ITEM_TAG;
    }

    class ViewHolderNativeAd extends RecyclerView.ViewHolder {
        ConstraintLayout view;

        public ViewHolderNativeAd(View v) {
            super(v);
            // The cast requires the root of list_native_ad to be a ConstraintLayout.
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
