package com.mimevo.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.mimevo.adapters.CheckoutChargesAdapter;
import com.mimevo.adapters.DeliverySlotsAdapter;
import com.mimevo.adapters.FreshCartItemsAdapter;
import com.mimevo.adapters.MenusCartItemsAdapter;
import com.mimevo.analytics.GAAction;
import com.mimevo.home.FreshActivity;
import com.mimevo.home.OrderCompletDialog;
import com.mimevo.retrofit.model.menus.Charges;
import com.mimevo.retrofit.model.menus.Tax;
import com.mimevo.utils.Utils;
import java.util.ArrayList;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.home.adapters.PromoCouponsRecyclerAdapter;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponDialog;

import production.green.rider.R;

public class FreshCheckoutMergedFragment extends Fragment implements
		GAAction, DeliverySlotsAdapter.Callback, FreshCartItemsAdapter.Callback, PromoCouponDialog.Callback, MenusCartItemsAdapter.Callback {

	private FreshActivity activity;

	private TextView titleText, subtotalText, chargesText, addAddressText, cashbackText, noCouponsText, cashAmountText, extraAmountText;
	private EditText deliveryInstructionsEdit;
	private ImageView checkoutIcon, arrowImage, cashRadio, addStripeCardIcon, addPaytmIcon, walletIcon, deleteIcon;
	private CardView cashbackCard;
	private RelativeLayout cashbackLayout, mobikwikLayout;
	private LinearLayout couponsContainer;

	private int cartType;
	private RecyclerView itemsRecyclerView, couponsRecyclerView;
	private PromoCouponsRecyclerAdapter promoCouponsAdapter;
	private ArrayList<PromoCoupon> promoCoupons = new ArrayList<>();
	private double orderAmount = 0;
	/**
	 * Sentinel meaning "no coupon chosen"; selections are compared against it with matches().
	 */
	private PromoCoupon defaultCoupon = new CouponInfo(-1, "");

	private ArrayList<Tax> taxes, chargeTaxes;
	private Tax taxInfo, totalTax;
	private CheckoutChargesAdapter chargesAdapter;
	double billTotal;
	private double cartTotal = 0;

	private boolean autoApplyEnabled;
	private RelativeLayout.LayoutParams sliderLayoutParams;
	private OrderCompletDialog orderCompleteDialog;
	private DeliverySlotsAdapter deliverySlotsAdapter;

	/**
	 * Rebuilds both bill lists from scratch on every call. Each starts with taxInfo and ends with
	 * totalTax, so calling twice never duplicates rows.
	 */
	private void refreshBill(){
		deliveryInstructionsEdit.setText(activity.getDeliveryInstructions());
		taxes.clear();
		taxes.add(taxInfo);
		chargeTaxes.clear();
		chargeTaxes.add(taxInfo);
		billTotal = 0;

		double totalDiscount = getTotalPayable();
		if(totalDiscount > 0) {
			billTotal += totalDiscount;
			taxes.add(new Tax(activity.getString(R.string.discount), totalDiscount));
		}

		// Taxes from the checkout response; all but delivery charges also go into chargeTaxes
		if(activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getTaxes() != null) {
			for (Tax tax: activity.getUserCheckoutResponse().getTaxes()) {
				Tax newTax = new Tax(tax.getName(), tax.calculateValue(orderAmount, getTotalPayable()));
				taxes.add(newTax);
				// Delivery charges are shown in the bill but left out of billTotal and
				// chargeTaxes. The match is a case-insensitive substring test on the name.
				if (!newTax.getName().toLowerCase().contains("delivery charges")) {
					billTotal -= newTax.getValue();
					chargeTaxes.add(newTax);
				}
			}
		}

		if(isMenuOrDeliveryCart()){
			cartTotal = 0d;
			for(Charges charges : activity.getMenuCharges().getChargesList()){
				Tax tax = new Tax(charges.getName(), computeChargeAmount(charges, activity.getMenuCharges().getChargesList()));
				// Zero-value charges are listed only when forceShow is 1.
				if(tax.getValue() > 0 || charges.getForceShow() == 1){
					taxes.add(tax);
					if (!tax.getName().toLowerCase().contains("delivery charges")) {
						billTotal -= tax.getValue();
						chargeTaxes.add(tax);
					}
				}
				cartTotal += tax.getValue();
			}
		} else {
			// Non-menu carts show the grand total from computeGrandTotal() as their
			// delivery-charges row.
			billTotal -= computeGrandTotal();
			taxes.add(new Tax(activity.getString(R.string.delivery_charges), computeGrandTotal()));
		}

		// The wallet row is shown only when something is still payable and the wallet actually
		// deducts.
		if(getPayableAmount() > 0 && getWalletDeduction() > 0) {
			taxes.add(new Tax(activity.getString(R.string.jugnoo_cash, getString(com.razorpay.R.string.app_name)), getWalletDeduction()));
		}

		if(isPrimaryModeSelected()){
			double cartSubtotal = calculateCartSubtotal();
			if(cartSubtotal > 0) {
				taxes.add(new Tax(activity.getString(R.string.total_savings), cartSubtotal));
			}
		}

		// Rounded to a whole unit, so 149.5 shows as 150.
		totalTax.setValue((double) Math.round(getPayableAfterWallet()));
		taxes.add(totalTax);
		chargeTaxes.add(totalTax);
		if(chargesAdapter!=null)
			chargesAdapter.notifyDataSetChanged();
		// Leaves the button text alone while the order-complete dialog is showing.
		if(orderCompleteDialog==null|| orderCompleteDialog.getDialog()==null||!orderCompleteDialog.getDialog().isShowing()) {
			if (getPayableAfterWallet() > 0) {
				activity.buttonPlaceOrder.setText(getString(R.string.pay_format, Utils.formatCurrencyAmount(getPayableAfterWallet(),
						activity.getUserCheckoutResponse().getCurrencyCode(), activity.getUserCheckoutResponse().getCurrency())));
				activity.tvSlide.setText(getString(R.string.pay_format, Utils.formatCurrencyAmount(getPayableAfterWallet(),
						activity.getUserCheckoutResponse().getCurrencyCode(), activity.getUserCheckoutResponse().getCurrency())));
			} else {
				activity.buttonPlaceOrder.setText(activity.getResources().getString(R.string.place_order));
				activity.tvSlide.setText(activity.getResources().getString(R.string.place_order));
			}
		}
		updateCashback();
	}


	private void loadPromoCoupons() {
		// Exceptions are swallowed, so promoCoupons keeps its previous list. The fetch branches do
		// not assign promoCoupons here.
		try {
			if (cartType == 2) {
				promoCoupons = Data.userData.getCoupons( ProductType.MEALS, activity, false);
			} else if (cartType == 3) {
				promoCoupons = Data.userData.getCoupons( ProductType.GROCERY, activity, false);
			} else if (cartType == 4) {
				fetchPromoCoupons(activity.getVendor().getId(), ProductType.MENUS);
			} else if (cartType == 8) {
				fetchPromoCoupons(activity.getVendor().getId(), ProductType.DELIVERY_CUSTOMER);
			} else {
				fetchPromoCoupons(getSelectedPaymentModeOrdinal(), ProductType.FRESH);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (promoCoupons != null) {
			if (promoCoupons.size() > 0) {
				couponsRecyclerView.setVisibility(View.VISIBLE);
				noCouponsText.setVisibility(View.GONE);
			} else {
				couponsRecyclerView.setVisibility(View.GONE);
				noCouponsText.setVisibility(View.VISIBLE);
			}

			PromoCoupon suitableCoupon = getSuitablePromoCoupon();
			// Auto-applies only when no coupon is chosen yet and both the response flag and the
			// coupon's own flag are 1.
			if (autoApplyEnabled && activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getPromoAutoApply() == 1
					&& suitableCoupon != null && suitableCoupon.getId() > 0 &&
					defaultCoupon.matches(activity.getSelectedPromoCoupon()) && suitableCoupon.getAutoApply()== 1) {
				activity.setSelectedPromoCoupon(suitableCoupon);
			}
			updateWalletDiscount();
			promoCouponsAdapter.setList(promoCoupons);

			// restoreSavedCoupon() runs first and always runs here. Toasts appear only when it
			// returns false and the selection differs from the suitable coupon.
			if (!restoreSavedCoupon() && suitableCoupon != null && activity.getSelectedPromoCoupon() != null
					&& !suitableCoupon.matches(activity.getSelectedPromoCoupon())) {
				// The suitable coupon is none, but another coupon is selected.
				if (suitableCoupon.matches(defaultCoupon) && !activity.getSelectedPromoCoupon().matches(defaultCoupon)) {
					Utils.showToast(activity, activity.getString(R.string.offer_applied) + ": " + activity.getSelectedPromoCoupon().getTitle());
				} else if (!suitableCoupon.matches(defaultCoupon) && activity.getSelectedPromoCoupon().matches(defaultCoupon)) {
					Utils.showToast(activity, activity.getString(R.string.offer_removed_alert));
				} else if (!(suitableCoupon.matches(defaultCoupon) || activity.getSelectedPromoCoupon().matches(defaultCoupon))) {
					Utils.showToast(activity, activity.getString(R.string.offer_applied) + ": " + activity.getSelectedPromoCoupon().getTitle());
				}
			}
		} else {
			// A null list hides the whole coupons section, not just the list.
			couponsContainer.setVisibility(View.GONE);
		}
	}

	private void updateCashback() {
		// Cashback is shown only for cartType 2 and menu or delivery carts.
		if ((cartType == 2 || isMenuOrDeliveryCart())
				&& Data.userData != null && Data.userData.isCashbackEnabled()
				&& activity.getUserCheckoutResponse() != null
				&& activity.getUserCheckoutResponse().getCashbackInfo() != null) {
			double amount = isMenuOrDeliveryCart() ? computeCartAmount(false): getTotalAmount();
			Double discount = activity.getUserCheckoutResponse().getCashbackInfo().calculateCashback(amount);
			// Other carts round the cashback against the order amount
			double payable = isMenuOrDeliveryCart() ? Math.round(discount) : Math.round(amount - Math.round(amount - discount));
			if (payable > 0) {
				cashbackCard.setVisibility(View.VISIBLE);
				// An empty server message falls back to the default string. Otherwise
				// {{{cashback_value}}} is replaced with the formatted amount.
				String cashbackText = TextUtils.isEmpty(activity.getUserCheckoutResponse().getCashbackInfo().getMessage()) ?
						activity.getString(R.string.you_will_receive_cashback_on_order, Utils.getDecimalFormat().format(payable))
						: activity.getUserCheckoutResponse().getCashbackInfo().getMessage()
								.replace("{{{cashback_value}}}",
										activity.getString(R.string.rupees_value_format,
												Utils.getDecimalFormat().format(payable)));
				this.cashbackText.setText(cashbackText);
			} else {
				cashbackCard.setVisibility(View.GONE);
			}
		} else {
			cashbackCard.setVisibility(View.GONE);
		}
	}
	
}
