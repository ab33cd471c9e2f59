/*
 * Gson model of one day's delivery slots; both getters return whatever was parsed, which can be
 * null.
 */
package com.mimevo.retrofit.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The delivery slots of one day.
 */
public class DeliverySlot {

	@SerializedName("day_name")
	private String dayName;
	@SerializedName("slots")
	private List<Slot> slots;

	public String getDayName() {
		return dayName;
	}

	public List<Slot> getSlots() {
		return slots;
	}
}
