/*
 * Turns the server's JSON answers into app state. parseRiderData deserialises the user data with
 * Gson, resets its per-product coupon lists and refills them through addCoupons, builds AutoData
 * from the pickup block and hands the payment-mode configs to the WalletCore. Only then does it
 * publish the results into Data's static fields. getServerMessage is a standalone helper that
 * picks the text to show with a flag.
 */
package product.clicklabs.jugnoo;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.PromotionInfo;
import product.clicklabs.jugnoo.datastructure.UserData;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;

/**
 * Reads the server's JSON answers into the app's data.
 */
public class JSONParser {

    /**
     * The text the server gives with its flag: "message", else "error", else "".
     */
    public static String getServerMessage(JSONObject jObj) {
        String message = jObj.optString("message", "");
        // An empty message falls through to error, so a present but empty message does not hide
        // the error text.
        if ("".equals(message)) {
            message = jObj.optString("error", "");
        }
        return message;
    }

    /**
     * Fills Data.userData, Data.autoData and the wallet config from the rider data answer: "user_data",
     * "coupons" and "promotions" (each with its "product_type"), "pickup" with its "regions", and
     * "payment_mode_config_data".
     */
    public static void parseRiderData(Context context, JSONObject jObj) throws Exception {
        Gson gson = new Gson();
        UserData userData = gson.fromJson(jObj.getJSONObject("user_data").toString(), UserData.class);
        // Each product type starts with an empty list, so addCoupons only appends and a type ends
        // up with exactly the entries that the coupons and promotions arrays file under it.
        for (ProductType productType : ProductType.values()) {
            userData.setCoupons(productType, new ArrayList<PromoCoupon>());
        }
        // Coupons are read as CouponInfo and promotions as PromotionInfo; both arrays are optional
        // because addCoupons treats a null array as empty.
        addCoupons(gson, userData, jObj.optJSONArray("coupons"), CouponInfo.class);
        addCoupons(gson, userData, jObj.optJSONArray("promotions"), PromotionInfo.class);

        // pickup, its regions, latitude and longitude are required: getJSONObject, getJSONArray
        // and getDouble throw JSONException when they are missing, which ends parsing before Data
        // is changed.
        JSONObject pickup = jObj.getJSONObject("pickup");
        ArrayList<Region> regions = gson.fromJson(pickup.getJSONArray("regions").toString(),
                new TypeToken<ArrayList<Region>>() {}.getType());
        // fare_factor and priority_tip_multiplier default to 1 when absent; razorpay counts as
        // enabled only for a value of exactly 1.
        AutoData autoData = new AutoData(regions, new LatLng(pickup.getDouble("latitude"), pickup.getDouble("longitude")),
                pickup.optDouble("fare_factor", 1), pickup.optDouble("priority_tip_multiplier", 1),
                pickup.optInt("razorpay_enabled", 0) == 1);
        // The rider's payment_mode from user_data replaces the pickup payment option; when it is
        // absent, the value AutoData already holds is passed back and kept.
        autoData.setPickupPaymentOption(jObj.getJSONObject("user_data").optInt("payment_mode", autoData.getPickupPaymentOption()));

        ArrayList<PaymentModeConfigData> configDatas = gson.fromJson(jObj.getJSONArray("payment_mode_config_data").toString(),
                new TypeToken<ArrayList<PaymentModeConfigData>>() {}.getType());
        MyApplication.getInstance().getWalletCore().setPaymentModeConfigDatas(configDatas);

        // Data is assigned last, so an exception from any required key above leaves the previous
        // userData and autoData in place.
        Data.userData = userData;
        Data.autoData = autoData;
        Data.latitude = autoData.getPickupLatLng().latitude;
        Data.longitude = autoData.getPickupLatLng().longitude;
    }

    private static void addCoupons(Gson gson, UserData userData, JSONArray array, Class<? extends PromoCoupon> type) throws Exception {
        // A null array, which optJSONArray gives for an absent key, runs the loop zero times.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject coupon = array.getJSONObject(i);
            // A coupon with no product_type is filed under AUTO; a name that ProductType lacks
            // makes valueOf throw IllegalArgumentException, which ends parseRiderData.
            ProductType productType = ProductType.valueOf(coupon.optString("product_type", "AUTO"));
            userData.getCoupons(productType, null, true).add(gson.fromJson(coupon.toString(), type));
        }
    }
}
