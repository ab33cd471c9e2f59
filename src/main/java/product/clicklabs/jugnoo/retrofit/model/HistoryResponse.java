package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user's past orders.
 */
public class HistoryResponse {

	/**
	 * A past order; reordering it fills the checkout's delivery address.
	 */
	public static class Datum {
		@SerializedName("delivery_address")
		private String deliveryAddress;
		@SerializedName("delivery_address_type")
		private String deliveryAddressType;

		public String getDeliveryAddress() {
			return deliveryAddress;
		}

		public String getDeliveryAddressType() {
			return deliveryAddressType;
		}
	}
}
