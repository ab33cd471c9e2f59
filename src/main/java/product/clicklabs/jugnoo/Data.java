/*
 * Static holder for the signed-in rider's state, shared across the process.
 * JSONParser.parseRiderData assigns userData, autoData and the pickup latitude and longitude, and
 * screens read them back through the fields and getters. The product getters build a new
 * ProductData on each call. Pending UPI orders go to Prefs instead, one per app type, so they
 * outlast the static fields.
 */
package product.clicklabs.jugnoo;

import com.google.gson.Gson;
import com.mimevo.retrofit.model.PlaceOrderResponse;

import java.util.HashMap;

import product.clicklabs.jugnoo.datastructure.AutoData;
import product.clicklabs.jugnoo.datastructure.CheckoutCharges;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.datastructure.PayData;
import product.clicklabs.jugnoo.datastructure.ProductData;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.PromoBanner;
import product.clicklabs.jugnoo.datastructure.UserData;
import product.clicklabs.jugnoo.retrofit.model.HistoryResponse;
import product.clicklabs.jugnoo.utils.Prefs;

/**
 * The signed-in rider's data, filled by JSONParser from the server's answer.
 */
public class Data {

    public static AutoData autoData;
    public static UserData userData;
    public static int appType;
    public static double latitude, longitude;
    public static PromoBanner promoBanner = new PromoBanner();
    private static PayData payData;
    private static HistoryResponse.Datum reorderDatum;
    /**
     * Keyed by app type; getCheckoutCharges returns null for a type that has no entry.
     */
    private static final HashMap<Integer, CheckoutCharges> checkoutCharges = new HashMap<>();

    /**
     * A menu entry is shown when the server listed its tag for this rider.
     */
    public static boolean isMenuTagEnabled(MenuInfoTags tag) {
        // False until parseRiderData has set userData; after that, a membership test of the tag's
        // string among the rider's menu tags.
        return userData != null && userData.getMenuInfoTags().contains(tag.getTag());
    }

    public static PayData getPayData() {
        return payData;
    }

    /**
     * The past order being ordered again, if any.
     */
    public static HistoryResponse.Datum getReorderDatum() {
        return reorderDatum;
    }

    public static void setReorderDatum(HistoryResponse.Datum datum) {
        reorderDatum = datum;
    }

    public static CheckoutCharges getCheckoutCharges(int appType) {
        return checkoutCharges.get(appType);
    }

    /**
     * Each of these getters builds a new ProductData for its ProductType on every call rather than
     * returning a kept object.
     */
    public static ProductData getFreshData() {
        return new ProductData(ProductType.FRESH);
    }

    public static ProductData getMealsData() {
        return new ProductData(ProductType.MEALS);
    }

    public static ProductData getGroceryData() {
        return new ProductData(ProductType.GROCERY);
    }

    public static ProductData getMenusData() {
        return new ProductData(ProductType.MENUS);
    }

    public static ProductData getDeliveryCustomerData() {
        return new ProductData(ProductType.DELIVERY_CUSTOMER);
    }

    /**
     * Keeps an order waiting for its UPI payment, per app type, until it is paid or given up.
     */
    public static void savePendingUpiOrder(PlaceOrderResponse placeOrderResponse, int appType) {
        // Stored as JSON under a key ending in the app type, for example pending_upi_order_3 for
        // app type 3, so each app type holds one pending order and a new save replaces the old
        // one.
        Prefs.with(MyApplication.getInstance()).save("pending_upi_order_" + appType, new Gson().toJson(placeOrderResponse));
    }

    public static void clearPendingUpiOrder(int appType) {
        // Writes an empty string under the same key instead of removing it, so an empty value
        // stands for no pending order.
        Prefs.with(MyApplication.getInstance()).save("pending_upi_order_" + appType, "");
    }
}
