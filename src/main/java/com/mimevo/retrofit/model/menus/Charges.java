package com.mimevo.retrofit.model.menus;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A charge of a restaurant's bill. A subtotal-level charge is a value or a percentage of the
 * order; an item-level charge names (in value) the key of the item taxes it adds up. A charge
 * can include other charges (dependent ids). Two charges are the same charge when their ids are
 * equal.
 */
public class Charges {

	@SerializedName("id")
	private Integer id;
	@SerializedName("name")
	private String name;
	@SerializedName("type")
	private int type;
	@SerializedName("is_percentage")
	private int isPercentage;
	@SerializedName("value")
	private String value;
	@SerializedName("percentage")
	private double percentage;
	@SerializedName("after_discount")
	private int afterDiscount;
	@SerializedName("force_show")
	private int forceShow;
	@SerializedName("dependent_charge_ids")
	private List<Integer> dependentChargeIds = new ArrayList<>();

	public Charges(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public int getIsPercentage() {
		return isPercentage;
	}

	public String getValue() {
		return value;
	}

	public double getPercentage() {
		return percentage;
	}

	public int getAfterDiscount() {
		return afterDiscount;
	}

	public int getForceShow() {
		return forceShow;
	}

	public List<Integer> getDependentChargeIds() {
		return dependentChargeIds;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Charges && id != null && id.equals(((Charges) o).id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	public enum ChargeType {
		SUBTOTAL_LEVEL(0), ITEM_LEVEL(1);

		private final int ordinal;

		ChargeType(int ordinal) {
			this.ordinal = ordinal;
		}

		public int getOrdinal() {
			return ordinal;
		}
	}
}
