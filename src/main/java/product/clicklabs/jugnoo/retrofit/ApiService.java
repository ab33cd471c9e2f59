package product.clicklabs.jugnoo.retrofit;

import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.FieldMap;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * The ride calls of the back end; answers are read raw and parsed by JSONParser.
 */
public interface ApiService {

    /** The rider's data for the home screen: regions with fares, offers, wallets, payment config. */
    @FormUrlEncoded
    @POST("/fetch_rider_data")
    void fetchRiderData(@FieldMap Map<String, String> params, Callback<Response> callback);

    /** Cancels an order not yet paid, with the rider's reason. */
    @FormUrlEncoded
    @POST("/cancel_order")
    void cancelOrder(@FieldMap Map<String, String> params, Callback<Response> callback);

    /** The rider's wallets with their balances and link flags. */
    @FormUrlEncoded
    @POST("/fetch_wallet_balance")
    void fetchWalletBalance(@FieldMap Map<String, String> params, Callback<Response> callback);
}
