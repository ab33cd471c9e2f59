/*
 * Gson-mapped offer whose flags are server ints, with 1 meaning on, plus a few boolean helpers
 * over them. isValidForVehicle filters offers by the selected operator and vehicle. equals and
 * hashCode treat the concrete class plus the id as identity, so a coupon and a promotion that
 * share an id are different offers.
 */
package product.clicklabs.jugnoo.datastructure;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * An offer the rider can apply: a coupon (CouponInfo) or a promotion (PromotionInfo). Empty
 * operator and vehicle lists mean the offer is not limited to any.
 */
public abstract class PromoCoupon {

    @SerializedName("id")
    private int id;
    @SerializedName("title")
    private String title;
    /**
     * Starts at 1, so an offer built through its no-arg constructor whose reply has no is_valid
     * counts as valid.
     */
    @SerializedName("is_valid")
    private int isValid = 1;
    @SerializedName("invalid_message")
    private String invalidMessage;
    @SerializedName("auto_apply")
    private int autoApply;
    @SerializedName("is_selected")
    private int isSelected;
    /**
     * Boxed, so a missing discount stays null rather than becoming 0.
     */
    @SerializedName("discount")
    private Double discount;
    @SerializedName("coupon_code")
    private String couponCode;
    @SerializedName("referral_code")
    private String referralCode;
    @SerializedName("is_referral_coupon")
    private int isReferralCoupon;
    @SerializedName("master_coupon")
    private int masterCoupon;
    @SerializedName("is_hidden")
    private int isHidden;
    /** The payment option the offer is limited to; 0 means any. */
    @SerializedName("payment_mode")
    private int paymentMode;
    @SerializedName("allowed_operator_ids")
    private ArrayList<Integer> allowedOperatorIds;
    @SerializedName("allowed_vehicles")
    private ArrayList<Integer> allowedVehicles;

    public PromoCoupon() {
    }

    public PromoCoupon(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getIsValid() {
        return isValid;
    }

    public String getInvalidMessage() {
        return invalidMessage;
    }

    public int getAutoApply() {
        return autoApply;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public Double getDiscount() {
        return discount;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getReferralCode() {
        return referralCode;
    }

    public boolean hasReferralCode() {
        return !TextUtils.isEmpty(referralCode);
    }

    public boolean isReferralCoupon() {
        return isReferralCoupon == 1;
    }

    public int getMasterCoupon() {
        return masterCoupon;
    }

    public boolean isHidden() {
        return isHidden == 1;
    }

    public int getPaymentMode() {
        return paymentMode;
    }

    public ArrayList<Integer> getAllowedOperatorIds() {
        return allowedOperatorIds;
    }

    public boolean isValidForVehicle(Integer operatorId, int vehicleType) {
        // Each list passes when it is null, empty, or contains the value. Example: operators [3]
        // and vehicles [] let operator 3 through with any vehicle type and reject operator 5. A
        // null operatorId passes only when the operator list is null or empty.
        return (allowedOperatorIds == null || allowedOperatorIds.isEmpty() || allowedOperatorIds.contains(operatorId))
                && (allowedVehicles == null || allowedVehicles.isEmpty() || allowedVehicles.contains(vehicleType));
    }

    /** The same offer: same kind and same id. */
    public boolean matches(PromoCoupon other) {
        // Comparing getClass() rather than using instanceof keeps a CouponInfo and a PromotionInfo
        // with the same id unequal in both directions.
        return other != null && other.getClass() == getClass() && other.getId() == id;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PromoCoupon && matches((PromoCoupon) obj);
    }

    @Override
    public int hashCode() {
        // Consistent with equals, because equal offers share an id; a coupon and a promotion with
        // the same id share a hash but are not equal.
        return id;
    }
}
