/*
 * Gson model of one customisation chosen for a cart entry: the customisation's id and the ids of
 * the options picked for it.
 */
package com.mimevo.retrofit.model.menus;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The options chosen for one customisation of an item.
 */
public class CustomizeItemSelected {

	@SerializedName("customize_id")
	private Integer customizeId;
	/**
	 * Starts empty, so the getter returns a list when the JSON has no customize_options key.
	 */
	@SerializedName("customize_options")
	private List<Integer> customizeOptions = new ArrayList<>();

	public Integer getCustomizeId() {
		return customizeId;
	}

	public List<Integer> getCustomizeOptions() {
		return customizeOptions;
	}
}
