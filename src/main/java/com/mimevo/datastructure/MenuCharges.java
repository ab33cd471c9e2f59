/*
 * Gson model that reads the charge list from the "charges" key.
 */
package com.mimevo.datastructure;

import com.google.gson.annotations.SerializedName;
import com.mimevo.retrofit.model.menus.Charges;

import java.util.ArrayList;
import java.util.List;

/**
 * The charges of a restaurant's bill.
 */
public class MenuCharges {

	/**
	 * Starts empty, so the getter returns an empty list when the key is absent.
	 */
	@SerializedName("charges")
	private List<Charges> chargesList = new ArrayList<>();

	public List<Charges> getChargesList() {
		return chargesList;
	}
}
