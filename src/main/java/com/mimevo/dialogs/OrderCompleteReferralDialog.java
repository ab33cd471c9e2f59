/*
 * Builds and shows the order-complete dialog with a referral offer. show() first assembles the
 * body text: optional order and slot lines, the caller's message, then the server's referral text.
 * It then wires two buttons. The refer button starts a share chooser and then tells the Callback
 * onDismiss; the close button tells it onClose.
 */
package com.mimevo.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.mimevo.home.OrderCompletDialog;
import com.mimevo.retrofit.model.PlaceOrderResponse;

import production.green.rider.R;

/**
 * The order complete dialog when the server asks the rider to refer friends: the order, the
 * referral text, and a button that shares the referral message.
 */
public class OrderCompleteReferralDialog extends OrderCompletDialog {

    /**
     * Told which of the two dialog buttons the rider pressed; onDismiss comes only after the share
     * chooser has been started.
     */
    public interface Callback {
        /** The rider chose to refer. */
        void onDismiss();

        /** The rider closed the dialog. */
        void onClose();
    }

    private final Callback callback;

    public OrderCompleteReferralDialog(Activity activity, Callback callback) {
        super(activity);
        this.callback = callback;
    }

    /**
     * content is read without a null check, so callers must pass a referral payload. engagementId
     * and productType are accepted but not read here.
     */
    public void show(boolean showOrderDetails, String deliverySlot, String deliveryDay, String message,
                     final PlaceOrderResponse.ReferralPopupContent content, int engagementId, Integer orderId,
                     int productType) {
        StringBuilder text = new StringBuilder();
        // With details on, the body starts with the order id line, then a delivery line only if a
        // slot is given, then a blank line before the message. Example: slot "9-11", day "Mon"
        // gives order line, newline, slot line, two newlines, message.
        if (showOrderDetails) {
            text.append(activity.getString(R.string.order_id_format, String.valueOf(orderId)));
            if (!TextUtils.isEmpty(deliverySlot)) {
                text.append("\n").append(activity.getString(R.string.delivery_slot_format, deliveryDay, deliverySlot));
            }
            text.append("\n\n");
        }
        text.append(message);
        // An empty referral text adds nothing, so no stray blank lines follow the message.
        if (!TextUtils.isEmpty(content.getText())) {
            text.append("\n\n").append(content.getText());
        }
        // The server's button label wins; the string resource for refer is used only when it is
        // empty or null.
        String buttonText = TextUtils.isEmpty(content.getButtonText()) ? activity.getString(R.string.refer)
                : content.getButtonText();
        makeDialog(activity.getString(R.string.order_placed), text.toString(), buttonText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("text/plain");
                        share.putExtra(Intent.EXTRA_TEXT, content.getShareText());
                        // The chooser is titled with the same label as the button, and onDismiss
                        // follows right after starting it without waiting for the share result.
                        activity.startActivity(Intent.createChooser(share, buttonText));
                        callback.onDismiss();
                    }
                }, activity.getString(R.string.order_dialog_close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onClose();
                    }
                });
        // Back presses and outside taps no longer close it, so the rider leaves only through the
        // two buttons and their callbacks.
        dialog.setCancelable(false);
        dialog.show();
    }
}
