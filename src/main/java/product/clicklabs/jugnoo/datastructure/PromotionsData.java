/*
 * Wraps the reply's "promotions" list; UserData starts with an empty instance whose list is null
 * until it is set.
 */
package product.clicklabs.jugnoo.datastructure;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The promotions running for the rider.
 */
public class PromotionsData {

    @SerializedName("promotions")
    private List<PromotionInfo> promotions;

    public void setPromotions(List<PromotionInfo> promotions) {
        this.promotions = promotions;
    }
}
