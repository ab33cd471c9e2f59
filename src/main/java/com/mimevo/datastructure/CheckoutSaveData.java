package com.mimevo.datastructure;

/**
 * What the user typed at checkout that outlives the checkout screen.
 */
public class CheckoutSaveData {

	private String specialNote = "";

	public CheckoutSaveData() {
	}

	public String getSpecialNote() {
		return specialNote;
	}
}
