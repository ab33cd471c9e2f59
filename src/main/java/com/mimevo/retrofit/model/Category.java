package com.mimevo.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A category of a fresh or meals store with its products.
 */
public class Category {

	@SerializedName("category_id")
	private Integer categoryId;
	@SerializedName("group_id")
	private Integer groupId;
	@SerializedName("sub_items")
	private List<SubItem> subItems;

	public Integer getCategoryId() {
		return categoryId;
	}

	public Integer getGroupId() {
		return groupId;
	}

	public List<SubItem> getSubItems() {
		return subItems;
	}
}
