/*
 * Gson model of a store product. The selected quantity starts at 0, and every quantity getter
 * turns a stored null into 0. getName and getSubItemName read one name field, and both quantity
 * setters write one quantity field.
 */
package com.mimevo.retrofit.model;

import com.google.gson.annotations.SerializedName;

/**
 * One product of a fresh or meals store. The quantity is how many of it the user has in the cart;
 * the cart and checkout read it under several names.
 */
public class SubItem {

	@SerializedName("sub_item_id")
	private Integer subItemId;
	@SerializedName("sub_item_name")
	private String subItemName;
	@SerializedName("unit")
	private String unit;
	@SerializedName("price")
	private Double price;
	@SerializedName("old_price")
	private String oldPrice;
	@SerializedName("group_id")
	private Integer groupId;
	/**
	 * Starts at 0, so a new SubItem counts as not in the cart until a setter or the JSON gives it
	 * a quantity.
	 */
	@SerializedName("sub_item_quantity_selected")
	private Integer subItemQuantitySelected = 0;

	public Integer getSubItemId() {
		return subItemId;
	}

	public String getSubItemName() {
		return subItemName;
	}

	/**
	 * Returns the same field as getSubItemName; setName below writes it.
	 */
	public String getName() {
		return subItemName;
	}

	public void setName(String name) {
		this.subItemName = name;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Double getPrice() {
		return price;
	}

	public void setPrice(Double price) {
		this.price = price;
	}

	public String getOldPrice() {
		return oldPrice;
	}

	public Integer getGroupId() {
		return groupId;
	}

	/**
	 * A null reads as 0 here, so getQuantitySelected's unboxing to int never meets a null.
	 */
	public Integer getSubItemQuantitySelected() {
		return subItemQuantitySelected == null ? 0 : subItemQuantitySelected;
	}

	public Integer getQuantity() {
		return getSubItemQuantitySelected();
	}

	/**
	 * Accepts null, which every quantity getter then reports as 0.
	 */
	public void setQuantity(Integer quantity) {
		this.subItemQuantitySelected = quantity;
	}

	public int getQuantitySelected() {
		return getSubItemQuantitySelected();
	}

	/**
	 * Writes the same field as setQuantity; the int is autoboxed.
	 */
	public void setQuantitySelected(int quantity) {
		this.subItemQuantitySelected = quantity;
	}
}
