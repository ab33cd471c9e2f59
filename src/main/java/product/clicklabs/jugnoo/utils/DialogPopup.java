/*
 * Builds the app's alert dialogs and keeps one shared loading dialog. Each alert method builds,
 * shows and returns its AlertDialog. Button clicks reach the dialog through a one-slot array,
 * because the anonymous listener is made before create() returns the dialog; the caller's listener
 * or callback then gets the actual Button. The tracked loading dialog lives in a static field that
 * showLoadingDialog replaces and dismissLoadingDialog clears, while showProgressDialog makes
 * untracked ones.
 */
package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import production.green.rider.R;

public class DialogPopup {

    /**
     * An alert with a title, a message and one button whose listener runs after the alert closes.
     */
    public static AlertDialog showAlertPopup(Activity activity, String title, String message, String buttonText,
                                             final View.OnClickListener listener, boolean cancelable,
                                             boolean showTitle, boolean cancelOnTouchOutside) {
        // With cancelable set, back press closes the alert and no listener runs.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable);
        if (showTitle) {
            builder.setTitle(title);
        }
        // A final one-slot array lets the listener reach the dialog, which is only assigned after
        // create() below.
        final AlertDialog[] dialog = new AlertDialog[1];
        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // A null listener is allowed; the button then only closes the alert.
                if (listener != null) {
                    // getButton hands the listener the real positive Button, so it receives a View
                    // as a plain click would.
                    listener.onClick(dialog[0].getButton(AlertDialog.BUTTON_POSITIVE));
                }
            }
        });
        dialog[0] = builder.create();
        // Passing true here also makes the dialog cancelable, even when cancelable was false. A
        // touch outside then closes it without calling the listener.
        dialog[0].setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog[0].show();
        return dialog[0];
    }

    /**
     * An alert with two buttons; each listener runs after the alert closes.
     */
    public static AlertDialog alertPopupTwoButtonsWithListeners(Activity activity, String title, String message,
                                                                String positiveText, String negativeText,
                                                                final View.OnClickListener positiveListener,
                                                                final View.OnClickListener negativeListener,
                                                                boolean cancelable, boolean showTitle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable);
        if (showTitle) {
            builder.setTitle(title);
        }
        final AlertDialog[] dialog = new AlertDialog[1];
        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (positiveListener != null) {
                    positiveListener.onClick(dialog[0].getButton(AlertDialog.BUTTON_POSITIVE));
                }
            }
        });
        builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (negativeListener != null) {
                    negativeListener.onClick(dialog[0].getButton(AlertDialog.BUTTON_NEGATIVE));
                }
            }
        });
        // No touch-outside setting is made here, so the theme's default holds.
        dialog[0] = builder.create();
        dialog[0].show();
        return dialog[0];
    }

    /**
     * What went wrong with a call (no internet, connection lost, server error), with a retry
     * button and, when showCancel is set, a cancel button.
     */
    public static AlertDialog showErrorTypeDialog(Activity activity, DialogErrorType dialogErrorType,
                                                  final Utils.AlertCallBackWithButtonsInterface callback, boolean showCancel) {
        // Any type other than NO_NET and CONNECTION_LOST, null included, gets the server-error
        // text.
        int message = dialogErrorType == DialogErrorType.NO_NET ? R.string.error_no_net
                : dialogErrorType == DialogErrorType.CONNECTION_LOST ? R.string.error_connection_lost : R.string.error_server;
        // Never cancelable, so the rider must press retry or, when offered, cancel.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(false);
        final AlertDialog[] dialog = new AlertDialog[1];
        builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // callback has no null check, so it must be non-null before retry can be pressed.
                callback.positiveClick(dialog[0].getButton(AlertDialog.BUTTON_POSITIVE));
            }
        });
        if (showCancel) {
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    callback.negativeClick(dialog[0].getButton(AlertDialog.BUTTON_NEGATIVE));
                }
            });
        }
        dialog[0] = builder.create();
        dialog[0].show();
        return dialog[0];
    }

    /**
     * Shared by every screen; it holds the dialog from showLoadingDialog until
     * dismissLoadingDialog clears it.
     */
    private static ProgressDialog loadingDialog;

    /**
     * The one loading dialog of the app; a new one replaces the one showing.
     */
    public static void showLoadingDialog(Context context, String message) {
        // Dismissing first keeps at most one tracked loading dialog. Without it, the old one would
        // stay up with no reference left to close it.
        dismissLoadingDialog();
        loadingDialog = showProgressDialog(context, message);
    }

    public static void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when it was not showing, so isLoadingShown turns false and no dialog of a
        // finished screen is kept.
        loadingDialog = null;
    }

    public static boolean isLoadingShown() {
        return loadingDialog != null && loadingDialog.isShowing();
    }

    /**
     * A loading dialog that its caller dismisses.
     */
    public static ProgressDialog showProgressDialog(Context context, String message) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        // Back press can't close it; only dismiss() does.
        progressDialog.setCancelable(false);
        progressDialog.show();
        return progressDialog;
    }
}
