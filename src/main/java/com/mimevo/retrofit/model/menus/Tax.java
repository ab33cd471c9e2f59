package com.mimevo.retrofit.model.menus;

import com.google.gson.annotations.SerializedName;

/**
 * A row of the bill, or a tax the server levies. A server tax is a fixed value, or a percentage
 * (is_percentage 1) of the order amount left after the discount.
 */
public class Tax {

	@SerializedName("name")
	private String name;
	@SerializedName("key")
	private String key;
	@SerializedName("value")
	private double value;
	@SerializedName("is_percentage")
	private int isPercentage;

	public Tax(String name, double value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getKey() {
		return key;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	/**
	 * For example 5 percent of an order of 500 with a discount of 100 is 20; a discount above the
	 * order amount leaves nothing to tax.
	 */
	public double calculateValue(double orderAmount, double totalDiscount) {
		if (isPercentage == 1) {
			return Math.max(0, orderAmount - totalDiscount) * value / 100d;
		}
		return value;
	}
}
