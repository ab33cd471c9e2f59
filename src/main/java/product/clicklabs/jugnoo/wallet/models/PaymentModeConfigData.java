package product.clicklabs.jugnoo.wallet.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import product.clicklabs.jugnoo.retrofit.model.Corporate;
import product.clicklabs.jugnoo.stripe.model.StripeCardData;

/**
 * One payment mode of the wallet config, in the order the server lists them: whether it is on,
 * its name, and the rider's corporates, saved cards or UPI details for it.
 */
public class PaymentModeConfigData {

    @SerializedName("payment_option")
    private int paymentOption;
    @SerializedName("enabled")
    private int enabled;
    @SerializedName("display_name")
    private String displayName;
    @SerializedName("corporates")
    private ArrayList<Corporate> corporates;
    @SerializedName("cards_data")
    private ArrayList<StripeCardData> cardsData;
    @SerializedName("user_vpa")
    private String userVpa;
    @SerializedName("merchant_vpa")
    private String merchantVpa;
    @SerializedName("upi_info_text")
    private String upiInfoText;

    public int getPaymentOption() {
        return paymentOption;
    }

    public int getEnabled() {
        return enabled;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ArrayList<Corporate> getCorporates() {
        return corporates;
    }

    public ArrayList<StripeCardData> getCardsData() {
        return cardsData;
    }

    public String getUserVpa() {
        return userVpa;
    }

    public String getMerchantVpa() {
        return merchantVpa;
    }

    public String getUpiInfoText() {
        return upiInfoText;
    }
}
