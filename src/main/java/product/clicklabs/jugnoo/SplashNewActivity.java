package product.clicklabs.jugnoo;

import android.app.Activity;

import org.json.JSONObject;

import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.utils.DialogPopup;
import production.green.rider.R;

/**
 * The handling of the answers that any call can get, which the screens share (the splash screen
 * itself is not part of this source).
 */
public class SplashNewActivity {

    /**
     * Handles an answer that any call can get: an ended session is told to the rider. Returns true
     * when the answer was such a one, so the caller doesn't read it further.
     */
    public static boolean handleCommonApiErrors(Activity activity, JSONObject jObj) {
        return handleCommonApiErrors(activity, jObj.optInt("flag", ApiResponseFlags.ACTION_FAILED.getOrdinal()),
                jObj.optString("error", ""), jObj.optString("message", ""));
    }

    public static boolean handleCommonApiErrors(Activity activity, int flag, String error, String message) {
        if (flag == ApiResponseFlags.INVALID_ACCESS_TOKEN.getOrdinal()) {
            DialogPopup.showAlertPopup(activity, activity.getString(R.string.session_expired),
                    error == null || error.isEmpty() ? message : error, activity.getString(R.string.ok), null,
                    false, true, false);
            return true;
        }
        return false;
    }
}
