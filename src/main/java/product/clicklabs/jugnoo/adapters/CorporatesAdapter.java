/*
 * RecyclerView adapter that draws each Corporate as a plain TextView with a radio-button drawable
 * on its left. pickedPosition holds the last tapped row and showSelection decides whether any row
 * shows the selected drawable; both are read at bind time, so each change goes through
 * notifyDataSetChanged to redraw every row. Taps report the Corporate to the callback given at
 * construction.
 */
package product.clicklabs.jugnoo.adapters;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.retrofit.model.Corporate;
import production.green.rider.R;

/**
 * The businesses the rider may bill rides to, one row each. A tap picks the corporate;
 * updateSelection marks the one picked (the first until one is), clearSelection unmarks it.
 */
public class CorporatesAdapter extends RecyclerView.Adapter<CorporatesAdapter.ViewHolder> {

    private final ArrayList<Corporate> corporates;
    private final Typeface typeface;
    private final OnSelectedCallback callback;
    /**
     * Not checked against the list; if the list shrinks below this position, no row shows as
     * picked.
     */
    private int pickedPosition = 0;
    private boolean showSelection;

    public CorporatesAdapter(ArrayList<Corporate> corporates, RecyclerView recyclerView, Typeface typeface,
                             OnSelectedCallback callback) {
        this.corporates = corporates;
        this.typeface = typeface;
        this.callback = callback;
    }

    public void updateSelection() {
        showSelection = true;
        notifyDataSetChanged();
    }

    public void clearSelection() {
        showSelection = false;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // These padding values are raw pixels, not density-independent units.
        row.setPadding(60, 12, 20, 12);
        row.setCompoundDrawablePadding(16);
        if (typeface != null) {
            row.setTypeface(typeface);
        }
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        TextView row = (TextView) holder.itemView;
        row.setText(corporates.get(position).getBusinessName());
        // A row shows selected only while showSelection is true and it is the picked row; for
        // example, after clearSelection a tap still moves pickedPosition, but every row stays
        // unselected.
        row.setCompoundDrawablesWithIntrinsicBounds(showSelection && position == pickedPosition
                ? R.drawable.ic_radio_button_selected : R.drawable.ic_radio_button_normal, 0, 0, 0);
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time instead of the bound one, because the holder
                // can be rebound to another row; NO_POSITION, given during a pending layout or
                // after removal, makes the tap do nothing.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION) {
                    // Set before the callback runs, so a callback that calls updateSelection marks
                    // this row.
                    pickedPosition = pos;
                    callback.onCorporateSelected(corporates.get(pos));
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder never reads it.
        return corporates == null ? 0 : corporates.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnSelectedCallback {
        void onCorporateSelected(Corporate corporate);
    }
}
