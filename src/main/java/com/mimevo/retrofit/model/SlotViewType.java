package com.mimevo.retrofit.model;

/**
 * How a delivery slot row is drawn.
 */
public enum SlotViewType {
	SLOT_TIME
}
