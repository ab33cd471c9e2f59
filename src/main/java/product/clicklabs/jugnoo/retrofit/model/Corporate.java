/*
 * Gson fills both fields from the JSON answer, and nothing sets them after parsing.
 */
package product.clicklabs.jugnoo.retrofit.model;

import com.google.gson.annotations.SerializedName;

/**
 * A business the rider may bill rides to.
 */
public class Corporate {

    /**
     * An absent business_id key leaves this at 0.
     */
    @SerializedName("business_id")
    private int businessId;
    @SerializedName("business_name")
    private String businessName;

    public int getBusinessId() {
        return businessId;
    }

    public String getBusinessName() {
        return businessName;
    }
}
