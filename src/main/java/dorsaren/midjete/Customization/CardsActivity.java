package dorsaren.midjete.Customization;

import android.support.v7.widget.RecyclerView;

import dorsaren.midjete.Adapters.CardsAdapter;
import dorsaren.midjete.Helpers.Constants;

/**
 * Grid of card backgrounds, on the entry's background; returns the chosen card like
 * BackgroundsActivity returns a background.
 */
public class CardsActivity extends BackgroundsActivity {

    @Override
    protected RecyclerView.Adapter createAdapter(int background) {
        return new CardsAdapter(this, Constants.getInstance().cards, getIntent().getIntExtra("card_index", 0));
    }
}
