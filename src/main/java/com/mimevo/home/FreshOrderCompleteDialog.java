/*
 * Builds the order-placed message one line at a time from the order id, the optional delivery
 * slot, the vendor name, the server message and the note. It then makes an OK-only dialog through
 * the base class's makeDialog and passes the dialog's dismissal to the callback.
 */
package com.mimevo.home;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.mimevo.retrofit.model.PlaceOrderResponse;

import production.green.rider.R;

/**
 * Tells the rider that the order is placed: its id, the delivery slot when the cart has one, the
 * vendor and the server's message.
 */
public class FreshOrderCompleteDialog extends OrderCompletDialog {

    public interface Callback {
        void onDismiss();
    }

    private final Callback callback;

    public FreshOrderCompleteDialog(Activity activity, Callback callback) {
        super(activity);
        this.callback = callback;
    }

    public void show(String orderId, String deliverySlot, String deliveryDay, boolean slotAvailable, String message,
                     PlaceOrderResponse placeOrderResponse, Integer cartType, String note) {
        // For example, with a slot and a message but no vendor or note, the text is the order id
        // line, the slot line, a blank line, then the message.
        StringBuilder text = new StringBuilder(activity.getString(R.string.order_id_format, orderId));
        if (slotAvailable) {
            text.append("\n").append(activity.getString(R.string.delivery_slot_format, deliveryDay, deliverySlot));
        }
        // placeOrderResponse is read here, so it must not be null; a null or empty vendor name
        // adds no line.
        if (!TextUtils.isEmpty(placeOrderResponse.getVendorName())) {
            text.append("\n").append(placeOrderResponse.getVendorName());
        }
        if (!TextUtils.isEmpty(message)) {
            text.append("\n\n").append(message);
        }
        if (!TextUtils.isEmpty(note)) {
            text.append("\n").append(note);
        }
        // A null negative text leaves only the OK button; makeDialog also stores the new dialog in
        // the dialog field, so the listener below must be set after this call.
        makeDialog(activity.getString(R.string.order_placed), text.toString(), activity.getString(R.string.ok),
                null, null, null);
        // The OK button's own listener is null, so the callback hears of the close only through
        // this dismiss listener.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                callback.onDismiss();
            }
        });
        dialog.show();
    }
}
