package com.mimevo.retrofit.model;

import com.google.gson.annotations.SerializedName;
import com.mimevo.retrofit.model.feed.VehicleInfo;
import com.mimevo.retrofit.model.menus.Tax;

import java.util.List;

import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.PromotionInfo;

/**
 * The server's answer to userCheckoutData: the cart priced, with its taxes and charges, the
 * delivery slots and vehicles, the offers, and what the payment rows and cards show.
 */
public class UserCheckoutResponse {

	@SerializedName("currency_code")
	private String currencyCode;
	@SerializedName("currency")
	private String currency;
	@SerializedName("city_id")
	private Integer cityId;
	@SerializedName("show_star_subscriptions")
	private Integer showStarSubscriptions = 0;
	@SerializedName("show_min_order")
	private int showMinOrder;
	@SerializedName("promo_auto_apply")
	private int promoAutoApply;
	@SerializedName("reset_coupon")
	private int resetCoupon;
	@SerializedName("refresh_cart")
	private int refreshCart;
	@SerializedName("edge_day_message")
	private String edgeDayMessage;
	@SerializedName("not_edge_day_message")
	private String notEdgeDayMessage;
	@SerializedName("promotions")
	private List<PromotionInfo> promotions;
	@SerializedName("coupons")
	private List<CouponInfo> coupons;
	@SerializedName("taxes")
	private List<Tax> taxes;
	@SerializedName("vehicles_list")
	private List<VehiclesList> vehiclesList;
	@SerializedName("cart_items")
	private List<CartItem> cartItems;
	@SerializedName("cart_info")
	private CartInfo cartInfo;
	@SerializedName("delivery_info")
	private DeliveryInfo deliveryInfo;
	@SerializedName("delivery_data")
	private DeliveryData deliveryData;
	@SerializedName("checkout_data")
	private CheckoutData checkoutData;
	@SerializedName("charges")
	private Charges charges;
	@SerializedName("menus_charges")
	private MenusCharges menusCharges;
	@SerializedName("store_address")
	private StoreAddress storeAddress;
	@SerializedName("pickup_info")
	private PickupInfo pickupInfo;
	@SerializedName("subscription")
	private Subscription subscription;
	@SerializedName("subscription_info")
	private SubscriptionInfo subscriptionInfo;
	@SerializedName("cashback_info")
	private CashbackInfo cashbackInfo;
	@SerializedName("menus_payment_info")
	private PaymentInfo menusPaymentInfo;
	@SerializedName("delivery_payment_info")
	private PaymentInfo deliveryPaymentInfo;

	/**
	 * The ISO 4217 code of the order's currency; with getCurrency (its symbol) it is what the
	 * cart and bill adapters format amounts with.
	 */
	public String getCurrencyCode() {
		return currencyCode;
	}

	public String getCurrency() {
		return currency;
	}

	public Integer getCityId() {
		return cityId;
	}

	public Integer getShowStarSubscriptions() {
		return showStarSubscriptions;
	}

	public int getShowMinOrder() {
		return showMinOrder;
	}

	public int getPromoAutoApply() {
		return promoAutoApply;
	}

	public int getResetCoupon() {
		return resetCoupon;
	}

	public int getRefreshCart() {
		return refreshCart;
	}

	/**
	 * What the user is told when the pickup day becomes an edge day, or stops being one.
	 */
	public String getEdgeDayMessage(boolean edgeDay) {
		return edgeDay ? edgeDayMessage : notEdgeDayMessage;
	}

	public List<PromotionInfo> getPromotions() {
		return promotions;
	}

	public List<CouponInfo> getCoupons() {
		return coupons;
	}

	public List<Tax> getTaxes() {
		return taxes;
	}

	public List<VehiclesList> getVehiclesList() {
		return vehiclesList;
	}

	public List<CartItem> getCartItems() {
		return cartItems;
	}

	public CartInfo getCartInfo() {
		return cartInfo;
	}

	public DeliveryInfo getDeliveryInfo() {
		return deliveryInfo;
	}

	public DeliveryData getDeliveryData() {
		return deliveryData;
	}

	public CheckoutData getCheckoutData() {
		return checkoutData;
	}

	public Charges getCharges() {
		return charges;
	}

	public MenusCharges getMenusCharges() {
		return menusCharges;
	}

	public StoreAddress getStoreAddress() {
		return storeAddress;
	}

	public PickupInfo getPickupInfo() {
		return pickupInfo;
	}

	public Subscription getSubscription() {
		return subscription;
	}

	public SubscriptionInfo getSubscriptionInfo() {
		return subscriptionInfo;
	}

	public CashbackInfo getCashbackInfo() {
		return cashbackInfo;
	}

	public PaymentInfo getMenusPaymentInfo() {
		return menusPaymentInfo;
	}

	public PaymentInfo getDeliveryPaymentInfo() {
		return deliveryPaymentInfo;
	}

	/**
	 * A discount can only come off the order amount, not off the charges: the part of
	 * totalDiscount above orderAmount is given back. For example a discount of 120 on an order of
	 * 100 gives back 20; a discount of 50 gives back nothing.
	 */
	public double calculateDiscount(double orderAmount, double totalDiscount) {
		return Math.max(0, totalDiscount - Math.max(0, orderAmount));
	}

	/**
	 * A vehicle type the order can be delivered with.
	 */
	public static class VehiclesList {
		@SerializedName("is_default")
		private Integer isDefault;
		@SerializedName("vehicle_type")
		private int vehicleType;
		@SerializedName("name")
		private String name;
		@SerializedName("images")
		private VehicleInfo.Images images;

		public Integer getIsDefault() {
			return isDefault;
		}

		public int getVehicleType() {
			return vehicleType;
		}

		public String getName() {
			return name;
		}

		public VehicleInfo.Images getImages() {
			return images;
		}
	}

	/**
	 * A cart line as the server priced it. Two lines are the same line when their sub item ids
	 * are equal.
	 */
	public class CartItem {
		@SerializedName("id")
		private Integer subItemId;
		@SerializedName("stock")
		private Integer stock;
		@SerializedName("quantity")
		private Integer quantity;
		@SerializedName("price")
		private Double price;
		@SerializedName("name")
		private String name;
		@SerializedName("unit")
		private String unit;

		public CartItem(Integer subItemId) {
			this.subItemId = subItemId;
		}

		public Integer getStock() {
			return stock;
		}

		public Integer getQuantity() {
			return quantity;
		}

		public Double getPrice() {
			return price;
		}

		public String getName() {
			return name;
		}

		public String getUnit() {
			return unit;
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof CartItem && subItemId != null && subItemId.equals(((CartItem) o).subItemId);
		}

		@Override
		public int hashCode() {
			return subItemId == null ? 0 : subItemId.hashCode();
		}
	}

	/**
	 * The server's own record of a restaurant cart.
	 */
	public static class CartInfo {
	}

	/**
	 * The slot the server holds the order for, and its delivery charge rule: the delivery charge
	 * is waived once the order amount reaches free_delivery_above.
	 */
	public static class DeliveryInfo {
		@SerializedName("slot_id")
		private Integer slotId;
		@SerializedName("delivery_charges")
		private double deliveryCharges;
		@SerializedName("free_delivery_above")
		private Double freeDeliveryAbove;

		public Integer getSlotId() {
			return slotId;
		}

		/**
		 * The delivery charge waived for this order amount, which the bill counts as a discount:
		 * with charges 30 and free delivery above 500, an order of 500 waives 30 and one of 499
		 * waives nothing. Without a free-delivery amount nothing is waived.
		 */
		public double calculateCharges(double orderAmount) {
			return freeDeliveryAbove != null && orderAmount >= freeDeliveryAbove ? deliveryCharges : 0;
		}
	}

	public static class DeliveryData {
		@SerializedName("summary")
		private String summary;
		@SerializedName("slots")
		private List<DeliverySlot> slots;

		public String getSummary() {
			return summary;
		}

		public List<DeliverySlot> getSlots() {
			return slots;
		}
	}

	public static class CheckoutData {
		@SerializedName("delivery_slots")
		private List<DeliverySlot> deliverySlots;

		public List<DeliverySlot> getDeliverySlots() {
			return deliverySlots;
		}
	}

	/**
	 * The charges of a store's order, all together.
	 */
	public static class Charges {
		@SerializedName("total_amount")
		private Double totalAmount;

		public Double getTotalAmount() {
			return totalAmount;
		}
	}

	public static class MenusCharges {
		@SerializedName("amount")
		private Double amount;

		public Double getAmount() {
			return amount;
		}
	}

	public static class StoreAddress {
		@SerializedName("address")
		private String address;

		public String getAddress() {
			return address;
		}
	}

	public static class PickupInfo {
		@SerializedName("is_edge_day")
		private int isEdgeDay;

		public boolean isEdgeDay() {
			return isEdgeDay == 1;
		}
	}

	/**
	 * The star subscription the user is buying with this order.
	 */
	public static class Subscription {
		@SerializedName("id")
		private Integer id;
		@SerializedName("amount")
		private Double amount;

		public Integer getId() {
			return id;
		}

		public Double getAmount() {
			return amount;
		}
	}

	/**
	 * The star offer of the checkout and, once one is added, the subscription with its price.
	 */
	public static class SubscriptionInfo {
		@SerializedName("subscription")
		private Subscription subscription;
		@SerializedName("description")
		private String description;
		@SerializedName("price")
		private Double price;
		@SerializedName("meals_subscribed")
		private int mealsSubscribed;
		@SerializedName("show_subscription")
		private Integer showSubscription = 0;
		@SerializedName("title")
		private String title;
		@SerializedName("sub_title")
		private String subTitle;

		public Subscription getSubscription() {
			return subscription;
		}

		public String getDescription() {
			return description;
		}

		public Double getPrice() {
			return price;
		}

		public int getMealsSubscribed() {
			return mealsSubscribed;
		}

		public Integer getShowSubscription() {
			return showSubscription;
		}

		public String getTitle() {
			return title;
		}

		public String getSubTitle() {
			return subTitle;
		}
	}

	/**
	 * Cashback on the order: a percentage of the amount, up to a maximum when one is set. The
	 * message holds {{{cashback_value}}} where the amount goes.
	 */
	public static class CashbackInfo {
		@SerializedName("message")
		private String message;
		@SerializedName("percentage")
		private double percentage;
		@SerializedName("max_cashback")
		private Double maxCashback;

		public String getMessage() {
			return message;
		}

		/**
		 * For example 10 percent of 450 is 45; with a maximum of 30 it is 30.
		 */
		public Double calculateCashback(double amount) {
			double cashback = amount * percentage / 100d;
			return maxCashback != null ? Math.min(cashback, maxCashback) : cashback;
		}
	}

	public static class PaymentInfo {
		/**
		 * An ApplicablePaymentMode ordinal; -1 when the store sets none.
		 */
		@SerializedName("applicable_payment_mode")
		private Integer applicablePaymentMode;

		public Integer getApplicablePaymentMode() {
			return applicablePaymentMode;
		}
	}
}
