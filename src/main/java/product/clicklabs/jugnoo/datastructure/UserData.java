/*
 * Holds the signed-in rider's data in one object reached through Data.userData. Gson fills its
 * annotated fields from server replies, and ApiFetchWalletBalance merges later replies into the
 * same instance, so a field missing from a reply keeps its older value. Flags are ints where 1
 * means on; some getters turn them into booleans and others return the raw int. Offers are kept
 * per ProductType in a transient map that Gson skips; setCoupons fills it and getCoupons reads it,
 * optionally narrowed to the vehicle chosen on HomeActivity. Each wallet has getters for its
 * balance, formatted text and display color.
 */
package product.clicklabs.jugnoo.datastructure;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.utils.Utils;
import production.green.rider.R;

/**
 * The signed-in rider: token, wallets with their balances and link flags, and the offers held for
 * each product. Flags are 1 for on.
 */
public class UserData {

    /**
     * Public field; ApiFetchWalletBalance sends it as access_token with each request.
     */
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("city")
    private String city;
    @SerializedName("menu_info_tags")
    private ArrayList<String> menuInfoTags = new ArrayList<>();
    @SerializedName("no_offer_referral_flag")
    private int noOfferReferralFlag;
    @SerializedName("subscription_active")
    private int subscriptionActive;
    @SerializedName("show_subscription_data")
    private int showSubscriptionData;
    @SerializedName("slide_checkout_pay_enabled")
    private int slideCheckoutPayEnabled;
    @SerializedName("cashback_enabled")
    private int cashbackEnabled;
    @SerializedName("pay_enabled")
    private int payEnabled;
    @SerializedName("wallet_balance")
    private double walletBalance;
    @SerializedName("paytm_balance")
    private double paytmBalance;
    @SerializedName("paytm_enabled")
    private int paytmEnabled;
    @SerializedName("mobikwik_balance")
    private double mobikwikBalance;
    @SerializedName("mobikwik_enabled")
    private int mobikwikEnabled;
    @SerializedName("freecharge_balance")
    private double freeChargeBalance;
    @SerializedName("freecharge_enabled")
    private int freeChargeEnabled;

    @SerializedName("subscription_data")
    private SubscriptionData subscriptionData;
    @SerializedName("promotions_data")
    private PromotionsData promotionsData = new PromotionsData();
    @SerializedName("saved_places")
    private ArrayList<SearchResult> savedPlaces = new ArrayList<>();

    /**
     * Marked transient so Gson neither reads nor writes it; setCoupons and getCoupons both
     * recreate it if it is null.
     */
    private transient HashMap<ProductType, ArrayList<PromoCoupon>> coupons = new HashMap<>();

    public String getCity() {
        return city;
    }

    public ArrayList<String> getMenuInfoTags() {
        return menuInfoTags;
    }

    public int getNoOfferReferralFlag() {
        return noOfferReferralFlag;
    }

    public boolean isSubscriptionActive() {
        return subscriptionActive == 1;
    }

    public int getShowSubscriptionData() {
        return showSubscriptionData;
    }

    public int getSlideCheckoutPayEnabled() {
        return slideCheckoutPayEnabled;
    }

    public boolean isCashbackEnabled() {
        return cashbackEnabled == 1;
    }

    public int getPayEnabled() {
        return payEnabled;
    }

    public double getWalletBalance() {
        return walletBalance;
    }

    public void setCoupons(ProductType productType, ArrayList<PromoCoupon> list) {
        // A null list can be stored; the next getCoupons replaces it with an empty one.
        if (coupons == null) {
            coupons = new HashMap<>();
        }
        coupons.put(productType, list);
    }

    /**
     * The offers held for a product, never null. On the ride home screen, unless allVehicles, only
     * those valid for the vehicle selected there.
     */
    public ArrayList<PromoCoupon> getCoupons(ProductType productType, Context context, boolean allVehicles) {
        ArrayList<PromoCoupon> list = coupons == null ? null : coupons.get(productType);
        // A missing or null entry becomes a new empty list that is stored, so changes made to the
        // returned list stay with this product.
        if (list == null) {
            list = new ArrayList<PromoCoupon>();
            setCoupons(productType, list);
        }
        // With allVehicles, a null context, or any screen other than HomeActivity, the stored list
        // itself is returned, so edits to it change what is stored.
        if (allVehicles || !(context instanceof HomeActivity)) {
            return list;
        }
        // The filtered result is a new list, so removing from it leaves the stored offers
        // untouched. Example: with vehicle type 2 selected, an offer limited to vehicles [1] is
        // dropped and one with [] is kept, provided both pass the operator check.
        ArrayList<PromoCoupon> forVehicle = new ArrayList<>();
        for (PromoCoupon coupon : list) {
            // Both values are read from HomeActivity for every offer; they come from the region
            // the ride options fragment has selected.
            if (coupon.isValidForVehicle(((HomeActivity) context).getSelectedOperatorId(), ((HomeActivity) context).getSelectedVehicleType())) {
                forVehicle.add(coupon);
            }
        }
        return forVehicle;
    }

    public SubscriptionData getSubscriptionData() {
        return subscriptionData;
    }

    public PromotionsData getPromotionsData() {
        return promotionsData;
    }

    /** The places the rider saved (home, work, others). */
    public ArrayList<SearchResult> getSavedPlaces() {
        return savedPlaces;
    }

    public double getPaytmBalance() {
        return paytmBalance;
    }

    public String getPaytmBalanceStr() {
        return Utils.getDecimalFormat().format(paytmBalance);
    }

    public int getPaytmBalanceColor(Context context) {
        return getBalanceColor(context, paytmBalance);
    }

    public int getPaytmEnabled() {
        return paytmEnabled;
    }

    public double getMobikwikBalance() {
        return mobikwikBalance;
    }

    public String getMobikwikBalanceStr() {
        return Utils.getDecimalFormat().format(mobikwikBalance);
    }

    public int getMobikwikBalanceColor(Context context) {
        return getBalanceColor(context, mobikwikBalance);
    }

    public int getMobikwikEnabled() {
        return mobikwikEnabled;
    }

    public double getFreeChargeBalance() {
        return freeChargeBalance;
    }

    public String getFreeChargeBalanceStr() {
        return Utils.getDecimalFormat().format(freeChargeBalance);
    }

    public int getFreeChargeBalanceColor(Context context) {
        return getBalanceColor(context, freeChargeBalance);
    }

    public int getFreeChargeEnabled() {
        return freeChargeEnabled;
    }

    /** A negative balance (money owed) is shown in red. */
    private int getBalanceColor(Context context, double balance) {
        // Zero and positive balances use the normal text color; ContextCompat resolves the color
        // resource through the given context.
        return ContextCompat.getColor(context, balance < 0 ? R.color.red : R.color.text_color);
    }
}
