/*
 * Renders a strip of vehicle-type tabs from feed VehicleInfo items, where one tab can be marked as
 * selected. Selection lives in two fields: selectedFlags, with one flag per vehicle sized in the
 * constructor, and selectedPosition. A click clears the old flag, sets the new one, redraws both
 * rows and then calls the listener. Binding picks the selected or normal tab image for Picasso,
 * colours the name and marker, hides the last separator and sets the width from
 * calculateItemWidth. The fare, ETA, offer and surge views are hidden when a holder is built and
 * are never shown again here.
 */
package com.mimevo.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.feed.VehicleInfo;
import com.mimevo.utils.DiscountedFareTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Fonts;

import production.green.rider.R;

public class VehicleTypeAdapterFeed extends RecyclerView.Adapter<VehicleTypeAdapterFeed.ViewHolder> {

    private FreshActivity activity;
    private List<VehicleInfo> vehicles;
    private OnItemSelectedListener listener;
    /**
     * Parallel to vehicles and read by onBindViewHolder to choose the selected or normal look. The
     * constructor and the click handler each leave at most one flag set to true.
     */
    private boolean[] selectedFlags;
    /**
     * Starts at -1, which equals RecyclerView.NO_POSITION, the value the click handler checks to
     * skip clearing a previous selection.
     */
    private int selectedPosition = -1;

    public VehicleTypeAdapterFeed(FreshActivity activity, List<VehicleInfo> vehicles,
                                  int selectedPosition, OnItemSelectedListener listener) {
        this.activity = activity;
        this.vehicles = vehicles;
        this.selectedPosition = selectedPosition;
        selectedFlags = new boolean[vehicles.size()];
        // The initial selection is applied only when it is in range. For example, with 4 vehicles
        // and selectedPosition 5 no tab is highlighted, yet the field still holds 5.
        if(selectedFlags.length > 0 && selectedPosition >=0 && selectedPosition<selectedFlags.length)
            selectedFlags[selectedPosition] = true;
        this.listener = listener;
    }

    public int getItemCount() {
        return vehicles == null ? 0 : vehicles.size();
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_vehicle, parent, false), activity);
        // Row height is fixed at 125 and width wraps content. The view is then passed to
        // ASSL.scaleView together with the rest of its hierarchy.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, 125);
        vh.itemView.setLayoutParams(layoutParams);
        ASSL.scaleView(vh.itemView);
        return vh;
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        int itemPosition = holder.getAdapterPosition();
        if (holder instanceof ViewHolder) {
            holder.nameText.setText(vehicles.get(itemPosition).getName());
            // A selected tab loads its tab-selected image and uses the theme colour for the name
            // and marker. An unselected tab loads the normal image, uses the text colour and a
            // white marker. Both cases share the same placeholder drawable.
            if(selectedFlags[itemPosition]) {
                Picasso.with(activity).load(vehicles.get(itemPosition).getImages().getTabSelected()).placeholder(R.drawable.ic_auto_pool_tab_normal).into(holder.tabImage);
                holder.nameText.setTextColor(activity.getResources().getColor(R.color.theme_color));
                holder.selectedImage.setBackgroundColor(activity.getResources().getColor(R.color.theme_color));
            } else {
                Picasso.with(activity).load(vehicles.get(itemPosition).getImages().getTabNormal()).placeholder(R.drawable.ic_auto_pool_tab_normal).into(holder.tabImage);
                holder.nameText.setTextColor(activity.getResources().getColor(R.color.text_color));
                holder.selectedImage.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }

            // The last tab hides its separator so that no divider trails the strip, and every
            // other tab shows it again because views are recycled.
            if(position==vehicles.size()-1){
                holder.separator.setVisibility(View.GONE);
            } else {
                holder.separator.setVisibility(View.VISIBLE);
            }

            ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) holder.container.getLayoutParams();
            // Width is recomputed on every bind because it depends on the current item count,
            // which setVehicles can change.
            layoutParams.width = calculateItemWidth();
            holder.container.setLayoutParams(layoutParams);
        }
    }

    // Shares the 720-unit design width among at most three items, never below 100 units
    private int calculateItemWidth(){
        // Worked through: 2 items give 720/2 = 360 before scaling, 3 items give 240, and 5 items
        // still divide by 3 to give 240. Only the first three tabs therefore fit the design width,
        // and the rest are reached beyond it.
        int divisions = 3;
        if(getItemCount() <=3){
            divisions = getItemCount();
        }
        int width = (int) ((720f / divisions) * ASSL.getScale());
        int minWidth = (int) (100 * ASSL.getScale());
        if(width < minWidth){
            width = minWidth;
        }
        return width;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText, fareText, etaText, offerTagText;
        public DiscountedFareTextView fareStrikeText;
        public RelativeLayout container;
        public ImageView tabImage, selectedImage, surgeImage, separator;

        public ViewHolder(View convertView, Activity activity) {
            super(convertView);
            container = (RelativeLayout) convertView.findViewById(R.id.relative);
            separator = (ImageView) convertView.findViewById(R.id.imageViewSep);
            tabImage = (ImageView) convertView.findViewById(R.id.imageViewTab);
            surgeImage = (ImageView) convertView.findViewById(R.id.imageViewMultipleSurge);
            // These extra views are hidden once when the holder is built, and onBindViewHolder
            // never changes them.
            surgeImage.setVisibility(View.GONE);
            selectedImage = (ImageView) convertView.findViewById(R.id.imageViewSelected);
            nameText = (TextView) convertView.findViewById(R.id.textViewVehicleName);
            nameText.setTypeface(Fonts.mediumFont(activity), Typeface.BOLD);
            etaText = (TextView) convertView.findViewById(R.id.tvETA);
            etaText.setVisibility(View.GONE);
            etaText.setTypeface(Fonts.regularFont(activity));
            fareText = (TextView) convertView.findViewById(R.id.tvVehicleFare);
            fareText.setVisibility(View.GONE);
            fareText.setTypeface(Fonts.regularFont(activity));
            offerTagText = (TextView) convertView.findViewById(R.id.tvOfferTag);
            offerTagText.setTypeface(Fonts.light(activity));
            offerTagText.setVisibility(View.GONE);
            fareStrikeText = (DiscountedFareTextView) convertView.findViewById(R.id.tvVehicleFareStrike);
            fareStrikeText.setVisibility(View.GONE);
            fareStrikeText.setTypeface(Fonts.light(activity));

            convertView.findViewById(R.id.linearLayoutContainer).setBackgroundColor(Color.WHITE);

            // The steps run in order: clear and redraw the old tab, mark and redraw the new one,
            // then notify the listener. Tapping the already selected tab clears and resets the
            // same flag and still calls the listener.
            convertView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if(selectedPosition != RecyclerView.NO_POSITION && selectedPosition < vehicles.size()) {
                    selectedFlags[selectedPosition] = false;
                    notifyItemChanged(selectedPosition);
                }
                selectedFlags[position] = true;
                selectedPosition = position;
                notifyItemChanged(selectedPosition);
                listener.onItemSelected(vehicles.get(position), position);

            });
        }
    }

    /**
     * Receives the tapped vehicle and its adapter position after the selection flags have been
     * updated.
     */
    public interface OnItemSelectedListener{
        void onItemSelected(VehicleInfo info, int position);
    }

    public void setVehicles(List<VehicleInfo> vehicles){
        // Only the list is replaced. selectedFlags keeps the size from the constructor, and
        // selectedPosition keeps its value.
        this.vehicles = vehicles;
        notifyDataSetChanged();
    }

}
