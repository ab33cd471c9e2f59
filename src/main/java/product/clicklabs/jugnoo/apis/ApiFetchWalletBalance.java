/*
 * Asks the server for the rider's wallet data, merges the answer into the shared Data.userData
 * object, and reports through Callback. When offline the request is never sent; it goes straight
 * to failed with NO_NET. On a reply, errors that SplashNewActivity's common handler recognises are
 * left to it. Otherwise flag ACTION_COMPLETE counts as success and any other flag as failure, and
 * onFinish follows either. A network error, or an exception while reading the reply, goes through
 * failed, which reports onFailure then onFinish and, if asked, shows an error dialog whose retry
 * button calls fetchBalance again with the same arguments.
 */
package product.clicklabs.jugnoo.apis;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.datastructure.UserData;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Utils;
import production.green.rider.R;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * Fetches the rider's wallet balances and link flags into Data.userData.
 */
public class ApiFetchWalletBalance {

    /**
     * Order of calls: onSuccess or onFailure, then onFinish; onRetry and onNoRetry come later and
     * only from the error dialog. When the common error handler takes the reply, only onFinish is
     * called.
     */
    public interface Callback {
        void onSuccess();

        void onFailure();

        /** After success or failure. */
        void onFinish();

        void onRetry(View view);

        void onNoRetry(View view);
    }

    private final Activity activity;
    private final Callback callback;

    public ApiFetchWalletBalance(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * @param showLoader show the loading dialog while fetching
     * @param showDialogOnFailure on failure offer a retry; otherwise only tell the callback
     * @param latLng where the rider is
     */
    public void fetchBalance(final boolean showLoader, final boolean showDialogOnFailure, final LatLng latLng) {
        // Checked before the loader is shown, so this path has no dialog to dismiss.
        if (!MyApplication.getInstance().isOnline()) {
            failed(DialogErrorType.NO_NET, showLoader, showDialogOnFailure, latLng);
            return;
        }
        if (showLoader) {
            DialogPopup.showLoadingDialog(activity, "");
        }
        HashMap<String, String> params = new HashMap<>();
        // Data.userData must already be set; its token identifies the rider to the server.
        params.put("access_token", Data.userData.accessToken);
        // Without a location the request carries no coordinates at all rather than zeros.
        if (latLng != null) {
            params.put("latitude", String.valueOf(latLng.latitude));
            params.put("longitude", String.valueOf(latLng.longitude));
        }
        HomeUtil.putDefaultParams(params);
        RestClient.getApiService().fetchWalletBalance(params, new retrofit.Callback<Response>() {
            @Override
            public void success(Response r, Response response) {
                // Dismissed whether or not this call showed the loader, so any error dialog that
                // follows is not covered by it.
                DialogPopup.dismissLoadingDialog();
                try {
                    // The raw body bytes are turned into a string with the platform default
                    // charset and then parsed as JSON.
                    String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
                    JSONObject jObj = new JSONObject(responseStr);
                    // True means the shared handler dealt with the reply, so neither onSuccess nor
                    // onFailure is called.
                    if (!SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
                        if (jObj.getInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                            // the answer's wallet fields are read into the rider's data in place
                            new GsonBuilder().registerTypeAdapter(UserData.class, new InstanceCreator<UserData>() {
                                @Override
                                public UserData createInstance(Type type) {
                                    // Returning the existing object makes Gson write into it
                                    // instead of creating a new UserData; fields absent from the
                                    // reply keep their old values.
                                    return Data.userData;
                                }
                            }).create().fromJson(responseStr, UserData.class);
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // failed already calls onFinish, so the return skips the onFinish below and it
                    // is not reported twice.
                    failed(DialogErrorType.SERVER_ERROR, showLoader, showDialogOnFailure, latLng);
                    return;
                }
                callback.onFinish();
            }

            @Override
            public void failure(RetrofitError error) {
                DialogPopup.dismissLoadingDialog();
                // Retrofit sends HTTP error statuses here as well as network faults, and all of
                // them are reported as CONNECTION_LOST.
                failed(DialogErrorType.CONNECTION_LOST, showLoader, showDialogOnFailure, latLng);
            }
        });
    }

    private void failed(DialogErrorType errorType, final boolean showLoader, final boolean showDialogOnFailure,
                        final LatLng latLng) {
        // onFailure and onFinish run before the dialog appears, so callers learn the attempt has
        // ended whatever the rider then picks.
        callback.onFailure();
        callback.onFinish();
        if (showDialogOnFailure) {
            DialogPopup.showErrorTypeDialog(activity, errorType, new Utils.AlertCallBackWithButtonsInterface() {
                @Override
                public void positiveClick(View view) {
                    // Retry starts a fresh fetch with the same options, so another failure can
                    // show the dialog again; onRetry runs once the new fetch has been started, not
                    // when it ends.
                    fetchBalance(showLoader, showDialogOnFailure, latLng);
                    callback.onRetry(view);
                }

                @Override
                public void negativeClick(View view) {
                    callback.onNoRetry(view);
                }
            }, true);
        }
    }
}
