package com.mimevo.bus;

/**
 * Posted on the Otto bus when the user has chosen or added a delivery address.
 */
public class AddressAdded {

	public boolean success;

	public AddressAdded(boolean success) {
		this.success = success;
	}
}
