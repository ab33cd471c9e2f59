package product.clicklabs.jugnoo.home;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;

/**
 * Helpers of the home screen shared with the other screens.
 */
public class HomeUtil {

    /** Adds the parameters every request carries: the rider's token and the client id. */
    public static void putDefaultParams(HashMap<String, String> params) {
        if (Data.userData != null && Data.userData.accessToken != null) {
            params.put("access_token", Data.userData.accessToken);
        }
        params.put("client_id", Config.getClientId());
    }

    /** The places the rider saved, to deliver to or start from. */
    public List<SearchResult> getSavedPlaces(Context context) {
        return Data.userData.getSavedPlaces();
    }

    /**
     * The offer the rider picked on the home screen to use next ("sp_use_coupon_" of the client),
     * when the rider holds it for any product; null otherwise.
     */
    public static PromoCoupon getCouponForLocation(Activity activity, LatLng latLng, boolean allVehicles) {
        int couponId = Prefs.with(activity).getInt("sp_use_coupon_" + Config.getClientId(activity), -1);
        if (couponId > 0 && Data.userData != null) {
            for (ProductType productType : ProductType.values()) {
                for (PromoCoupon promoCoupon : Data.userData.getCoupons(productType, activity, allVehicles)) {
                    if (promoCoupon.getId() == couponId) {
                        return promoCoupon;
                    }
                }
            }
        }
        return null;
    }

    /**
     * The option to use in place of one the selected vehicle doesn't accept: the first mode of the
     * wallet config that can be used now and that the vehicle accepts; cash when none.
     */
    public static int getAllowedPaymentOption(int paymentOption, HomeActivity activity) {
        ArrayList<Integer> restricted = activity.getSlidingBottomPanel().getRequestRideOptionsFragment()
                .getSelectedRegion().getRestrictedPaymentModes();
        for (PaymentModeConfigData config : MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas()) {
            int option = config.getPaymentOption();
            if (option != paymentOption && !restricted.contains(option)
                    && MyApplication.getInstance().getWalletCore().getValidPaymentOption(option) == option) {
                return option;
            }
        }
        return PaymentOption.CASH.getOrdinal();
    }
}
