/*
 * RecyclerView adapter for delivery slots. The selected mark comes from the activity's current
 * slot, compared with equals, and not from state kept here. A tap on an open row reports the slot
 * through Callback and then rebinds every row, so each row reads its mark from the activity again.
 */
package com.mimevo.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.Slot;

import java.util.ArrayList;

import product.clicklabs.jugnoo.utils.Fonts;
import production.green.rider.R;

/**
 * The delivery slots of a fresh cart's checkout: day and time of each, the chosen one marked.
 * Only an open slot (is_active_slot 1) can be chosen.
 */
public class DeliverySlotsAdapter extends RecyclerView.Adapter<DeliverySlotsAdapter.ViewHolder> {

	private FreshActivity activity;
	private ArrayList<Slot> slots;
	private Callback callback;

	public DeliverySlotsAdapter(FreshActivity activity, ArrayList<Slot> slots, Callback callback) {
		this.activity = activity;
		this.slots = slots;
		this.callback = callback;
	}

	@Override
	public int getItemCount() {
		return slots == null ? 0 : slots.size();
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_delivery_slot, parent, false));
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		Slot slot = slots.get(position);
		// Closed slots are still listed but shown disabled; the click handler checks the same flag
		// again before reporting.
		boolean open = slot.getIsActiveSlot() == 1;
		holder.textViewDay.setText(slot.getDayName());
		holder.textViewTime.setText(slot.getTimeSlotDisplay());
		holder.itemView.setSelected(slot.equals(activity.getSelectedSlot()));
		holder.itemView.setEnabled(open);
		holder.textViewDay.setEnabled(open);
		holder.textViewTime.setEnabled(open);
	}

	class ViewHolder extends RecyclerView.ViewHolder {
		TextView textViewDay, textViewTime;

		ViewHolder(View itemView) {
			super(itemView);
			textViewDay = (TextView) itemView.findViewById(R.id.textViewSlotDay);
			textViewDay.setTypeface(Fonts.mediumFont(activity));
			textViewTime = (TextView) itemView.findViewById(R.id.textViewSlotTime);
			textViewTime.setTypeface(Fonts.regularFont(activity));
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position = getAdapterPosition();
					// NO_POSITION comes when the row is being removed or the data changed before
					// layout; in that case, or for a closed slot, the tap does nothing.
					if (position == RecyclerView.NO_POSITION || slots.get(position).getIsActiveSlot() != 1) {
						return;
					}
					callback.onDeliverySlotSelected(position, slots.get(position));
					// A full rebind, so both the newly chosen row and the one chosen before update
					// their selected state.
					notifyDataSetChanged();
				}
			});
		}
	}

	public interface Callback {
		void onDeliverySlotSelected(int position, Slot slot);
	}
}
