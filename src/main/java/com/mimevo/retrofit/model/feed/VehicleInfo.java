package com.mimevo.retrofit.model.feed;

import com.google.gson.annotations.SerializedName;

/**
 * A delivery vehicle type shown as a tab.
 */
public class VehicleInfo {

	@SerializedName("name")
	private String name;
	@SerializedName("images")
	private Images images;

	public String getName() {
		return name;
	}

	public Images getImages() {
		return images;
	}

	/**
	 * Image URLs of a vehicle tab, as drawn when selected and when not.
	 */
	public static class Images {
		@SerializedName("tab_normal")
		private String tabNormal;
		@SerializedName("tab_selected")
		private String tabSelected;

		public String getTabNormal() {
			return tabNormal;
		}

		public String getTabSelected() {
			return tabSelected;
		}
	}
}
