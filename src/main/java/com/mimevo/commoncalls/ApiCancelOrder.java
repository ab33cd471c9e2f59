/*
 * Sends a cancel-order request with the rider's reason through the REST client and reports the
 * outcome through Callback. Being offline, a network failure or a reply that cannot be parsed all
 * go to retry, which calls onFailure and then shows an error dialog whose positive button repeats
 * the same call. A parsed reply with a flag other than ACTION_COMPLETE shows the server message
 * and calls onFailure. When the common error handler deals with the reply, neither callback method
 * is called.
 */
package com.mimevo.commoncalls;

import android.app.Activity;
import android.view.View;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Utils;
import production.green.rider.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Cancels an order that is not paid yet, with the rider's reason. A failed call offers a retry.
 */
public class ApiCancelOrder {

    public interface Callback {
        void onSuccess(String message);

        void onFailure();

        void onRetry(View view);

        void onNoRetry(View view);
    }

    private final Activity activity;
    private final Callback callback;

    public ApiCancelOrder(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * @param engagementId the ride the order goes with, or -1
     * @param productType the ordinal of the order's product
     */
    public void cancelOrder(final Integer orderId, final String clientId, final int engagementId, final int productType,
                            final String reason, final String additionalReason) {
        // No loading dialog is shown on this path, so retry runs without one to dismiss.
        if (!MyApplication.getInstance().isOnline()) {
            retry(DialogErrorType.NO_NET, orderId, clientId, engagementId, productType, reason, additionalReason);
            return;
        }
        DialogPopup.showLoadingDialog(activity, "");
        HashMap<String, String> params = new HashMap<>();
        params.put("access_token", Data.userData.accessToken);
        params.put("order_id", String.valueOf(orderId));
        params.put("product_type", String.valueOf(productType));
        params.put("cancellation_reason", reason);
        params.put("addn_reason", additionalReason);
        // -1 means no ride; the key is then left out rather than sent as -1.
        if (engagementId != -1) {
            params.put("engagement_id", String.valueOf(engagementId));
        }
        HomeUtil.putDefaultParams(params);
        // Put after the default params, so this value replaces any client_id those may have added.
        params.put("client_id", clientId);
        RestClient.getApiService().cancelOrder(params, new retrofit.Callback<Response>() {
            @Override
            public void success(Response r, Response response) {
                DialogPopup.dismissLoadingDialog();
                try {
                    // Reads the raw body as JSON; any exception here, including a missing flag,
                    // counts as a server error.
                    JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
                    String message = JSONParser.getServerMessage(jObj);
                    if (!SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
                        if (jObj.getInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                            callback.onSuccess(message);
                        } else {
                            DialogPopup.showAlertPopup(activity, "", message, activity.getString(R.string.ok), null,
                                    true, false, true);
                            callback.onFailure();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    retry(DialogErrorType.SERVER_ERROR, orderId, clientId, engagementId, productType, reason, additionalReason);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                DialogPopup.dismissLoadingDialog();
                retry(DialogErrorType.CONNECTION_LOST, orderId, clientId, engagementId, productType, reason, additionalReason);
            }
        });
    }

    /**
     * Keeps every argument so that the positive button can repeat the exact same request.
     */
    private void retry(DialogErrorType errorType, final Integer orderId, final String clientId, final int engagementId,
                       final int productType, final String reason, final String additionalReason) {
        // Called before the dialog, so the caller hears of the failure whether or not the rider
        // retries.
        callback.onFailure();
        DialogPopup.showErrorTypeDialog(activity, errorType, new Utils.AlertCallBackWithButtonsInterface() {
            @Override
            public void positiveClick(View view) {
                // Starts the new request before onRetry, and that request may end in this dialog
                // again.
                cancelOrder(orderId, clientId, engagementId, productType, reason, additionalReason);
                callback.onRetry(view);
            }

            @Override
            public void negativeClick(View view) {
                callback.onNoRetry(view);
            }
        }, true);
    }
}
