package product.clicklabs.jugnoo.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimevo.home.CallbackPaymentOptionSelector;

import java.util.ArrayList;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.stripe.model.StripeCardData;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.wallet.models.PaymentActivityPath;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import production.green.rider.R;

/**
 * The rider's payment modes: the wallet config from the server, which modes can be used now,
 * their names, icons and balances. Linking wallets and adding cards are not rebuilt here: a mode
 * that needs them is not selected.
 */
public class WalletCore {

    private static final String TAG = WalletCore.class.getSimpleName();

    private ArrayList<PaymentModeConfigData> paymentModeConfigDatas = new ArrayList<>();
    private int defaultPaymentOption = PaymentOption.CASH.getOrdinal();

    public ArrayList<PaymentModeConfigData> getPaymentModeConfigDatas() {
        return paymentModeConfigDatas;
    }

    public void setPaymentModeConfigDatas(ArrayList<PaymentModeConfigData> paymentModeConfigDatas) {
        this.paymentModeConfigDatas = paymentModeConfigDatas;
    }

    private PaymentModeConfigData getConfig(int paymentOption) {
        if (paymentModeConfigDatas != null) {
            for (PaymentModeConfigData data : paymentModeConfigDatas) {
                if (data.getPaymentOption() == paymentOption) {
                    return data;
                }
            }
        }
        return null;
    }

    /**
     * The option itself when it can be used now: enabled in the config, its wallet linked, its
     * cards or corporates present. Otherwise the default option, else cash.
     */
    public int getValidPaymentOption(int paymentOption) {
        if (isUsable(paymentOption)) {
            return paymentOption;
        }
        return isUsable(defaultPaymentOption) ? defaultPaymentOption : PaymentOption.CASH.getOrdinal();
    }

    /** Whether the wallet config offers the option now. */
    private boolean isOffered(int paymentOption) {
        PaymentModeConfigData config = getConfig(paymentOption);
        return config != null && config.getEnabled() == 1;
    }

    private boolean isUsable(int paymentOption) {
        if (!isOffered(paymentOption)) {
            return false;
        }
        PaymentModeConfigData config = getConfig(paymentOption);
        if (paymentOption == PaymentOption.PAYTM.getOrdinal()) {
            return Data.userData != null && Data.userData.getPaytmEnabled() == 1;
        } else if (paymentOption == PaymentOption.MOBIKWIK.getOrdinal()) {
            return Data.userData != null && Data.userData.getMobikwikEnabled() == 1;
        } else if (paymentOption == PaymentOption.FREECHARGE.getOrdinal()) {
            return Data.userData != null && Data.userData.getFreeChargeEnabled() == 1;
        } else if (paymentOption == PaymentOption.STRIPE_CARDS.getOrdinal() || paymentOption == PaymentOption.ACCEPT_CARD.getOrdinal()
                || paymentOption == PaymentOption.PAY_STACK_CARD.getOrdinal()) {
            return config.getCardsData() != null && config.getCardsData().size() > 0;
        } else if (paymentOption == PaymentOption.CORPORATE.getOrdinal()) {
            return config.getCorporates() != null && config.getCorporates().size() > 0;
        }
        return true;
    }

    public PaymentOption getPaymentOptionFromInt(int paymentOption) {
        for (PaymentOption option : PaymentOption.values()) {
            if (option.getOrdinal() == paymentOption) {
                return option;
            }
        }
        return PaymentOption.CASH;
    }

    public PaymentOption getDefaultPaymentOption() {
        return getPaymentOptionFromInt(getValidPaymentOption(defaultPaymentOption));
    }

    /** The preferred option when it can be used, else the default one. */
    public PaymentOption getDefaultPaymentOption(PaymentOption preferred) {
        return getPaymentOptionFromInt(getValidPaymentOption(preferred.getOrdinal()));
    }

    public void setDefaultPaymentOption(int paymentOption) {
        defaultPaymentOption = paymentOption;
    }

    /**
     * Hands a usable option to the selector. A wallet the config offers but the rider hasn't linked
     * opens the wallets screen to add it, with the selector's amount to prefill; any other option
     * that can't be used now is left alone.
     */
    public void selectPaymentOption(Activity activity, PaymentOption paymentOption, CallbackPaymentOptionSelector selector) {
        if (getValidPaymentOption(paymentOption.getOrdinal()) == paymentOption.getOrdinal()) {
            selector.onPaymentOptionSelected(paymentOption);
        } else if (isOffered(paymentOption.getOrdinal()) && (paymentOption == PaymentOption.PAYTM
                || paymentOption == PaymentOption.MOBIKWIK || paymentOption == PaymentOption.FREECHARGE)) {
            Intent intent = new Intent(activity, PaymentActivity.class);
            intent.putExtra("wallet_type", paymentOption.getOrdinal());
            intent.putExtra("paymentActivityPath", PaymentActivityPath.ADD_WALLET.getOrdinal());
            intent.putExtra("payment_recharge_value", selector.getAmountToPrefill());
            activity.startActivity(intent);
            selector.onWalletAdd();
        } else {
            Log.i(TAG, "payment option not usable now: " + paymentOption);
        }
    }

    /**
     * Whether the option is one the wallet config offers now (cash always is). A wallet's link and
     * balance are checked when the order is placed, which offers to add money.
     */
    public boolean checkPaymentOption(Activity activity, int paymentOption, double amount) {
        return paymentOption == PaymentOption.CASH.getOrdinal() || isOffered(paymentOption);
    }

    /** The payment option the coupon is limited to; 0 when any. */
    public int getCouponPaymentOption(PromoCoupon promoCoupon) {
        return promoCoupon.getPaymentMode();
    }

    public boolean isCouponValidForPaymentOption(Context context, int paymentOption, PromoCoupon promoCoupon) {
        return promoCoupon == null || getCouponPaymentOption(promoCoupon) == 0
                || getCouponPaymentOption(promoCoupon) == paymentOption;
    }

    public int getPaymentOptionIconRes(int paymentOption) {
        if (paymentOption == PaymentOption.CASH.getOrdinal()) {
            return R.drawable.ic_cash_small;
        } else if (paymentOption == PaymentOption.STRIPE_CARDS.getOrdinal() || paymentOption == PaymentOption.ACCEPT_CARD.getOrdinal()
                || paymentOption == PaymentOption.PAY_STACK_CARD.getOrdinal()) {
            return R.drawable.ic_card_default;
        }
        return R.drawable.ic_wallet_small;
    }

    /** The config's display name, else the app's own name for the option. */
    public String getPaymentOptionName(int paymentOption, Context context) {
        PaymentModeConfigData config = getConfig(paymentOption);
        if (config != null && !TextUtils.isEmpty(config.getDisplayName())) {
            return config.getDisplayName();
        }
        if (paymentOption == PaymentOption.PAYTM.getOrdinal()) {
            return context.getString(R.string.paytm_wallet);
        } else if (paymentOption == PaymentOption.MOBIKWIK.getOrdinal()) {
            return context.getString(R.string.mobikwik_wallet);
        } else if (paymentOption == PaymentOption.FREECHARGE.getOrdinal()) {
            return context.getString(R.string.freecharge_wallet);
        }
        return context.getString(R.string.cash);
    }

    /** A wallet shows its balance, any other option its name. */
    public String getPaymentOptionBalanceText(int paymentOption, Context context) {
        String format = context.getString(R.string.rupees_value_format);
        if (paymentOption == PaymentOption.PAYTM.getOrdinal()) {
            return String.format(format, Data.userData.getPaytmBalanceStr());
        } else if (paymentOption == PaymentOption.MOBIKWIK.getOrdinal()) {
            return String.format(format, Data.userData.getMobikwikBalanceStr());
        } else if (paymentOption == PaymentOption.FREECHARGE.getOrdinal()) {
            return String.format(format, Data.userData.getFreeChargeBalanceStr());
        }
        return getPaymentOptionName(paymentOption, context);
    }

    /** Shows a saved card as "BRAND **** 1234" with the card icon. */
    public static void setCardDetails(Context context, StripeCardData stripeCardData, TextView textView, ImageView imageView) {
        textView.setText(context.getString(R.string.card_number_format, stripeCardData.getBrand(), stripeCardData.getLast4()));
        imageView.setImageResource(R.drawable.ic_card_default);
    }
}
