/*
 * Holds one vehicle choice as Gson parses it from the server keys named in the annotations. Fields
 * keep their initial values when a key is absent, and isInvalid checks only whether region_id came
 * through.
 */
package product.clicklabs.jugnoo.home.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import product.clicklabs.jugnoo.datastructure.FareStructure;

/**
 * One vehicle on offer at the pickup: its operator, vehicle type, ride type and fare, and the
 * payment modes not accepted for it. A Region made with no data is invalid.
 */
public class Region {

    @SerializedName("region_id")
    private Integer regionId;
    @SerializedName("region_name")
    private String regionName = "";
    @SerializedName("operator_id")
    private Integer operatorId = 0;
    @SerializedName("vehicle_type")
    private int vehicleType;
    @SerializedName("ride_type")
    private Integer rideType = RideTypeValue.NORMAL.getOrdinal();
    @SerializedName("max_people")
    private int maxPeople;
    @SerializedName("priority_tip")
    private double priorityTip = 1;
    /**
     * Starts empty, so callers can test contains without a null check when the key is absent.
     */
    @SerializedName("restricted_payment_modes")
    private ArrayList<Integer> restrictedPaymentModes = new ArrayList<>();
    @SerializedName("fare_structure")
    private FareStructure fareStructure;

    public Region() {
    }

    public boolean isInvalid() {
        return regionId == null;
    }

    public Integer getRegionId() {
        return regionId;
    }

    public String getRegionName() {
        return regionName;
    }

    public Integer getOperatorId() {
        return operatorId;
    }

    public int getVehicleType() {
        return vehicleType;
    }

    public Integer getRideType() {
        return rideType;
    }

    public int getMaxPeople() {
        return maxPeople;
    }

    public double getPriorityTip() {
        return priorityTip;
    }

    public ArrayList<Integer> getRestrictedPaymentModes() {
        // Returns the list itself, so changes a caller makes show in this region.
        return restrictedPaymentModes;
    }

    public FareStructure getFareStructure() {
        return fareStructure;
    }
}
