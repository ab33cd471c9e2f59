/*
 * Shows a list of StripeCardData as plain TextView rows built in code, each with a radio icon on
 * the left and a card icon on the right. Which row is marked comes from selectedCardId, which
 * updateSelection and selectDefaultCard load from the Prefs key "selected_stripe_card" and
 * clearSelection empties; each of these rebinds every row. A row tap does not move the mark
 * itself. It passes the card and its current adapter position to OnSelectedCallback, so the caller
 * has to save the new id and call updateSelection for the radio to change.
 */
package product.clicklabs.jugnoo.adapters;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.stripe.model.StripeCardData;
import product.clicklabs.jugnoo.utils.Prefs;
import production.green.rider.R;

/**
 * The rider's saved cards, one row each; the card whose id is saved under "selected_stripe_card"
 * is marked once updateSelection runs.
 */
public class StripeCardAdapter extends RecyclerView.Adapter<StripeCardAdapter.ViewHolder> {

    /**
     * The caller's list itself is kept, so changes the caller makes to it show only after
     * refreshList or another notify call.
     */
    private final ArrayList<StripeCardData> cards;
    private final Typeface typeface;
    private final OnSelectedCallback callback;
    private final Activity activity;
    /**
     * Null before the first load and after clearSelection; equals(null) is false for every card
     * id, so then no row is marked.
     */
    private String selectedCardId;

    public StripeCardAdapter(ArrayList<StripeCardData> cards, RecyclerView recyclerView, Typeface typeface,
                             OnSelectedCallback callback, Activity activity) {
        this.cards = cards;
        this.typeface = typeface;
        this.callback = callback;
        this.activity = activity;
    }

    /** Marks the card saved as selected. */
    public void updateSelection() {
        selectedCardId = Prefs.with(activity).getString("selected_stripe_card", "");
        notifyDataSetChanged();
    }

    public void clearSelection() {
        selectedCardId = null;
        notifyDataSetChanged();
    }

    /**
     * Saves the first card as the selected one when none of the list is saved yet, then marks the
     * saved card.
     */
    public void selectDefaultCard() {
        String saved = Prefs.with(activity).getString("selected_stripe_card", "");
        // Stops at the first card whose id equals the saved one and leaves Prefs as they are.
        for (StripeCardData card : cards) {
            if (card.getCardId().equals(saved)) {
                updateSelection();
                return;
            }
        }
        // Example: the saved id belongs to a card no longer in the list, so the loop falls
        // through, the id of cards.get(0) is saved, and that card is marked. With an empty list
        // nothing is saved and updateSelection reloads the old value.
        if (cards.size() > 0) {
            Prefs.with(activity).save("selected_stripe_card", cards.get(0).getCardId());
        }
        updateSelection();
    }

    public void refreshList() {
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(activity);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Padding and drawable padding are raw pixels, not dp.
        row.setPadding(20, 16, 20, 16);
        row.setCompoundDrawablePadding(16);
        if (typeface != null) {
            row.setTypeface(typeface);
        }
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final StripeCardData card = cards.get(position);
        TextView row = (TextView) holder.itemView;
        row.setText(activity.getString(R.string.card_number_format, card.getBrand(), card.getLast4()));
        // The left slot holds the radio state and the right slot the card icon; 0 leaves the top
        // and bottom slots empty.
        row.setCompoundDrawablesWithIntrinsicBounds(card.getCardId().equals(selectedCardId)
                ? R.drawable.ic_radio_button_selected : R.drawable.ic_radio_button_normal, 0, R.drawable.ic_card_default, 0);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens rather than captured at bind time,
                // because rows can shift after binding; NO_POSITION, for a row being removed or
                // not yet laid out, is ignored.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    callback.onCardSelected(cards.get(pos), pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return cards == null ? 0 : cards.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnSelectedCallback {
        void onCardSelected(StripeCardData stripeCardData, int position);
    }
}
