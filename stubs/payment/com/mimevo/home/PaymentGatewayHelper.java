// Stand-in for the payment gateways the checkout hands an order to; it always answers unpaid.
package com.mimevo.home;

import android.app.Activity;

import com.jugnoo.pay.models.MessageRequest;
import com.mimevo.retrofit.model.PlaceOrderResponse;

import org.json.JSONObject;

/**
 * Stand-in for the payment gateways that FreshActivity hands an order to (a hosted gateway with
 * the order's payment object, Razorpay with its options). Payment is billing and is not rebuilt
 * here: no gateway is reached and no money moves. Each hand-off answers UNPAID at once, as a
 * gateway does when the rider leaves it without paying, and gives that result to the callback,
 * which sends it on to the server (sendPaymentCallback); only the server decides whether an order
 * is paid.
 */
public class PaymentGatewayHelper {

    /** Status of a payment that the rider did not complete. */
    public static final String STATUS_UNPAID = "UNPAID";

    public interface Callback {
        void onPaymentResult(MessageRequest result);
    }

    private final Callback callback;

    public PaymentGatewayHelper(Callback callback) {
        this.callback = callback;
    }

    /** Hosted gateway: the payment object of the order placed. */
    public void startPayment(Activity activity, PlaceOrderResponse.PaymentObject paymentObject) {
        callback.onPaymentResult(new MessageRequest(null,
                paymentObject == null ? null : paymentObject.getOrderId(), STATUS_UNPAID, null));
    }

    /** Razorpay (card or UPI): the options of the payment object that placeOrder answered. */
    public void startRazorPayPayment(Activity activity, JSONObject options, boolean isUpi) {
        callback.onPaymentResult(new MessageRequest(null, options.optString("order_id", null),
                STATUS_UNPAID, null));
    }
}
