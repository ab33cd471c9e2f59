/*
 * Lists bill entries in a ListView, one row per Tax with its name and formatted amount; a null
 * list shows as empty.
 */
package com.mimevo.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimevo.retrofit.model.menus.Tax;
import com.mimevo.utils.Utils;

import java.util.ArrayList;

import product.clicklabs.jugnoo.utils.Fonts;
import production.green.rider.R;

/**
 * The bill: one row per entry (sub total, discount, taxes, charges, total) with its amount.
 */
public class CheckoutChargesAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<Tax> taxes;
	/**
	 * Passed to the formatter with each value, so every row uses the same currency.
	 */
	private String currencyCode, currency;

	public CheckoutChargesAdapter(Activity activity, ArrayList<Tax> taxes, String currencyCode, String currency) {
		this.activity = activity;
		this.taxes = taxes;
		this.currencyCode = currencyCode;
		this.currency = currency;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem and getView are never asked for a position.
		return taxes == null ? 0 : taxes.size();
	}

	@Override
	public Tax getItem(int position) {
		return taxes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated only when no recycled row is offered; both text views are refreshed on
			// every call.
			convertView = LayoutInflater.from(activity).inflate(R.layout.list_item_checkout_charge, parent, false);
		}
		TextView textViewName = (TextView) convertView.findViewById(R.id.textViewChargeName);
		TextView textViewValue = (TextView) convertView.findViewById(R.id.textViewChargeValue);
		textViewName.setTypeface(Fonts.regularFont(activity));
		textViewValue.setTypeface(Fonts.regularFont(activity));
		Tax tax = getItem(position);
		textViewName.setText(tax.getName());
		// The value goes through the same currency formatter that the cart lines use.
		textViewValue.setText(Utils.formatCurrencyAmount(tax.getValue(), currencyCode, currency));
		return convertView;
	}
}
