/*
 * Lists the auto-ride offers from Data.userData as plain text rows under a heading that counts
 * them. onCreateView finds the views and fills both parts at once. update and refreshOffers may be
 * called again later to redraw, but only after onCreateView, since before it the view fields are
 * null.
 */
package product.clicklabs.jugnoo.home.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import production.green.rider.R;

/**
 * Bottom-sheet page 2: the ride offers the rider holds, or a note that there are none.
 */
public class SlidingBottomOffersFragment extends Fragment {

    private LinearLayout offersLayout;
    private TextView titleText, noOffersText;
    /**
     * The rows this fragment added, so a refresh removes only them and keeps the heading and the
     * note in the layout.
     */
    private final ArrayList<View> offerRows = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sliding_bottom_offers, container, false);
        offersLayout = rootView.findViewById(R.id.linearLayoutOffers);
        titleText = rootView.findViewById(R.id.textViewOffersTitle);
        noOffersText = rootView.findViewById(R.id.textViewNoOffers);
        update();
        refreshOffers();
        return rootView;
    }

    private ArrayList<PromoCoupon> getOffers() {
        // Read fresh on each call, so the count and the rows show the current offers;
        // Data.userData must be set.
        return Data.userData.getCoupons(ProductType.AUTO, getActivity(), false);
    }

    /** The heading with the number of offers. */
    public void update() {
        // Example: 3 offers give the offers title followed by " (3)".
        titleText.setText(getString(R.string.offers) + " (" + getOffers().size() + ")");
    }

    /** One row per offer; the note when there are none. */
    public void refreshOffers() {
        for (View row : offerRows) {
            offersLayout.removeView(row);
        }
        offerRows.clear();
        ArrayList<PromoCoupon> offers = getOffers();
        noOffersText.setVisibility(offers.isEmpty() ? View.VISIBLE : View.GONE);
        for (PromoCoupon offer : offers) {
            TextView row = new TextView(getActivity());
            row.setText(offer.getTitle());
            row.setTextColor(getResources().getColor(R.color.text_color, null));
            // Padding is in raw pixels.
            row.setPadding(0, 12, 0, 12);
            offersLayout.addView(row);
            offerRows.add(row);
        }
    }
}
