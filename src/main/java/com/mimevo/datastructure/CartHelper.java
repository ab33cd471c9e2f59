package com.mimevo.datastructure;

/**
 * The charges a store adds to a cart, worked out on the phone for when the server sends none:
 * its delivery charge, waived once the cart's amount reaches the free-delivery amount.
 */
public class CartHelper {

	private final double deliveryCharges, freeDeliveryAbove;

	public CartHelper(double deliveryCharges, double freeDeliveryAbove) {
		this.deliveryCharges = deliveryCharges;
		this.freeDeliveryAbove = freeDeliveryAbove;
	}

	/**
	 * For example, with 30 charged below 500: 30 for a cart of 499, nothing for one of 500.
	 */
	public double getTotal(int cartType, double subTotal) {
		return subTotal >= freeDeliveryAbove ? 0 : deliveryCharges;
	}
}
