package com.mimevo.fragments;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.mimevo.adapters.CheckoutChargesAdapter;
import com.mimevo.adapters.DeliverySlotsAdapter;
import com.mimevo.adapters.FreshCartItemsAdapter;
import com.mimevo.adapters.MenusCartItemsAdapter;
import com.mimevo.analytics.GAAction;
import com.mimevo.bus.AddressAdded;
import com.mimevo.datastructure.ApplicablePaymentMode;
import com.mimevo.dialogs.CheckoutRequestPaymentDialog;
import com.mimevo.home.FreshActivity;
import com.mimevo.home.OrderCompletDialog;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.menus.Tax;
import com.mimevo.utils.Utils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import java.util.ArrayList;
import java.util.Iterator;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.adapters.StripeCardAdapter;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.SubscriptionData;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponDialog;
import product.clicklabs.jugnoo.stripe.model.StripeCardData;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.NonScrollListView;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;

/**
 * Checkout screen hosted by FreshActivity. It builds the payment mode list, checks the chosen mode
 * and places the order. cartType picks which payment info from the checkout response applies: 1
 * uses the menus info, 2 the delivery info.
 */
public class FreshCheckoutMergedFragment extends Fragment implements GAAction, DeliverySlotsAdapter.Callback, FreshCartItemsAdapter.Callback, PromoCouponDialog.Callback, MenusCartItemsAdapter.Callback {

    public ArrayList<SubItem> subItems;
    private SubscriptionData.Subscription subscription = null;
    private boolean isPaymentInProgress;
    private boolean isCheckoutPolling;
    private double orderAmount = 0.0;
    private double amountDiscount = 0.0;
    private FreshActivity activity;
    private RecyclerView stripeCardsRecycler, payStackCardsRecycler;
    private ImageView addressIcon, arrowImage, paytmRadio, mobikwikRadio, freeChargeRadio,
            stripeRadio, payStackIcon, addStripeCardIcon,
            cashRadio, jugnooRadio, checkoutIcon, deleteIcon, becomeStarImageView;
    private RelativeLayout.LayoutParams sliderLayoutParams;
    private Tax totalTax;
    private LinearLayout addressContainer, cartSummaryLayout, bottomLayout;
    private TextView titleText, addressText, totalText, cartCountText,
            subtotalText, deliveryText, walletText, walletCostText, otherModesView,
            iciciHintText, iciciHintText2, deliveryNoteText, tvSubTotalValue;
    private RelativeLayout deliveryAddressLayout, paytmLayout, mobikwikLayout,
            addPayStackCardLayout, cashbackLayout, freeChargeLayout, cashLayout,
            otherModesLayout, chargesLayout, iciciUpiLayout, jugnooPayLayout;
    private EditText etPromoInput;
    private View rootView;
    private NonScrollListView cartListView;

    private TextView chargesText;
    private RelativeLayout deliverySlotsLayout;
    private DeliverySlotsAdapter deliverySlotsAdapter;
    private CheckoutChargesAdapter chargesAdapter;

    private String couponCode;
    private StripeCardAdapter stripeCardAdapter, payStackCardAdapter;
    private CardView becomeStarCard;
    private OrderCompletDialog orderCompleteDialog;
    private final String logTag = FreshCheckoutMergedFragment.class.getSimpleName();
    private boolean isNavigatingAway = false;
    private Bus ottoBus;
    private int cartType;

    /**
     * Wallet updates copy the wallet's default payment option into the activity and rerun the
     * onResume refresh. Registered in onStart and unregistered in onDestroyView.
     */
    private BroadcastReceiver checkoutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.setPaymentOption(getCurrentPaymentOption());

            // Called directly, not by the lifecycle. It does nothing unless this fragment is the
            // activity's top fragment.
            onResume();
        }
    };
    private CheckoutRequestPaymentDialog checkoutPaymentDialog;
    private RelativeLayout rootLayout;
    private boolean isPlacingOrder = false;
    /**
     * Shared by every instance. The receiver is registered in onResume and unregistered in
     * onPause, so status updates arrive only while the screen is resumed.
     */
    private static final IntentFilter iciciPaymentStatusFilter = new IntentFilter(
            "INTENT_ICICI_PAYMENT_STATUS_UPDATE");

    // Re-schedules itself while the ICICI payment status is being polled
    private Runnable pollingRunnable = new Runnable() {

        @Override
        public void run() {
            fetchIciciPaymentStatus();
            activity.getHandler().postDelayed(this, pollIntervalMs);
        }
    };


    /**
     * Releases the scaled views under rootLayout once the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ASSL.releaseViews(rootLayout);
        System.gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(checkoutReceiver);
    }

    /**
     * Hiding and showing a fragment does not call onPause or onResume. On hide, the pay view
     * visibility is saved. On show, the refresh runs by hand and that visibility is restored.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            activity.setupFragmentUi(this);
            onResume();
            activity.setPayViewVisible(isPaymentInProgress);
        } else {
            isPaymentInProgress = activity.isPayViewVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Polling stops while paused. onResume restarts it after 1 s if isCheckoutPolling is still
        // set.
        activity.getHandler().removeCallbacks(pollingRunnable);
        if (checkoutPaymentDialog != null) checkoutPaymentDialog.pauseTimer();
        // A failed unregister is only logged, so onPause always finishes.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(iciciStatusReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the top fragment refreshes. Otherwise a refresh started from the broadcast or from
        // onHiddenChanged would touch a screen the user cannot see.
        if (activity.getTopFragment() instanceof FreshCheckoutMergedFragment) {
            try {
                // Runs 150 ms later on the activity handler. The checkout is not refreshed while
                // the order-complete dialog or the payment-request dialog is showing, so their
                // state is not replaced beneath them.
                activity.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        refreshPaymentOptions();
                        updatePaymentUi();
                        if ((orderCompleteDialog == null || orderCompleteDialog.getDialog() == null ||
                                !orderCompleteDialog.getDialog().isShowing())
                                && (checkoutPaymentDialog == null || !checkoutPaymentDialog.isShowing())) {
                            refreshCheckout(subscription, false);
                        }
                    }
                }, 150);

                if (Data.userData != null
                        && Data.userData.isSubscriptionActive()) {
                    becomeStarCard.setVisibility(View.GONE);
                }
                if (isCheckoutPolling) {
                    // Polling resumes 1 s after returning. The runnable then re-posts itself.
                    activity.getHandler().postDelayed(pollingRunnable, 1 * 1000);
                }
                if (checkoutPaymentDialog != null && checkoutPaymentDialog.isShowing()) {
                    checkoutPaymentDialog.resumeTimer();
                }
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(iciciStatusReceiver,
                        iciciPaymentStatusFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        // The Otto bus registration here pairs with the unregister in onStop. The wallet receiver
        // is only unregistered in onDestroyView.
        LocalBroadcastManager.getInstance(activity).registerReceiver(checkoutReceiver, new IntentFilter("INTENT_ACTION_WALLET_UPDATE"));
        ottoBus.register(this);
        super.onStart();

    }

    @Override
    public void onStop() {
        ottoBus.unregister(this);
        // When isNavigatingAway is set, the activity keeps checkout marked active across the stop.
        if (!isNavigatingAway) {
            activity.setCheckoutActive(false);
        }
        super.onStop();
    }

    @Subscribe
    public void onUpdateListEvent(AddressAdded event) {
        if (event.success) {
            updateAddressView();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Delayed 50 ms so llPayViewContainer has been measured. getMeasuredHeight is 0 before the
        // first measure pass. The bottom padding keeps content from sitting under the pay view.
        this.activity.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FreshCheckoutMergedFragment.this.updateAddressView();
                FreshCheckoutMergedFragment.this.updateAddressLabel("");
                FreshCheckoutMergedFragment.this.refreshMinOrderState();
                FreshCheckoutMergedFragment.this.fetchWalletBalance();
                FreshCheckoutMergedFragment.this.rootLayout.setPaddingRelative(0, 0, 0, FreshCheckoutMergedFragment.this.activity.llPayViewContainer.getMeasuredHeight());
            }
        }, 50L);
    }

    /**
     * cartType 1 uses the menus mode whenever it is non-null. cartType 2 uses the delivery mode
     * unless it is -1. Every other case, and a missing checkout response, falls back to BOTH.
     */
    private int getSelectedPaymentModeOrdinal() {
        return cartType == 1 && activity.getCheckoutResponse() != null && activity.getCheckoutResponse().getMenusPaymentInfo().getApplicablePaymentMode() != null ?
                activity.getCheckoutResponse().getMenusPaymentInfo().getApplicablePaymentMode() :
                (cartType == 2 && activity.getCheckoutResponse() != null
                        && activity.getCheckoutResponse().getDeliveryPaymentInfo().getApplicablePaymentMode() != -1 ? activity.getCheckoutResponse().getDeliveryPaymentInfo().getApplicablePaymentMode() : ApplicablePaymentMode.BOTH.getOrdinal());
    }

    private float getSliderMarginStart() {
        return ((RelativeLayout.LayoutParams) this.activity.relativeLayoutSlider.getLayoutParams()).getMarginStart();
    }


    private PaymentOption getCurrentPaymentOption() {
        return MyApplication.getInstance().getWalletCore().getDefaultPaymentOption();
    }

    /**
     * amountDiscount plus delivery charges computed from orderAmount. For example, 200 plus
     * charges of 30 gives 230. With no checkout response or delivery info, only amountDiscount is
     * returned.
     */
    private double getTotalPayable() {
        return this.activity.getCheckoutResponse() != null && this.activity.getCheckoutResponse().getDeliveryInfo() != null ?
                this.amountDiscount + this.activity.getCheckoutResponse().getDeliveryInfo().calculateCharges(this.orderAmount) :
                this.amountDiscount;
    }

    // Sum over the items of (listed price - price) * selected quantity
    private double calculateCartSubtotal() {
        double subtotal = 0.0D;

        try {
            Iterator<SubItem> iterator = this.subItems.iterator();

            while (true) {
                SubItem subItem;
                do {
                    // Items with an empty old price are skipped and add nothing.
                    if (!iterator.hasNext()) {
                        return subtotal;
                    }

                    subItem = iterator.next();
                } while (TextUtils.isEmpty(subItem.getOldPrice()));

                subtotal += (Double.parseDouble(subItem.getOldPrice()) - subItem.getPrice()) * (double) subItem.getQuantitySelected();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return subtotal;
        }
    }

    /**
     * Without a checkout response there is no discount. Otherwise it depends on both orderAmount
     * and getTotalPayable().
     */
    private double getPromoDiscount() {
        return this.activity.getCheckoutResponse() != null ?
                this.activity.getCheckoutResponse().calculateDiscount(this.orderAmount, this.getTotalPayable()) :
                0.0D;
    }

    private boolean isPrimaryModeSelected() {
        return this.cartType == 1 ? true : false;

    }

    private boolean isPaymentModeFour() {
        return this.cartType == 4 ? true : false;

    }

    /**
     * Menu or delivery carts paying cash use no wallet money. Otherwise the wallet covers up to
     * the payable amount. For example, payable 120 with balance 80 gives 80. Requires
     * Data.userData to be non-null.
     */
    private double getWalletDeduction() {
        return this.isMenuOrDeliveryCart() && this.activity.getPaymentOption() == PaymentOption.CASH ? 0.0D :
                Math.min(this.getPayableAmount(), Data.userData.getWalletBalance());
    }

    /**
     * Rebuilds the mode list in config order, showing only modes with enabled == 1. Unknown modes
     * add nothing. A null or empty config list leaves the layout unchanged.
     * updateSelectedPaymentMode runs even if building throws.
     */
    private void refreshPaymentOptions() {

        try {
            ArrayList<PaymentModeConfigData> modes = MyApplication.getInstance().getWalletCore().getPaymentModeConfigs();

            if (modes != null && modes.size() > 0) {
                cartSummaryLayout.setVisibility(View.VISIBLE);
                // The same layout objects are added on every refresh. Adding a view that still has
                // a parent throws, so the old children must be removed first.
                cartSummaryLayout.removeAllViews();
                for (PaymentModeConfigData paymentModeConfigData : modes) {

                    if (paymentModeConfigData.getEnabled() == 1) {
                        if (paymentModeConfigData.getPaymentOption() == PaymentOption.PAYTM.getOrdinal()) {
                            cartSummaryLayout.addView(paytmLayout);
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.MOBIKWIK.getOrdinal()) {
                            cartSummaryLayout.addView(mobikwikLayout);
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.FREECHARGE.getOrdinal()) {
                            cartSummaryLayout.addView(freeChargeLayout);
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.CASH.getOrdinal()) {
                            cartSummaryLayout.addView(cashLayout);
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.RAZOR_PAY.getOrdinal()) {
                            cartSummaryLayout.addView(otherModesLayout);
                            otherModesView.setText(paymentModeConfigData.getDisplayName());
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.UPI_RAZOR_PAY.getOrdinal()) {
                            cartSummaryLayout.addView(chargesLayout);
                            tvSubTotalValue.setText(paymentModeConfigData.getDisplayName());
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.ICICI_UPI.getOrdinal()) {
                            cartSummaryLayout.addView(iciciUpiLayout);
                            // The watcher is detached while the saved VPA is filled in, so the
                            // programmatic text change does not reach it.
                            etPromoInput.removeTextChangedListener(promoTextWatcher);
                            etPromoInput.setText(paymentModeConfigData.getUserVpa());
                            if (paymentModeConfigData.getUserVpa() != null && paymentModeConfigData.getUserVpa().length() > 0)
                                etPromoInput.setSelection(paymentModeConfigData.getUserVpa().length() - 1);
                            etPromoInput.addTextChangedListener(promoTextWatcher);
                            // couponCode holds the merchant VPA here. The hint below the input
                            // shows it.
                            couponCode = paymentModeConfigData.getMerchantVpa();
                            iciciHintText.setText(activity.getString(production.green.rider.R.string.label_below_icici_payment_edt, couponCode));
                            iciciHintText2.setText(!TextUtils.isEmpty(paymentModeConfigData.getUpiInfoText()) ? paymentModeConfigData.getUpiInfoText() : "");
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.STRIPE_CARDS.getOrdinal()) {
                            // Card modes appear only when the vendor accepts BOTH or ONLINE.
                            if (activity.getVendor().getApplicablePaymentMode() == ApplicablePaymentMode.BOTH.getOrdinal() || activity.getVendor().getApplicablePaymentMode() == ApplicablePaymentMode.ONLINE.getOrdinal()) {
                                if (paymentModeConfigData.getCardsData() != null) {
                                    cartSummaryLayout.addView(stripeCardsRecycler);
                                    stripeCardAdapter = new StripeCardAdapter(paymentModeConfigData.getCardsData(), stripeCardsRecycler, Fonts.getRegularFont(activity), new StripeCardAdapter.OnSelectedCallback() {
                                        @Override
                                        public void onCardSelected(StripeCardData cardData, int pos) {
                                            // Stripe and PayStack share this preference key.
                                            // validateAndPlaceOrder treats the stored value "0" as
                                            // no card chosen.
                                            Prefs.with(activity).save("selected_stripe_card", cardData.getCardId());
                                            paymentOptionSelector.onPaymentOptionSelected(PaymentOption.STRIPE_CARDS);
                                            Log.i("check", cardData.getCardId());

                                        }
                                    }, activity);
                                    stripeCardsRecycler.setAdapter(stripeCardAdapter);
                                    stripeCardAdapter.refreshList();
                                }
                                cartSummaryLayout.addView(cashbackLayout);
                                // Showing card payments makes them the wallet default. A later
                                // enabled card mode in the list overwrites this.
                                MyApplication.getInstance().getWalletCore().setDefaultPaymentOption(PaymentOption.STRIPE_CARDS.getOrdinal());
                                chargesText.setText(getString(production.green.rider.R.string.add_card_payments));
                                deleteIcon.setImageResource(production.green.rider.R.drawable.ic_card_default);
                                addStripeCardIcon.setVisibility(View.VISIBLE);
                            }
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.PAY_STACK_CARD.getOrdinal()) {
                            if (activity.getVendor().getApplicablePaymentMode() == ApplicablePaymentMode.BOTH.getOrdinal() || activity.getVendor().getApplicablePaymentMode() == ApplicablePaymentMode.ONLINE.getOrdinal()) {
                                if (paymentModeConfigData.getCardsData() != null) {
                                    cartSummaryLayout.addView(payStackCardsRecycler);
                                    payStackCardAdapter = new StripeCardAdapter(paymentModeConfigData.getCardsData(), payStackCardsRecycler, Fonts.getRegularFont(activity), new StripeCardAdapter.OnSelectedCallback() {
                                        @Override
                                        public void onCardSelected(StripeCardData cardData, int pos) {
                                            Prefs.with(activity).save("selected_stripe_card", cardData.getCardId());
                                            paymentOptionSelector.onPaymentOptionSelected(PaymentOption.PAY_STACK_CARD);
                                            Log.i("check", cardData.getCardId());

                                        }
                                    }, activity);
                                    payStackCardsRecycler.setAdapter(payStackCardAdapter);
                                    payStackCardAdapter.refreshList();
                                }
                                cartSummaryLayout.addView(addPayStackCardLayout);
                                MyApplication.getInstance().getWalletCore().setDefaultPaymentOption(PaymentOption.PAY_STACK_CARD.getOrdinal());
                                deliveryText.setText(getString(production.green.rider.R.string.add_card_payments));
                                payStackIcon.setImageResource(production.green.rider.R.drawable.ic_card_default);
                                addStripeCardIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                // Jugnoo Pay is offered only for carts that are neither menu nor delivery, with
                // pay data present and pay enabled == 1.
                if (!this.isMenuOrDeliveryCart()
                        && Data.getPayData() != null
                        && Data.userData.getPayEnabled() == 1) {
                    cartSummaryLayout.addView(jugnooPayLayout);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateSelectedPaymentMode();
    }

    /**
     * Never negative. For example, payable 100 with a wallet deduction of 120 gives 0, not -20.
     */
    private double getPayableAfterWallet() {
        double payable = getPayableAmount() - getWalletDeduction();
        return payable < 0 ? 0 : payable;
    }

    /**
     * Every failed check ends in resetSlider, and no order is placed. Wallet checks compare the
     * balance with the rounded amount left after the wallet. For example, 99.6 rounds to 100, so a
     * balance of 99 fails. A disabled wallet opens its layout's click flow. A negative balance
     * shows an alert. Otherwise handlePaymentOption takes over.
     */
    private void validateAndPlaceOrder() {
        try {

            boolean proceed = true;

            if (activity.getPaymentOption() == PaymentOption.CASH
                    && activity.getVendor().getApplicablePaymentMode() == ApplicablePaymentMode.ONLINE.getOrdinal()) {
                proceed = false;
                DialogPopup.showAlert(activity, "", getString(production.green.rider.R.string.store_accepts_online_payment_only));
            } else if (activity.getPaymentOption() == PaymentOption.PAYTM) {
                if (Data.userData.getPaytmBalance() < Math.round(getPayableAfterWallet())) {
                    if (Data.userData.getPaytmEnabled() == 0) {
                        proceed = false;
                        paytmLayout.performClick();
                    } else if (Data.userData.getPaytmBalance() < 0) {
                        proceed = false;
                        DialogPopup.showAlert(activity, "", this.activity.getResources().getString(
                                production.green.rider.R.string.paytm_error_cash_select_cash));
                    } else {
                        proceed = false;
                        handlePaymentOption(PaymentOption.PAYTM);
                    }
                }
            } else if (activity.getPaymentOption() == PaymentOption.MOBIKWIK) {
                if (Data.userData.getMobikwikBalance() < Math.round(getPayableAfterWallet())) {
                    if (Data.userData.getMobikwikEnabled() == 0) {
                        proceed = false;
                        mobikwikLayout.performClick();
                    } else if (Data.userData.getMobikwikBalance() < 0) {
                        proceed = false;
                        DialogPopup.showAlert(activity, "", this.activity.getResources().getString(production.green.rider.R.string.mobikwik_error_select_cash));
                    } else {
                        proceed = false;
                        handlePaymentOption(PaymentOption.MOBIKWIK);
                    }
                }
            } else if (activity.getPaymentOption() == PaymentOption.FREECHARGE) {
                if (Data.userData.getFreeChargeBalance() < Math.round(getPayableAfterWallet())) {
                    if (Data.userData.getFreeChargeEnabled() == 0) {
                        proceed = false;
                        freeChargeLayout.performClick();
                    } else if (Data.userData.getFreeChargeBalance() < 0) {
                        proceed = false;
                        DialogPopup.showAlert(activity, "", this.activity.getResources().getString(production.green.rider.R.string.freecharge_error_case_select_cash));
                    } else {
                        proceed = false;
                        handlePaymentOption(PaymentOption.FREECHARGE);
                    }
                }
            } else if (activity.getPaymentOption() == PaymentOption.JUGNOO_PAY) {
                // Jugnoo Pay needs pay data whose registered flag is exactly 1. Otherwise its
                // layout's click flow runs.
                if (Data.getPayData() == null || Data.getPayData().getPay().getRegistered().intValue() != 1) {
                    proceed = false;
                    jugnooPayLayout.performClick();
                }
            } else if (activity.getPaymentOption() == PaymentOption.STRIPE_CARDS) {
                // "0" is the default when no card was ever saved, so no selection sends the user
                // to the add-card layout.
                if (Prefs.with(activity).getString("selected_stripe_card", "0").
                        equalsIgnoreCase("0")) {
                    proceed = false;
                    cashbackLayout.performClick();
                }
            } else if (activity.getPaymentOption() == PaymentOption.PAY_STACK_CARD) {
                if (Prefs.with(activity).getString("selected_stripe_card", "0").
                        equalsIgnoreCase("0")) {
                    proceed = false;
                    addPayStackCardLayout.performClick();
                }
            }

            if (proceed) {
                // ICICI UPI needs a non-blank VPA in the input field before anything is sent.
                if (activity.getPaymentOption() == PaymentOption.ICICI_UPI && TextUtils.isEmpty(etPromoInput.getText().toString().trim())) {
                    Utils.showToast((Context) activity, activity.getString(production.green.rider.R.string.error_enter_virtual_payment_address));
                    resetSlider();
                    return;
                }
                // Disabled before placing, so a second tap cannot submit again. The cancel path
                // enables it again.
                activity.buttonPlaceOrder.setEnabled(false);
                // A visible slider means the user already confirmed by sliding, so no confirmation
                // dialog is shown.
                if (activity.rlSliderContainer.getVisibility() == View.VISIBLE) {
                    placeOrderNow();

                } else {
                    DialogPopup.showConfirmDialog(activity, "", this.activity.getResources().getString(production.green.rider.R.string.place_order_confirmation),
                            this.activity.getResources().getString(production.green.rider.R.string.ok),
                            this.activity.getResources().getString(production.green.rider.R.string.cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    placeOrderNow();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activity.buttonPlaceOrder.setEnabled(true);
                                    resetSlider();
                                }
                            }, false, false);
                }
            } else {
                resetSlider();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void placeOrderNow() {
        placeOrder();
    }

    /**
     * A refresh flag of 1 from the server triggers a fresh checkout. The return value tells the
     * caller a refresh has started.
     */
    private boolean tryAutoApplyPromo() {
        if (this.activity.getCheckoutResponse() != null && this.activity.getCheckoutResponse().getRefreshCart() == 1) {
            this.refreshCheckout(this.subscription, false);
            return true;
        } else {
            return false;
        }
    }

    private void refreshPromoIfApplied() {
        // Only a selected coupon with a positive id is removed. A null selection or an id of 0 or
        // less leaves it as is.
        if (this.getSelectedPromoCoupon() != null && this.getSelectedPromoCoupon().getId() > 0) {
            this.removeCoupon();
        }
    }
}
