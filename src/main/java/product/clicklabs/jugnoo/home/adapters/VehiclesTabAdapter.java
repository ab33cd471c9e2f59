/*
 * Lists the regions as tabs built in code and marks the one that RequestRideOptionsFragment
 * reports as selected, so the panel's showOptions must have run before any tab is bound. A tap
 * forwards the tab's position to the activity, which owns the selection. In confirmation mode taps
 * do nothing.
 */
package product.clicklabs.jugnoo.home.adapters;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.home.models.Region;
import production.green.rider.R;

/**
 * The vehicles on offer as tabs; the selected one is marked, a tap selects another.
 */
public class VehiclesTabAdapter extends RecyclerView.Adapter<VehiclesTabAdapter.ViewHolder> {

    private final HomeActivity activity;
    private ArrayList<Region> regions;
    /**
     * When true, the tabs only show the selection and ignore taps.
     */
    private final boolean confirmation;

    public VehiclesTabAdapter(HomeActivity activity, ArrayList<Region> regions, boolean confirmation) {
        this.activity = activity;
        this.regions = regions;
        this.confirmation = confirmation;
    }

    public void setList(ArrayList<Region> regions) {
        this.regions = regions;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView tab = new TextView(activity);
        tab.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tab.setGravity(Gravity.CENTER);
        // Padding is in raw pixels, while setTextSize below takes scaled pixels.
        tab.setPadding(36, 0, 36, 0);
        tab.setTextSize(16);
        return new ViewHolder(tab);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        TextView tab = (TextView) holder.itemView;
        Region region = regions.get(position);
        // Compared by reference, so the selected region must be the same object as the one in this
        // list, not an equal copy.
        boolean selected = region == activity.getSlidingBottomPanel().getRequestRideOptionsFragment().getSelectedRegion();
        tab.setText(region.getRegionName());
        tab.setTextColor(ContextCompat.getColor(activity, selected ? R.color.white : R.color.text_color));
        tab.setBackgroundColor(ContextCompat.getColor(activity, selected ? R.color.theme_color : R.color.white));
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's current position is read at tap time because the bound position can
                // be stale after the list changes.
                int pos = holder.getAdapterPosition();
                if (pos != RecyclerView.NO_POSITION && !confirmation) {
                    activity.setVehicleTypeSelected(pos, true, true);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives no tabs.
        return regions == null ? 0 : regions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
