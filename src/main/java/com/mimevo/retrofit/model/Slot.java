/*
 * Gson model of a delivery slot, compared and hashed only by slotId. getTimeSlotDisplay joins the
 * formatted start and end times with " - ".
 */
package com.mimevo.retrofit.model;

import com.google.gson.annotations.SerializedName;

import product.clicklabs.jugnoo.utils.DateOperations;

/**
 * A delivery slot. Two slots are the same slot when their ids are equal.
 */
public class Slot {

	@SerializedName("slot_id")
	private Integer slotId;
	@SerializedName("is_active_slot")
	private int isActiveSlot;
	@SerializedName("start_time")
	private String startTime;
	@SerializedName("end_time")
	private String endTime;
	@SerializedName("day_name")
	private String dayName;
	@SerializedName("date")
	private String date;
	@SerializedName("day")
	private String day;
	/**
	 * transient, so Gson skips it: it never comes from or goes to JSON and stays null until
	 * setSlotViewType is called.
	 */
	private transient SlotViewType slotViewType;

	public Integer getSlotId() {
		return slotId;
	}

	/**
	 * Returns the same field as getSlotId, under a second name.
	 */
	public Integer getDeliverySlotId() {
		return slotId;
	}

	public int getIsActiveSlot() {
		return isActiveSlot;
	}

	public void setSlotViewType(SlotViewType slotViewType) {
		this.slotViewType = slotViewType;
	}

	public String getDayName() {
		return dayName;
	}

	public void setDayName(String dayName) {
		this.dayName = dayName;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	/**
	 * For example "9:00 AM - 11:00 AM".
	 */
	public String getTimeSlotDisplay() {
		return DateOperations.getTimeDisplay(startTime, false) + " - " + DateOperations.getTimeDisplay(endTime, false);
	}

	public String getDate() {
		return date;
	}

	public String getDay() {
		return day;
	}

	@Override
	public boolean equals(Object o) {
		// With a null slotId, equals is false against every object, itself included, and hashCode
		// returns 0.
		return o instanceof Slot && slotId != null && slotId.equals(((Slot) o).slotId);
	}

	@Override
	public int hashCode() {
		return slotId == null ? 0 : slotId.hashCode();
	}
}
