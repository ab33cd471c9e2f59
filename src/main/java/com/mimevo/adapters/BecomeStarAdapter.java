/*
 * Backs a spinner of subscription plans with the platform's stock spinner layouts; the closed
 * spinner and each dropdown row go through the same labelling step, so they read alike.
 */
package com.mimevo.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import product.clicklabs.jugnoo.datastructure.SubscriptionData;

/**
 * The star plans to pick from: each shows its plan name and description.
 */
public class BecomeStarAdapter extends ArrayAdapter<SubscriptionData.Subscription> {

	public BecomeStarAdapter(Context context, List<SubscriptionData.Subscription> subscriptions) {
		super(context, android.R.layout.simple_spinner_item, subscriptions);
		// Without this, the dropdown rows would reuse the closed spinner's layout.
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setText(super.getView(position, convertView, parent), position);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return setText(super.getDropDownView(position, convertView, parent), position);
	}

	/**
	 * Replaces the text the base adapter put in text1, which is the item's toString, with the plan
	 * name and description joined by a spaced dash.
	 */
	private View setText(View view, int position) {
		SubscriptionData.Subscription subscription = getItem(position);
		((TextView) view.findViewById(android.R.id.text1)).setText(subscription.getPlanName() + " - " + subscription.getDescription());
		return view;
	}
}
