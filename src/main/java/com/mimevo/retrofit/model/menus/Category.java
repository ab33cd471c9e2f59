package com.mimevo.retrofit.model.menus;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A menu category: its items stand in its subcategories when it has any, else in items.
 */
public class Category {

	@SerializedName("subcategories")
	private List<Subcategory> subcategories;
	@SerializedName("items")
	private List<Item> items;

	public List<Subcategory> getSubcategories() {
		return subcategories;
	}

	public List<Item> getItems() {
		return items;
	}
}
