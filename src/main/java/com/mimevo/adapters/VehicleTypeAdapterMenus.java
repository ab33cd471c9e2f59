/*
 * Renders selectable vehicle-type tabs for checkout VehiclesList items. Each row gets a
 * Picasso-loaded tab image, a name, a selection marker and a computed width. The state shared
 * between binding and clicks is the boolean array selectedFlags, sized from the constructor's
 * list, and the index selectedPosition. A click unmarks the old tab, marks the new one, asks
 * RecyclerView to redraw both and then reports the choice through OnItemSelectedListener. Fare,
 * ETA, offer and surge views are hidden when each holder is created.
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
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.utils.DiscountedFareTextView;
import com.squareup.picasso.Picasso;

import java.util.List;

import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Fonts;

import production.green.rider.R;

public class VehicleTypeAdapterMenus extends RecyclerView.Adapter<VehicleTypeAdapterMenus.ViewHolder> {

    private FreshActivity activity;
    private List<UserCheckoutResponse.VehiclesList> vehicles;
    private OnItemSelectedListener listener;
    /**
     * One flag per vehicle, consulted during binding. After construction and after each click, no
     * more than one flag is true.
     */
    private boolean[] selectedFlags;
    /**
     * The value -1 means no selection and matches RecyclerView.NO_POSITION, which the click
     * handler tests before unmarking the previous tab.
     */
    private int selectedPosition = -1;

    public VehicleTypeAdapterMenus(FreshActivity activity, List<UserCheckoutResponse.VehiclesList> vehicles,
                                   int selectedPosition, OnItemSelectedListener listener) {
        this.activity = activity;
        this.vehicles = vehicles;
        this.selectedPosition = selectedPosition;
        selectedFlags = new boolean[vehicles.size()];
        // The selection is marked only if the index falls inside the list. A value of -1 or one at
        // or beyond the size leaves every tab unmarked.
        if(selectedFlags.length > 0 && selectedPosition >=0 && selectedPosition<selectedFlags.length)
            selectedFlags[selectedPosition] = true;
        this.listener = listener;
    }

    public int getItemCount() {
        return vehicles == null ? 0 : vehicles.size();
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder vh = new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_vehicle, parent, false), activity);
        // Each row gets a fixed height of 125 and a width that wraps content before ASSL.scaleView
        // is applied to the whole item view.
        RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, 125);
        vh.itemView.setLayoutParams(layoutParams);
        ASSL.scaleView(vh.itemView);
        return vh;
    }

    public void onBindViewHolder(ViewHolder holder, int position) {
        int itemPosition = holder.getAdapterPosition();
        if (holder instanceof ViewHolder) {
            holder.nameText.setText(vehicles.get(itemPosition).getName());
            // The flag decides between the tab-selected and tab-normal image URLs and between
            // theme and neutral colours for the name and the marker behind the tab.
            if(selectedFlags[itemPosition]) {
                Picasso.with(activity).load(vehicles.get(itemPosition).getImages().getTabSelected()).placeholder(R.drawable.ic_auto_pool_tab_normal).into(holder.tabImage);
                holder.nameText.setTextColor(activity.getResources().getColor(R.color.theme_color));
                holder.selectedImage.setBackgroundColor(activity.getResources().getColor(R.color.theme_color));
            } else {
                Picasso.with(activity).load(vehicles.get(itemPosition).getImages().getTabNormal()).placeholder(R.drawable.ic_auto_pool_tab_normal).into(holder.tabImage);
                holder.nameText.setTextColor(activity.getResources().getColor(R.color.text_color));
                holder.selectedImage.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }

            // The separator is hidden only on the final tab and explicitly shown on all others,
            // because a recycled holder may have been the last row before.
            if(position==vehicles.size()-1){
                holder.separator.setVisibility(View.GONE);
            } else {
                holder.separator.setVisibility(View.VISIBLE);
            }

            ViewGroup.MarginLayoutParams layoutParams = (RecyclerView.LayoutParams) holder.container.getLayoutParams();
            // The width depends on getItemCount, so it is reassigned on each bind rather than once
            // in onCreateViewHolder.
            layoutParams.width = calculateItemWidth();
            holder.container.setLayoutParams(layoutParams);
        }
    }

    // Shares the 720-unit design width among at most three items, never below 100 units
    private int calculateItemWidth(){
        // With 1 item the width is 720 scaled, with 2 items 360, and with 3 or more items 240.
        // Lists longer than three therefore extend past the design width.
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
            // The surge, ETA, fare, offer and strike-through fare views are hidden here, and
            // nothing in this adapter makes them visible later.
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

            // The previous tab is unmarked and redrawn first, then the tapped tab is marked,
            // stored and redrawn, and only then is the listener called. This way the listener sees
            // the selection state already updated.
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
     * Called once per tap with the chosen VehiclesList item and its adapter position.
     */
    public interface OnItemSelectedListener{
        void onItemSelected(UserCheckoutResponse.VehiclesList info, int position);
    }

    public void setVehicles(List<UserCheckoutResponse.VehiclesList> vehicles){
        // Replaces the list and redraws all rows. selectedFlags is not resized and
        // selectedPosition is not reset, so they still describe the constructor's list.
        this.vehicles = vehicles;
        notifyDataSetChanged();
    }
}
