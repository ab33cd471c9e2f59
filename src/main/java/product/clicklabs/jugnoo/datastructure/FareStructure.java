package product.clicklabs.jugnoo.datastructure;

import android.content.Context;

import com.google.gson.annotations.SerializedName;

import product.clicklabs.jugnoo.utils.Utils;
import production.green.rider.R;

/**
 * A vehicle's fare: a base fare, then a rate per distance unit and per minute. The per-distance
 * rate applies after the threshold distance, when there is one.
 */
public class FareStructure {

    @SerializedName("fare_fixed")
    public double fixedFare;
    @SerializedName("fare_per_km")
    public double farePerKm;
    @SerializedName("fare_per_min")
    public double farePerMin;
    @SerializedName("fare_threshold_distance")
    public double thresholdDistance;
    @SerializedName("currency")
    private String currency;
    @SerializedName("distance_unit")
    private String distanceUnit;

    public String getCurrency() {
        return currency;
    }

    public String getDistanceUnit() {
        return distanceUnit;
    }

    public String getDisplayBaseFare(Context context) {
        return Utils.formatCurrencyAmount(currency, fixedFare, false);
    }

    /** "" when the per-distance rate applies from the start. */
    public String getThresholdText(Context context) {
        if (thresholdDistance <= 0) {
            return "";
        }
        return context.getString(R.string.fare_threshold_format, Utils.getDecimalFormat().format(thresholdDistance),
                Utils.formatDistanceUnit(distanceUnit));
    }
}
