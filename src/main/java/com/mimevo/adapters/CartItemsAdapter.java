/*
 * Shared list adapter for cart lines. The base class renders every row and the star-plan line,
 * while subclasses supply a line's name, amount and quantity and handle its plus, minus and remove
 * taps. The row count is the item list plus one when a subscription is set, so any position past
 * the items is the plan line, whose remove goes to the subscription callback. setResults swaps the
 * data and refreshes; the list is held as given, so subclasses change the same items they render.
 */
package com.mimevo.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.utils.Utils;

import java.util.ArrayList;

import product.clicklabs.jugnoo.utils.Fonts;
import production.green.rider.R;

/**
 * The lines of a cart, one per item: its name, amount, quantity with minus and plus, and in the
 * checkout a remove. A star plan added at checkout is the last line, with its own remove. The
 * fresh and restaurant carts say what a line of theirs shows and what its buttons do.
 */
abstract class CartItemsAdapter<T> extends BaseAdapter {

	protected FreshActivity activity;
	protected ArrayList<T> items;
	private boolean isCheckout;
	/**
	 * Only its onSubscriptionRemoved is used here, for the plan line's remove.
	 */
	private MenusCartItemsAdapter.Callback subscriptionCallback;
	private String currencyCode, currency;
	/**
	 * Null until setResults is called; the plan line needs both this and its subscription to be
	 * non-null.
	 */
	private UserCheckoutResponse.SubscriptionInfo subscriptionInfo;

	CartItemsAdapter(FreshActivity activity, ArrayList<T> items, boolean isCheckout,
					 MenusCartItemsAdapter.Callback subscriptionCallback, String currencyCode, String currency) {
		this.activity = activity;
		this.items = items;
		this.isCheckout = isCheckout;
		this.subscriptionCallback = subscriptionCallback;
		this.currencyCode = currencyCode;
		this.currency = currency;
	}

	/**
	 * The star plan line shows while subscriptionInfo holds a subscription.
	 */
	public void setResults(ArrayList<T> items, UserCheckoutResponse.SubscriptionInfo subscriptionInfo,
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
		// Example: three items plus a plan give four rows, and position 3 is the plan line.
		return items.size() + (hasSubscription() ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// Positions past the items return the subscription info rather than a T, which is why the
		// return type is Object.
		return position < items.size() ? items.get(position) : subscriptionInfo;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are recycled, so every visibility, text and listener below is set on each call
			// rather than only at inflation.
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
		// Set before the branch because both the plan line and the item lines show the remove
		// control in the checkout.
		textViewRemove.setVisibility(isCheckout ? View.VISIBLE : View.GONE);

		// This branch is reached only when getCount added the plan row, so subscriptionInfo and
		// its subscription are non-null here.
		if (position >= items.size()) {
			textViewName.setText(subscriptionInfo.getDescription());
			textViewPrice.setText(Utils.formatCurrencyAmount(subscriptionInfo.getSubscription().getAmount(), currencyCode, currency));
			// Hidden here and shown again for item lines, since a recycled row may have been
			// either kind.
			textViewQuantity.setVisibility(View.GONE);
			textViewMinus.setVisibility(View.GONE);
			textViewPlus.setVisibility(View.GONE);
			textViewRemove.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					subscriptionCallback.onSubscriptionRemoved();
				}
			});
			return convertView;
		}

		// The position and item are captured final, so each listener acts on the line it was bound
		// to.
		final T item = items.get(position);
		textViewName.setText(getLineName(item));
		textViewPrice.setText(Utils.formatCurrencyAmount(getLineAmount(item), currencyCode, currency));
		textViewQuantity.setVisibility(View.VISIBLE);
		textViewMinus.setVisibility(View.VISIBLE);
		textViewPlus.setVisibility(View.VISIBLE);
		textViewQuantity.setText(String.valueOf(getLineQuantity(item)));
		textViewPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPlusClicked(position, item);
			}
		});
		textViewMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onMinusClicked(position, item);
			}
		});
		textViewRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onRemoveClicked(position, item);
			}
		});
		return convertView;
	}

	abstract String getLineName(T item);

	/**
	 * The amount of the whole line: the item's price times its quantity.
	 */
	abstract double getLineAmount(T item);

	abstract int getLineQuantity(T item);

	abstract void onPlusClicked(int position, T item);

	abstract void onMinusClicked(int position, T item);

	abstract void onRemoveClicked(int position, T item);
}
