package com.mimevo.adapters;

import android.view.View;
import android.view.ViewGroup;

import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.SubItem;

import java.util.ArrayList;

/**
 * The lines of a fresh or meals cart: name, amount, quantity with minus and plus, and in the
 * checkout a remove. A star plan added at checkout is the last line, with its own remove.
 */
public class FreshCartItemsAdapter extends CartItemsAdapter<SubItem> {

	private Callback callback;

	public FreshCartItemsAdapter(FreshActivity activity, ArrayList<SubItem> subItems, boolean isCheckout, Callback callback,
								 MenusCartItemsAdapter.Callback subscriptionCallback, String currencyCode, String currency) {
		super(activity, subItems, isCheckout, subscriptionCallback, currencyCode, currency);
		this.callback = callback;
	}

	/**
	 * A tap on an item's line opens the item; the star plan line opens nothing.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		if (position >= items.size()) {
			convertView.setOnClickListener(null);
			return convertView;
		}
		final SubItem subItem = items.get(position);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onItemClick(position, subItem);
			}
		});
		return convertView;
	}

	@Override
	String getLineName(SubItem subItem) {
		return subItem.getSubItemName() + " (" + subItem.getUnit() + ")";
	}

	@Override
	double getLineAmount(SubItem subItem) {
		return subItem.getPrice() * subItem.getQuantitySelected();
	}

	@Override
	int getLineQuantity(SubItem subItem) {
		return subItem.getQuantitySelected();
	}

	@Override
	void onPlusClicked(int position, SubItem subItem) {
		if (callback.canAddItem(position, subItem)) {
			subItem.setQuantitySelected(subItem.getQuantitySelected() + 1);
			callback.onCartItemChanged(subItem.getQuantitySelected(), subItem);
			notifyDataSetChanged();
		}
	}

	@Override
	void onMinusClicked(int position, SubItem subItem) {
		subItem.setQuantitySelected(subItem.getQuantitySelected() - 1);
		callback.onMinusClicked(position, subItem);
		notifyDataSetChanged();
	}

	@Override
	void onRemoveClicked(int position, SubItem subItem) {
		subItem.setQuantitySelected(0);
		callback.onMinusClicked(position, subItem);
		notifyDataSetChanged();
	}

	public interface Callback {
		/**
		 * The quantity went up to quantity.
		 */
		void onCartItemChanged(int quantity, SubItem subItem);

		/**
		 * The quantity went down, to 0 when the line was removed.
		 */
		void onMinusClicked(int position, SubItem subItem);

		void onItemClick(int parentPosition, SubItem subItem);

		boolean canAddItem(int parentPosition, SubItem subItem);
	}
}
