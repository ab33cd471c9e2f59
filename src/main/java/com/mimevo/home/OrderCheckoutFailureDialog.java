/*
 * Shows a payment-failed alert with the server's message and passes its two buttons to the
 * callback: Retry to onRetryClicked and Cancel to onCancelClicked. Each show call builds and shows
 * a new dialog, and the class keeps no reference to it.
 */
package com.mimevo.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import production.green.rider.R;

/**
 * Tells the rider that the order's payment did not go through, with the server's message, and
 * offers to try the order again.
 */
public class OrderCheckoutFailureDialog {

    public interface Callback {
        void onCancelClicked();

        void onRetryClicked();
    }

    private final Activity activity;
    private final Callback callback;

    public OrderCheckoutFailureDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * setCancelable(false) keeps the back key and outside taps from closing the alert, so it
     * closes only through one of the two buttons, and each button reaches the callback.
     */
    public void show(String message) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.payment_failed)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onRetryClicked();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancelClicked();
                    }
                })
                .show();
    }
}
