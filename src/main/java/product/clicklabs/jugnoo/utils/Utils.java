/*
 * Holds small helpers: toasts, an installed-package check, number and unit formatting, and the
 * two-button callback that DialogPopup's error dialog calls.
 */
package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import java.text.DecimalFormat;

public class Utils {

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // An unknown package throws NameNotFoundException, which becomes false; flags 0 ask
            // for no extra info.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Up to two decimals, none when whole: 1.5, 2, 0.25. */
    public static DecimalFormat getDecimalFormat() {
        // A new instance per call, so callers share none. Rounding is HALF_EVEN, so 0.125 gives
        // "0.12".
        return new DecimalFormat("#.##");
    }

    /** "₹12.50"; with roundOff "₹13". */
    public static String formatCurrencyAmount(String currency, double amount, boolean roundOff) {
        // A null currency adds no symbol, and the default locale picks the decimal mark. "0.00"
        // keeps the leading zero, so 0.5 gives "0.50".
        return (currency == null ? "" : currency) + new DecimalFormat(roundOff ? "0" : "0.00").format(amount);
    }

    /** The distance unit as shown after "per": "km" unless the fare says otherwise. */
    public static String formatDistanceUnit(String distanceUnit) {
        // Null or empty gives "km"; any other unit is lowercased, so "MILE" gives "mile".
        return TextUtils.isEmpty(distanceUnit) ? "km" : distanceUnit.toLowerCase();
    }

    public interface AlertCallBackWithButtonsInterface {
        void positiveClick(View view);

        void negativeClick(View view);
    }
}
