/*
 * Gson model of a menu answer: its categories, each holding items directly or through
 * subcategories. The nested Vendor model describes the restaurant itself, with its contact
 * details, minimum order amount and accepted payment mode.
 */
package com.mimevo.retrofit.model.menus;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A restaurant's (vendor's) menu.
 */
public class MenusResponse {

	@SerializedName("categories")
	private List<Category> categories;

	public List<Category> getCategories() {
		return categories;
	}

	/**
	 * The restaurant the menu belongs to; all its fields come from JSON and have only getters.
	 */
	public static class Vendor {
		@SerializedName("restaurant_id")
		private Integer restaurantId;
		@SerializedName("name")
		private String name;
		@SerializedName("address")
		private String address;
		@SerializedName("image")
		private String image;
		@SerializedName("phone_no")
		private String phoneNo;
		/**
		 * Gson leaves this at 0, as it does applicablePaymentMode, when the key is absent.
		 */
		@SerializedName("minimum_order_amount")
		private double minimumOrderAmount;
		/**
		 * An ApplicablePaymentMode ordinal.
		 */
		@SerializedName("applicable_payment_mode")
		private int applicablePaymentMode;

		public Integer getRestaurantId() {
			return restaurantId;
		}

		public String getName() {
			return name;
		}

		public String getAddress() {
			return address;
		}

		public String getImage() {
			return image;
		}

		public String getPhoneNo() {
			return phoneNo;
		}

		public double getMinimumOrderAmount() {
			return minimumOrderAmount;
		}

		public int getApplicablePaymentMode() {
			return applicablePaymentMode;
		}
	}
}
