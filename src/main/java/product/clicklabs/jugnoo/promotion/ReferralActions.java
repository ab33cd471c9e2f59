/*
 * Builds a plain-text send intent carrying the invitation or a given text, and starts it either
 * aimed at one messaging app or through the system chooser.
 */
package product.clicklabs.jugnoo.promotion;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import production.green.rider.R;

/**
 * Shares the rider's invitation to the app.
 */
public class ReferralActions {

    public static void shareToWhatsapp(Activity activity) {
        Intent intent = getShareIntent(activity, null);
        // Fixing the package sends straight to that app without a chooser; startActivity throws
        // ActivityNotFoundException when that app is not installed.
        intent.setPackage("com.whatsapp");
        activity.startActivity(intent);
    }

    /** The system's share chooser; text replaces the usual invitation when given. */
    public static void openGenericShareIntent(Activity activity, String text) {
        activity.startActivity(Intent.createChooser(getShareIntent(activity, text), activity.getString(R.string.share_via)));
    }

    private static Intent getShareIntent(Activity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Both null and empty text fall back to the referral string.
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(text) ? activity.getString(R.string.referral_share_text) : text);
        return intent;
    }
}
