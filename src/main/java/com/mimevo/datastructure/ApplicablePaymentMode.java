package com.mimevo.datastructure;

/**
 * How a store can be paid.
 */
public enum ApplicablePaymentMode {
	CASH(0), ONLINE(1), BOTH(2);

	private final int ordinal;

	ApplicablePaymentMode(int ordinal) {
		this.ordinal = ordinal;
	}

	public int getOrdinal() {
		return ordinal;
	}
}
