/*
 * Gson target for one saved place: id, display name, address and coordinates. UserData keeps a
 * list of these from "saved_places". There are no setters, so fields change only through parsing.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

/**
 * A place the user saved (home, work or another named place).
 */
public class SearchResult {

	@SerializedName("id")
	private int id;
	@SerializedName("name")
	private String name;
	@SerializedName("address")
	private String address;
	@SerializedName("latitude")
	private double latitude;
	@SerializedName("longitude")
	private double longitude;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
