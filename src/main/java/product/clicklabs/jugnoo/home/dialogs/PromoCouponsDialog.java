/*
 * Shows the given offers as a tappable list, or an invite-to-refer message when the list is empty.
 * A tapped row index goes straight to RequestRideOptionsFragment.selectCoupon, so the panel's
 * showOptions must have run. callback.onCouponApplied fires only when that call reports success.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.ArrayList;

import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.home.HomeActivity;
import production.green.rider.R;

/**
 * The ride offers to pick from, with a last row for riding without one. With no offers it invites
 * the rider to refer friends instead.
 */
public class PromoCouponsDialog {

    private final HomeActivity activity;
    private final Callback callback;

    public PromoCouponsDialog(HomeActivity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * coupons must not be null; the list is only read here.
     */
    public AlertDialog show(ArrayList<PromoCoupon> coupons) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle(R.string.offers);
        if (coupons.isEmpty()) {
            builder.setMessage(R.string.no_offers_available)
                    .setPositiveButton(R.string.invite_friends, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            callback.onInviteFriends();
                        }
                    });
        } else {
            // One extra slot for the no-offer row: with 2 offers, titles[0] and titles[1] are
            // offers and titles[2] is the opt-out, whose index 2 lies past the list.
            String[] titles = new String[coupons.size() + 1];
            for (int i = 0; i < coupons.size(); i++) {
                titles[i] = coupons.get(i).getTitle();
            }
            titles[coupons.size()] = activity.getString(R.string.dont_apply_coupon_on_this_ride);
            // Tapping a row closes the dialog, and the row index is passed unchanged as the coupon
            // position.
            builder.setItems(titles, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // the last row is past the list, which selects no coupon
                    if (activity.getSlidingBottomPanel().getRequestRideOptionsFragment().selectCoupon(which, false)) {
                        callback.onCouponApplied();
                    }
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public interface Callback {
        void onCouponApplied();

        void onInviteFriends();
    }
}
