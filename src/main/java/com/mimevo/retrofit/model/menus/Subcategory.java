/*
 * Gson model of a menu subcategory: just the list of its items.
 */
package com.mimevo.retrofit.model.menus;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Subcategory {

	@SerializedName("items")
	private List<Item> items;

	public List<Item> getItems() {
		return items;
	}
}
