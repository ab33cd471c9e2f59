package com.mimevo.datastructure;

/**
 * A store's cart as the activity keeps it, with the helper that works out its charges.
 */
public class Cart {

	private final CartHelper cartHelper;

	public Cart(CartHelper cartHelper) {
		this.cartHelper = cartHelper;
	}

	public CartHelper getCartHelper() {
		return cartHelper;
	}
}
