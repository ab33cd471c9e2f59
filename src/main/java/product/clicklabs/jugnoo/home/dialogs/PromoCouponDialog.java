package product.clicklabs.jugnoo.home.dialogs;

import product.clicklabs.jugnoo.datastructure.PromoCoupon;

/**
 * The offers list: what a screen that shows offers answers to it.
 */
public class PromoCouponDialog {

	public interface Callback {
		/**
		 * Applies the offer at this position; a position outside the list removes the offer.
		 * Returns whether the offer was applied.
		 */
		boolean selectPromoCoupon(int position);

		/**
		 * A code the user typed.
		 */
		void onCouponSubmitted(String couponCode);

		PromoCoupon getSelectedCoupon();
	}
}
