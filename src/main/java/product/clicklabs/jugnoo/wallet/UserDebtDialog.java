package product.clicklabs.jugnoo.wallet;

import android.app.Activity;
import android.app.AlertDialog;

import com.mimevo.utils.Utils;

import product.clicklabs.jugnoo.datastructure.UserData;
import production.green.rider.R;

/**
 * Tells the rider that an unpaid amount from earlier orders stops new ones, with the server's
 * message and the amount owed. Paying the debt is billing and is not rebuilt here, so the dialog
 * only tells; onDebtPaid is never called from it.
 */
public class UserDebtDialog {

    public interface Callback {
        void onDebtPaid(double payable);
    }

    private final Activity activity;

    public UserDebtDialog(Activity activity, UserData userData, Callback callback) {
        this.activity = activity;
    }

    public void showUserDebtDialog(double userDebt, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.outstanding_amount)
                .setMessage(message + "\n\n" + activity.getString(R.string.amount_due_format,
                        Utils.getMoneyDecimalFormat().format(userDebt)))
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
