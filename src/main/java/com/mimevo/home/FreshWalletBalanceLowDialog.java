package com.mimevo.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.mimevo.utils.Utils;

import production.green.rider.R;

/**
 * Tells the rider that the chosen wallet's balance is short of the order and offers to add money
 * to it.
 */
public class FreshWalletBalanceLowDialog {

    public interface Callback {
        /** Add money to the wallet. */
        void onPositiveClick();

        void onNegativeClick();
    }

    private final Activity activity;
    private final Callback callback;

    public FreshWalletBalanceLowDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * @param messageRes a format string that takes the amount
     * @param amount the amount as a plain number, shown in the checkout's currency
     * @param iconRes the wallet's icon
     */
    public void show(int messageRes, String amount, String currencyCode, String currency, int iconRes) {
        String money = Utils.formatCurrencyAmount(Double.parseDouble(amount), currencyCode, currency);
        new AlertDialog.Builder(activity)
                .setIcon(iconRes)
                .setMessage(activity.getString(messageRes, money))
                .setPositiveButton(R.string.add_money, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onPositiveClick();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onNegativeClick();
                    }
                })
                .show();
    }
}
