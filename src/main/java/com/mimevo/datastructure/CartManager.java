package com.mimevo.datastructure;

import com.mimevo.retrofit.model.UserCheckoutResponse;

/**
 * Keeps what the server last said about the restaurant cart.
 */
public class CartManager {

	private UserCheckoutResponse.CartInfo cartInfo;

	public void updateCartInfo(UserCheckoutResponse.CartInfo cartInfo) {
		this.cartInfo = cartInfo;
	}
}
