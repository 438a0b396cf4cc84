/*
 * Shows one card per theme, tinting the drawable mIdImages[i] with the color mDataset[i]. Tapping
 * a card starts TextStyleActivity for a result, passing the theme index. The context must be
 * MainActivity, which receives the result under THEME_CODE.
 */
package dorsaren.midjete.Adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dorsaren.midjete.Customization.TextStyleActivity;
import dorsaren.midjete.MainActivity;
import dorsaren.midjete.R;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ViewHolder>  {

    private Context mContext;

   private int[] mDataset;
   private int[] mIdImages;


    public ThemeAdapter(Context context, int[] colorPalette, int[] idDrawables){
        super();
        // Both arrays are read by the same index, so idDrawables needs at least as many entries as
        // colorPalette, whose length sets the row count.
        mDataset = colorPalette;
        mIdImages = idDrawables;
        mContext = context;
    }



    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout mLinearLayout = (LinearLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cardview_theme, parent, false);
        return new ViewHolder(mLinearLayout);
    }




    public static class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout mLinearLayout;

        private ViewHolder( LinearLayout linearLayout) {
            super(linearLayout);
            mLinearLayout = linearLayout;

        }

    }


    @Override
    public void onBindViewHolder(ViewHolder holder, final int i) {

        ImageView imageView = holder.mLinearLayout.findViewById(R.id.themeIndicator);

        imageView.setImageResource(mIdImages[i]);
        // setColorFilter with a plain color tints in SRC_ATOP mode, so the drawable's opaque
        // pixels take the theme color.
        imageView.setColorFilter(mDataset[i]);

        CardView cv = holder.mLinearLayout.findViewById(R.id.card_view);
        cv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext,TextStyleActivity.class);
                // The row index i is final so the listener can send it as "themeId". It matches
                // the array index used for the tint.
                intent.putExtra("themeId", i);
                ((MainActivity) mContext).startActivityForResult(intent,MainActivity.THEME_CODE);
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDataset.length;
    }
}
