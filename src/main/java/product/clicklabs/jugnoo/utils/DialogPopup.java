package product.clicklabs.jugnoo.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

public class DialogPopup {

    /**
     * An alert with a title, a message and one button whose listener runs after the alert closes.
     */
    public static AlertDialog showAlertPopup(Activity activity, String title, String message, String buttonText,
                                             final View.OnClickListener listener, boolean cancelable,
                                             boolean showTitle, boolean cancelOnTouchOutside) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity).setMessage(message).setCancelable(cancelable);
        if (showTitle) {
            builder.setTitle(title);
        }
        final AlertDialog[] dialog = new AlertDialog[1];
        builder.setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onClick(dialog[0].getButton(AlertDialog.BUTTON_POSITIVE));
                }
            }
        });
        dialog[0] = builder.create();
        dialog[0].setCanceledOnTouchOutside(cancelOnTouchOutside);
        dialog[0].show();
        return dialog[0];
    }
}
