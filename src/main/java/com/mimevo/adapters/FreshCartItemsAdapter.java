package com.mimevo.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.utils.Utils;

import java.util.ArrayList;

import product.clicklabs.jugnoo.utils.Fonts;
import production.green.rider.R;

/**
 * The lines of a fresh or meals cart: name, amount, quantity with minus and plus, and in the
 * checkout a remove. A star plan added at checkout is the last line, with its own remove.
 */
public class FreshCartItemsAdapter extends BaseAdapter {

	private FreshActivity activity;
	private ArrayList<SubItem> subItems;
	private boolean isCheckout;
	private Callback callback;
	private MenusCartItemsAdapter.Callback subscriptionCallback;
	private String currencyCode, currency;
	private UserCheckoutResponse.SubscriptionInfo subscriptionInfo;

	public FreshCartItemsAdapter(FreshActivity activity, ArrayList<SubItem> subItems, boolean isCheckout, Callback callback,
								 MenusCartItemsAdapter.Callback subscriptionCallback, String currencyCode, String currency) {
		this.activity = activity;
		this.subItems = subItems;
		this.isCheckout = isCheckout;
		this.callback = callback;
		this.subscriptionCallback = subscriptionCallback;
		this.currencyCode = currencyCode;
		this.currency = currency;
	}

	/**
	 * The star plan line shows while subscriptionInfo holds a subscription.
	 */
	public void setResults(ArrayList<SubItem> subItems, UserCheckoutResponse.SubscriptionInfo subscriptionInfo,
						   String currencyCode, String currency) {
		this.subItems = subItems;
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
		return subItems.size() + (hasSubscription() ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return position < subItems.size() ? subItems.get(position) : subscriptionInfo;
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

		if (position >= subItems.size()) {
			textViewName.setText(subscriptionInfo.getDescription());
			textViewPrice.setText(Utils.formatCurrencyAmount(subscriptionInfo.getSubscription().getAmount(), currencyCode, currency));
			textViewQuantity.setVisibility(View.GONE);
			textViewMinus.setVisibility(View.GONE);
			textViewPlus.setVisibility(View.GONE);
			convertView.setOnClickListener(null);
			textViewRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					subscriptionCallback.onSubscriptionRemoved();
				}
			});
			return convertView;
		}

		final SubItem subItem = subItems.get(position);
		textViewName.setText(subItem.getSubItemName() + " (" + subItem.getUnit() + ")");
		textViewPrice.setText(Utils.formatCurrencyAmount(subItem.getPrice() * subItem.getQuantitySelected(), currencyCode, currency));
		textViewQuantity.setVisibility(View.VISIBLE);
		textViewMinus.setVisibility(View.VISIBLE);
		textViewPlus.setVisibility(View.VISIBLE);
		textViewQuantity.setText(String.valueOf(subItem.getQuantitySelected()));
		textViewPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (callback.canAddItem(position, subItem)) {
					subItem.setQuantitySelected(subItem.getQuantitySelected() + 1);
					callback.onCartItemChanged(subItem.getQuantitySelected(), subItem);
					notifyDataSetChanged();
				}
			}
		});
		textViewMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subItem.setQuantitySelected(subItem.getQuantitySelected() - 1);
				callback.onMinusClicked(position, subItem);
				notifyDataSetChanged();
			}
		});
		textViewRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				subItem.setQuantitySelected(0);
				callback.onMinusClicked(position, subItem);
				notifyDataSetChanged();
			}
		});
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onItemClick(position, subItem);
			}
		});
		return convertView;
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
