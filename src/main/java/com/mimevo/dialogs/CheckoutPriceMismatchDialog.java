/*
 * Builds a non-cancellable alert that lists the cart and the bill through the adapters it is
 * given, with one button to accept the new prices and one to cancel. Each answer goes to the
 * listener passed to setData. isShowing returns false until the dialog has been built and shown.
 */
package com.mimevo.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mimevo.adapters.CheckoutChargesAdapter;
import com.mimevo.adapters.FreshCartItemsAdapter;

import production.green.rider.R;

/**
 * Shown when the prices of the cart changed since the checkout was loaded: the cart and the bill at
 * the new prices, to place the order at them or not.
 */
public class CheckoutPriceMismatchDialog {

    public interface CheckoutPriceMismatchDialogListener {
        void onConfirm();

        void onCancel();
    }

    private final Activity activity;
    /**
     * Null until setData builds it.
     */
    private AlertDialog dialog;

    private CheckoutPriceMismatchDialog(Activity activity) {
        this.activity = activity;
    }

    public static CheckoutPriceMismatchDialog newInstance(Activity activity) {
        return new CheckoutPriceMismatchDialog(activity);
    }

    public void setData(final CheckoutPriceMismatchDialogListener listener, FreshCartItemsAdapter cartItemsAdapter,
                        CheckoutChargesAdapter chargesAdapter, int cartItemCount) {
        // Inflated without a parent because the AlertDialog attaches the view itself.
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_checkout_price_mismatch, null);
        ((TextView) view.findViewById(R.id.textViewCartItems)).setText(
                activity.getString(R.string.order_items_format, String.valueOf(cartItemCount)));
        ((ListView) view.findViewById(R.id.listViewCart)).setAdapter(cartItemsAdapter);
        ((ListView) view.findViewById(R.id.listViewCharges)).setAdapter(chargesAdapter);
        // Not cancellable, so back or a tap outside cannot close it; only the two buttons do, and
        // each tells the listener.
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.prices_have_changed)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.place_order_at_new_prices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onConfirm();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onCancel();
                    }
                })
                .create();
    }

    /**
     * setData must have run first, because this uses the dialog that setData creates.
     */
    public void show() {
        dialog.show();
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }
}
