package com.mimevo.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.List;

import product.clicklabs.jugnoo.utils.Log;

/**
 * Stand-in for the analytics service, which is not rebuilt here: events and screen views are only
 * written to the log.
 */
public class GAUtils {

    private static final String TAG = "GAUtils";

    public static void event(String category, String action, String label) {
        Log.i(TAG, "event " + category + " / " + action + " / " + label);
    }

    public static void trackScreenView(String screenName) {
        Log.i(TAG, "screen " + screenName);
    }

    public static void addProducts(int productType, List<Product> products) {
        Log.i(TAG, "products " + productType + " " + products);
    }

    public static void logProductAction(List<Product> products, ProductAction productAction) {
        Log.i(TAG, "product action " + productAction + " " + products);
    }
}
