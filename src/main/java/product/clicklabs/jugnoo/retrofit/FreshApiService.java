/*
 * Declares the form-encoded POST calls under /fresh that a Retrofit 1 adapter turns into requests.
 * Each method sends every entry of its map as a form field and returns nothing; the parsed JSON
 * answer, or the failure, goes to its Callback later.
 */
package product.clicklabs.jugnoo.retrofit;

import com.jugnoo.pay.models.SendMoneyCallbackResponse;
import com.mimevo.retrofit.model.PlaceOrderResponse;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.common.IciciPaymentRequestStatus;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The checkout calls of the fresh and meals stores.
 */
public interface FreshApiService {

    /** The cart priced, with its taxes, charges, slots, vehicles, offers and payment info. */
    @FormUrlEncoded
    @POST("/fresh/user_checkout_data")
    void userCheckoutData(@FieldMap Map<String, String> params, Callback<UserCheckoutResponse> callback);

    /**
     * The interface fixes no keys, so the caller's map decides every field the order sends.
     */
    @FormUrlEncoded
    @POST("/fresh/place_order")
    void placeOrder(@FieldMap Map<String, String> params, Callback<PlaceOrderResponse> callback);

    /**
     * Returns the parsed status object and nothing more; acting on it is left to the caller.
     */
    @FormUrlEncoded
    @POST("/fresh/get_icici_payment_request_status")
    void getIciciPaymentRequestStatus(@FieldMap Map<String, String> params, Callback<IciciPaymentRequestStatus> callback);

    /**
     * Same form post as the others, answered with a SendMoneyCallbackResponse.
     */
    @FormUrlEncoded
    @POST("/fresh/send_payment_callback")
    void sendPaymentCallback(@FieldMap Map<String, String> params, Callback<SendMoneyCallbackResponse> callback);
}
