package com.mimevo.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.ItemSelected;
import com.mimevo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import product.clicklabs.jugnoo.utils.Fonts;
import production.green.rider.R;

/**
 * The lines of a restaurant cart, one per item: name with its customisations, amount, quantity
 * with minus and plus, and in the checkout a remove. Plus adds one more of the item's last
 * selection; minus takes one off it. A star plan added at checkout is the last line.
 */
public class MenusCartItemsAdapter extends BaseAdapter {

	private FreshActivity activity;
	private ArrayList<Item> items;
	private boolean isCheckout;
	private Callback callback;
	private String currencyCode, currency;
	private UserCheckoutResponse.SubscriptionInfo subscriptionInfo;

	public MenusCartItemsAdapter(FreshActivity activity, ArrayList<Item> items, boolean isCheckout, Callback callback,
								 String currencyCode, String currency) {
		this.activity = activity;
		this.items = items;
		this.isCheckout = isCheckout;
		this.callback = callback;
		this.currencyCode = currencyCode;
		this.currency = currency;
	}

	/**
	 * The star plan line shows while subscriptionInfo holds a subscription.
	 */
	public void setResults(ArrayList<Item> items, UserCheckoutResponse.SubscriptionInfo subscriptionInfo,
						   String currencyCode, String currency) {
		this.items = items;
		this.subscriptionInfo = subscriptionInfo;
		this.currencyCode = currencyCode;
		this.currency = currency;
		notifyDataSetChanged();
	}

	private boolean hasSubscription() {
		return subscriptionInfo != null && subscriptionInfo.getSubscription() != null;
	}

	@Override
	public int getCount() {
		return items.size() + (hasSubscription() ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return position < items.size() ? items.get(position) : subscriptionInfo;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_cart_item, parent, false);
		}
		TextView textViewName = (TextView) convertView.findViewById(R.id.textViewItemName);
		TextView textViewPrice = (TextView) convertView.findViewById(R.id.textViewItemPrice);
		TextView textViewQuantity = (TextView) convertView.findViewById(R.id.textViewItemQuantity);
		TextView textViewMinus = (TextView) convertView.findViewById(R.id.textViewItemMinus);
		TextView textViewPlus = (TextView) convertView.findViewById(R.id.textViewItemPlus);
		TextView textViewRemove = (TextView) convertView.findViewById(R.id.textViewItemRemove);
		textViewName.setTypeface(Fonts.mediumFont(activity));
		textViewPrice.setTypeface(Fonts.regularFont(activity));
		textViewRemove.setVisibility(isCheckout ? View.VISIBLE : View.GONE);

		if (position >= items.size()) {
			textViewName.setText(subscriptionInfo.getDescription());
			textViewPrice.setText(Utils.formatCurrencyAmount(subscriptionInfo.getSubscription().getAmount(), currencyCode, currency));
			textViewQuantity.setVisibility(View.GONE);
			textViewMinus.setVisibility(View.GONE);
			textViewPlus.setVisibility(View.GONE);
			textViewRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callback.onSubscriptionRemoved();
				}
			});
			return convertView;
		}

		final Item item = items.get(position);
		StringBuilder name = new StringBuilder(item.getItemName());
		for (ItemSelected itemSelected : item.getItemSelectedList()) {
			if (!TextUtils.isEmpty(itemSelected.getCustomizeText())) {
				name.append("\n").append(itemSelected.getCustomizeText());
			}
		}
		textViewName.setText(name.toString());
		textViewPrice.setText(Utils.formatCurrencyAmount(item.getTotalPrice(), currencyCode, currency));
		textViewQuantity.setVisibility(View.VISIBLE);
		textViewMinus.setVisibility(View.VISIBLE);
		textViewPlus.setVisibility(View.VISIBLE);
		textViewQuantity.setText(String.valueOf(item.getTotalQuantity()));
		textViewPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ItemSelected last = item.getItemSelectedList().get(item.getItemSelectedList().size() - 1);
				last.setQuantity(last.getQuantity() + 1);
				callback.onMenusItemChanged(position, activity.getVendor().getRestaurantId());
				notifyDataSetChanged();
			}
		});
		textViewMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				List<ItemSelected> selections = item.getItemSelectedList();
				ItemSelected last = selections.get(selections.size() - 1);
				last.setQuantity(last.getQuantity() - 1);
				if (last.getQuantity() <= 0) {
					selections.remove(last);
				}
				callback.removeCartItem(position, item.getTotalQuantity());
				notifyDataSetChanged();
			}
		});
		textViewRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				item.getItemSelectedList().clear();
				callback.removeCartItem(position, 0);
				notifyDataSetChanged();
			}
		});
		return convertView;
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
