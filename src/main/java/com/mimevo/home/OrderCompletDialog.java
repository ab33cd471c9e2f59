package com.mimevo.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

/**
 * Base of the dialogs shown once an order is placed. The checkout asks it whether its dialog is
 * still showing.
 */
public abstract class OrderCompletDialog {

    protected final Activity activity;
    protected Dialog dialog;

    protected OrderCompletDialog(Activity activity) {
        this.activity = activity;
    }

    public Dialog getDialog() {
        return dialog;
    }

    /**
     * Makes the dialog with its title and message; the negative button shows only when it has a
     * text. The buttons' listeners run before the dialog closes.
     */
    protected Dialog makeDialog(String title, String message, String positiveText,
                                DialogInterface.OnClickListener positive, String negativeText,
                                DialogInterface.OnClickListener negative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positive);
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, negative);
        }
        dialog = builder.create();
        return dialog;
    }
}
