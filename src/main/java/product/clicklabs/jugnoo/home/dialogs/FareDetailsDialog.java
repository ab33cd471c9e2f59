/*
 * Builds a four-line fare text from the FareStructure in Data.autoData and shows it in an alert
 * with an OK button, returning the shown dialog. However the dialog closes, its dismiss listener
 * tells the callback.
 */
package product.clicklabs.jugnoo.home.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.FareStructure;
import product.clicklabs.jugnoo.utils.Utils;
import production.green.rider.R;

/**
 * The fare of the selected vehicle: base fare, per-distance and per-minute rates, threshold.
 */
public class FareDetailsDialog {

    private final Activity activity;
    private final Callback callback;

    public FareDetailsDialog(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public AlertDialog show() {
        // Data.autoData and its fare structure must be set before show is called.
        FareStructure fare = Data.autoData.getFareStructure();
        String message = activity.getString(R.string.base_fare) + ": " + fare.getDisplayBaseFare(activity)
                + "\n" + activity.getString(R.string.per_format, Utils.formatDistanceUnit(fare.getDistanceUnit())) + ": "
                + Utils.formatCurrencyAmount(fare.getCurrency(), fare.farePerKm, false)
                + "\n" + activity.getString(R.string.per_min) + ": " + Utils.formatCurrencyAmount(fare.getCurrency(), fare.farePerMin, false)
                + "\n" + fare.getThresholdText(activity);
        // trim drops the trailing newline left when the threshold text is empty.
        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.fare_details)
                .setMessage(message.trim()).setPositiveButton(R.string.ok, null).create();
        // Set on dismiss rather than on OK, so closing by back press or outside tap also reaches
        // the callback.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                callback.onDialogDismiss();
            }
        });
        dialog.show();
        return dialog;
    }

    public interface Callback {
        void onDialogDismiss();
    }
}
