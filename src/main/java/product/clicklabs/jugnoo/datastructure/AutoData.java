/*
 * Holds the home screen's ride data for one pickup. The regions, pickup point, fare multipliers
 * and Razorpay switch are fixed when the object is built. The payment option, fare structure and
 * supply message can change later through their setters. HomeActivity's payment selector reads and
 * writes the payment option.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

import product.clicklabs.jugnoo.home.models.Region;

/**
 * The ride state of the home screen: the vehicles (regions) on offer at the pickup, the fare in
 * use and the payment option chosen for the pickup.
 */
public class AutoData {

    /**
     * Replaced by the constructor's list, which is kept by reference; it must not be null, because
     * the constructor calls size() on it.
     */
    private ArrayList<Region> regions = new ArrayList<>();
    /**
     * Holds the server number of a PaymentOption, 1 for CASH to start with, not the enum value
     * itself.
     */
    private int pickupPaymentOption = PaymentOption.CASH.getOrdinal();
    private LatLng pickupLatLng;
    private FareStructure fareStructure;
    private double fareFactor = 1;
    private double priorityTipMultiplier = 1;
    private String supplyMessage = "";
    private boolean razorpayEnabled;

    public AutoData(ArrayList<Region> regions, LatLng pickupLatLng, double fareFactor,
                    double priorityTipMultiplier, boolean razorpayEnabled) {
        this.regions = regions;
        this.pickupLatLng = pickupLatLng;
        this.fareFactor = fareFactor;
        this.priorityTipMultiplier = priorityTipMultiplier;
        this.razorpayEnabled = razorpayEnabled;
        // The fare starts as the first region's; with no regions it stays null until
        // setFareStructure is called.
        if (regions.size() > 0) {
            fareStructure = regions.get(0).getFareStructure();
        }
    }

    public ArrayList<Region> getRegions() {
        return regions;
    }

    public int getPickupPaymentOption() {
        return pickupPaymentOption;
    }

    public void setPickupPaymentOption(int pickupPaymentOption) {
        this.pickupPaymentOption = pickupPaymentOption;
    }

    public LatLng getPickupLatLng() {
        return pickupLatLng;
    }

    public FareStructure getFareStructure() {
        return fareStructure;
    }

    public void setFareStructure(FareStructure fareStructure) {
        this.fareStructure = fareStructure;
    }

    public double getFareFactor() {
        return fareFactor;
    }

    public double getPriorityTipMultiplier() {
        return priorityTipMultiplier;
    }

    public String getSupplyMessage() {
        return supplyMessage;
    }

    public void setSupplyMessage(String supplyMessage) {
        this.supplyMessage = supplyMessage;
    }

    public boolean isRazorpayEnabled() {
        return razorpayEnabled;
    }
}
