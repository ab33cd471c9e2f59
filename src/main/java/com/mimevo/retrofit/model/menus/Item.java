package com.mimevo.retrofit.model.menus;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A restaurant's menu item. Each way the user ordered it (a quantity with its customisations and
 * notes) is one ItemSelected.
 */
public class Item {

	@SerializedName("item_name")
	private String itemName;
	@SerializedName("category_name")
	private String categoryName;
	@SerializedName("price")
	private double price;
	@SerializedName("taxes")
	private List<Tax> taxes = new ArrayList<>();
	@SerializedName("item_selected_list")
	private List<ItemSelected> itemSelectedList = new ArrayList<>();
	/**
	 * The selection the item was last shown with.
	 */
	private transient ItemSelected itemSelected;

	public String getItemName() {
		return itemName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public List<Tax> getTaxes() {
		return taxes;
	}

	public List<ItemSelected> getItemSelectedList() {
		return itemSelectedList;
	}

	public int getTotalQuantity() {
		int quantity = 0;
		for (ItemSelected selected : itemSelectedList) {
			quantity += selected.getQuantity();
		}
		return quantity;
	}

	public double getTotalPrice() {
		return price * getTotalQuantity();
	}

	public void applyItemSelected(ItemSelected itemSelected) {
		this.itemSelected = itemSelected;
	}
}
