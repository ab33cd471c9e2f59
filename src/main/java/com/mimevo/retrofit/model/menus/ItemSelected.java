/*
 * Gson model of one cart entry of a menu item; Item adds up getQuantity over all its entries for
 * its total quantity and total price.
 */
package com.mimevo.retrofit.model.menus;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * One way an item is in the cart: how many, with which customisations and notes.
 */
public class ItemSelected {

	@SerializedName("restaurant_item_id")
	private Integer restaurantItemId;
	@SerializedName("quantity")
	private int quantity;
	@SerializedName("special_instructions")
	private String specialInstructions;
	@SerializedName("customize_text")
	private String customizeText;
	/**
	 * Empty rather than null when the JSON has no such key.
	 */
	@SerializedName("customize_item_selected_list")
	private List<CustomizeItemSelected> customizeItemSelectedList = new ArrayList<>();

	public Integer getRestaurantItemId() {
		return restaurantItemId;
	}

	public int getQuantity() {
		return quantity;
	}

	/**
	 * Stored as given; Item.getTotalQuantity and getTotalPrice pick the new count up on their next
	 * call.
	 */
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	/**
	 * Reads the same special_instructions field as getSpecialInstructions.
	 */
	public String getNotes() {
		return specialInstructions;
	}

	public String getSpecialInstructions() {
		return specialInstructions;
	}

	public String getCustomizeText() {
		return customizeText;
	}

	public List<CustomizeItemSelected> getCustomizeItemSelectedList() {
		return customizeItemSelectedList;
	}
}
