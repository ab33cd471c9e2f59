package com.mimevo.home;

import product.clicklabs.jugnoo.datastructure.PaymentOption;

/**
 * The screen that holds the payment option a payment dialog or list changes (the ride home
 * screen, the checkout).
 */
public interface CallbackPaymentOptionSelector {

    void onPaymentOptionSelected(PaymentOption paymentOption);

    void setSelectedPaymentOption(PaymentOption paymentOption);

    int getSelectedPaymentOption();

    String getAmountToPrefill();

    void setSelectedPaymentOptionValue(int paymentOption);

    void onWalletAdd();

    boolean shouldShowWallets();

    /** The option by its ordinal, as the payment dialog sets it. */
    default void setSelectedPaymentOption(int paymentOption) {
        setSelectedPaymentOptionValue(paymentOption);
    }

    /** Told after each tap on a row of the payment dialog. */
    default void onWalletOptionClicked() {
    }

    /** Whether the "other modes" (Razorpay) row is offered. */
    default boolean isRazorpayEnabled() {
        return false;
    }
}
