package product.clicklabs.jugnoo.home;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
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
