package product.clicklabs.jugnoo.stripe.model;

import com.google.gson.annotations.SerializedName;

/**
 * A card the rider saved with a card gateway: its id and what may be shown of it.
 */
public class StripeCardData {

    @SerializedName("card_id")
    private String cardId;
    @SerializedName("last_4")
    private String last4;
    @SerializedName("brand")
    private String brand;

    public String getCardId() {
        return cardId;
    }

    public String getLast4() {
        return last4;
    }

    public String getBrand() {
        return brand;
    }
}
