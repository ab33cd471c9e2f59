package product.clicklabs.jugnoo.home;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.config.Config;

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
}
