package product.clicklabs.jugnoo.wallet;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import product.clicklabs.jugnoo.wallet.models.PaymentActivityPath;
import production.green.rider.R;

/**
 * The wallets screen, opened on the path it is given ("paymentActivityPath"): the wallets, linking
 * the wallet "wallet_type", or adding "payment_recharge_value" to it. Wallets are billing and are
 * not rebuilt here: the screen only says what it was opened for.
 */
public class PaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        int path = getIntent().getIntExtra("paymentActivityPath", PaymentActivityPath.WALLET.getOrdinal());
        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        if (path == PaymentActivityPath.WALLET_ADD_MONEY.getOrdinal()) {
            textViewTitle.setText(getString(R.string.add_money_to_wallet_format,
                    getIntent().getStringExtra("payment_recharge_value")));
        } else if (path == PaymentActivityPath.ADD_WALLET.getOrdinal()) {
            textViewTitle.setText(R.string.link_your_wallet);
        } else {
            textViewTitle.setText(R.string.wallets);
        }
    }
}
