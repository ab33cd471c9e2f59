package com.mimevo.adapters;

import android.text.TextUtils;

import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.ItemSelected;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of a restaurant cart, one per item: name with its customisations, amount, quantity
 * with minus and plus, and in the checkout a remove. Plus adds one more of the item's last
 * selection; minus takes one off it. A star plan added at checkout is the last line.
 */
public class MenusCartItemsAdapter extends CartItemsAdapter<Item> {

	private Callback callback;

	public MenusCartItemsAdapter(FreshActivity activity, ArrayList<Item> items, boolean isCheckout, Callback callback,
								 String currencyCode, String currency) {
		super(activity, items, isCheckout, callback, currencyCode, currency);
		this.callback = callback;
	}

	@Override
	String getLineName(Item item) {
		StringBuilder name = new StringBuilder(item.getItemName());
		for (ItemSelected itemSelected : item.getItemSelectedList()) {
			if (!TextUtils.isEmpty(itemSelected.getCustomizeText())) {
				name.append("\n").append(itemSelected.getCustomizeText());
			}
		}
		return name.toString();
	}

	@Override
	double getLineAmount(Item item) {
		return item.getTotalPrice();
	}

	@Override
	int getLineQuantity(Item item) {
		return item.getTotalQuantity();
	}

	@Override
	void onPlusClicked(int position, Item item) {
		ItemSelected last = item.getItemSelectedList().get(item.getItemSelectedList().size() - 1);
		last.setQuantity(last.getQuantity() + 1);
		callback.onMenusItemChanged(position, activity.getOpenedVendor().getRestaurantId());
		notifyDataSetChanged();
	}

	@Override
	void onMinusClicked(int position, Item item) {
		List<ItemSelected> selections = item.getItemSelectedList();
		ItemSelected last = selections.get(selections.size() - 1);
		last.setQuantity(last.getQuantity() - 1);
		if (last.getQuantity() <= 0) {
			selections.remove(last);
		}
		callback.removeCartItem(position, item.getTotalQuantity());
		notifyDataSetChanged();
	}

	@Override
	void onRemoveClicked(int position, Item item) {
		item.getItemSelectedList().clear();
		callback.removeCartItem(position, 0);
		notifyDataSetChanged();
	}

	public interface Callback {
		/**
		 * An item's quantity went up.
		 */
		void onMenusItemChanged(int parentPosition, int storeId);

		/**
		 * An item's quantity went down to quantity; at 0 the line goes.
		 */
		void removeCartItem(int position, int quantity);

		/**
		 * The user took the star plan out of the order.
		 */
		void onSubscriptionRemoved();
	}
}
