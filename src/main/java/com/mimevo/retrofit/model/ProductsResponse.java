package com.mimevo.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A fresh or meals store's products with its order settings.
 */
public class ProductsResponse {

	@SerializedName("categories")
	private List<Category> categories;
	@SerializedName("minimum_order_amount")
	private double minimumOrderAmount;
	@SerializedName("delivery_info")
	private DeliveryInfo deliveryInfo;
	@SerializedName("cart_settings")
	private CartSettings cartSettings;

	public List<Category> getCategories() {
		return categories;
	}

	public double getMinimumOrderAmount() {
		return minimumOrderAmount;
	}

	public DeliveryInfo getDeliveryInfo() {
		return deliveryInfo;
	}

	public CartSettings getCartSettings() {
		return cartSettings;
	}

	public static class DeliveryInfo {
		/**
		 * 1 when the delivery charges change with the cart, so the checkout is fetched again on
		 * each change.
		 */
		@SerializedName("dynamic_delivery_charges")
		private int dynamicDeliveryCharges;

		public int getDynamicDeliveryCharges() {
			return dynamicDeliveryCharges;
		}
	}

	public static class CartSettings {
		/**
		 * 1 when every cart change fetches the checkout again.
		 */
		@SerializedName("refresh_on_change")
		private int refreshOnChange;

		public int getRefreshOnChange() {
			return refreshOnChange;
		}
	}
}
