/*
 * Runs the ride home screen. onCreate builds a SlidingBottomPanel and sends one fetchRiderData
 * request. On ACTION_COMPLETE the reply is parsed into shared Data, and onRiderDataLoaded fills
 * the ride options fragment and then refreshes the views. Data.autoData is the shared state: the
 * payment selector reads and writes its pickup payment option, and the fare and estimate views
 * read its pickup point and fare structure. The fragment owns the selected region; this activity
 * reads it to say which vehicle and operator are chosen, and UserData uses that to filter offers.
 * Vehicle selection and payment changes come back here to redraw the panel's payment row, base
 * fare and offer count.
 */
package product.clicklabs.jugnoo.home;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.maps.model.LatLng;
import com.mimevo.analytics.GAUtils;
import com.mimevo.home.CallbackPaymentOptionSelector;

import org.json.JSONObject;

import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.FareStructure;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.home.fragments.RequestRideOptionsFragment;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.Utils;
import production.green.rider.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The ride home screen. At start it fetches the rider's data in one call; then the bottom panel
 * shows the vehicles, payment mode, fares and offers for the pickup.
 */
public class HomeActivity extends AppCompatActivity {

    private static final String TAG = HomeActivity.class.getSimpleName();

    private SlidingBottomPanel slidingBottomPanel;
    private TextView supplyMessageText;

    /** The pickup's payment option lives in Data.autoData; the dialogs and lists change it here. */
    private final CallbackPaymentOptionSelector paymentOptionSelector = new CallbackPaymentOptionSelector() {
        @Override
        public void onPaymentOptionSelected(PaymentOption paymentOption) {
            // Stores the option and also redraws the payment row; setSelectedPaymentOption and
            // setSelectedPaymentOptionValue only store it, so their callers must refresh the view
            // themselves.
            Data.autoData.setPickupPaymentOption(paymentOption.getOrdinal());
            getRequestRideOptionsFragment().updatePaymentModeUI();
        }

        @Override
        public void setSelectedPaymentOption(PaymentOption paymentOption) {
            Data.autoData.setPickupPaymentOption(paymentOption.getOrdinal());
        }

        @Override
        public int getSelectedPaymentOption() {
            return Data.autoData.getPickupPaymentOption();
        }

        @Override
        public String getAmountToPrefill() {
            return "";
        }

        @Override
        public void setSelectedPaymentOptionValue(int paymentOption) {
            // Takes a raw server number, as PaymentOption.getOrdinal gives, not the enum.
            Data.autoData.setPickupPaymentOption(paymentOption);
        }

        @Override
        public void onWalletAdd() {
        }

        @Override
        public boolean shouldShowWallets() {
            return true;
        }

        @Override
        public boolean isRazorpayEnabled() {
            // Follows the switch that was set when Data.autoData was built.
            return Data.autoData.isRazorpayEnabled();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        supplyMessageText = findViewById(R.id.textViewSupplyMessage);
        // The panel is created before the request, because the reply handlers reach the ride
        // options fragment through it.
        slidingBottomPanel = new SlidingBottomPanel(this);
        fetchRiderData();
    }

    /** The one call at start: the rider, the pickup's vehicles and fares, offers and wallets. */
    private void fetchRiderData() {
        HashMap<String, String> params = new HashMap<>();
        HomeUtil.putDefaultParams(params);
        // Coordinates are sent only when at least one is non-zero, so (0, 0) is treated as no
        // known location.
        if (Data.latitude != 0 || Data.longitude != 0) {
            params.put("latitude", String.valueOf(Data.latitude));
            params.put("longitude", String.valueOf(Data.longitude));
        }
        RestClient.getApiService().fetchRiderData(params, new Callback<Response>() {
            @Override
            public void success(Response response, Response raw) {
                try {
                    JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
                    // optInt gives 0 for a missing flag, which matches no success value, so such a
                    // reply takes the else branch and shows the server's message.
                    if (jObj.optInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                        JSONParser.parseRiderData(HomeActivity.this, jObj);
                        onRiderDataLoaded();
                    } else {
                        showSupplyMessage(JSONParser.getServerMessage(jObj));
                    }
                } catch (Exception e) {
                    // A reply that cannot be read is only logged, and the panel options are never
                    // shown.
                    Log.e(TAG, "rider data: " + e);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed request is only logged; this screen does not retry.
                Log.e(TAG, "rider data: " + error);
            }
        });
    }

    private void onRiderDataLoaded() {
        // Runs once the reply is in Data. The panel is shown, the fragment reloads its regions,
        // sets its coupon and then applies the one saved in prefs, and the views are refreshed
        // last so they reflect those choices.
        slidingBottomPanel.showOptions();
        RequestRideOptionsFragment fragment = getRequestRideOptionsFragment();
        fragment.updateRegions();
        fragment.initSelectedCoupon();
        fragment.applyCouponFromPrefs();
        updateRideOptionsViews();
    }

    private RequestRideOptionsFragment getRequestRideOptionsFragment() {
        return slidingBottomPanel.getRequestRideOptionsFragment();
    }

    public SlidingBottomPanel getSlidingBottomPanel() {
        return slidingBottomPanel;
    }

    public CallbackPaymentOptionSelector getPaymentOptionSelector() {
        return paymentOptionSelector;
    }

    /**
     * Selects the vehicle at position and saves its region id, which the ride options restore
     * (once) when they are shown again. A tap by the rider is logged, refreshEstimates redoes the
     * estimates.
     */
    public void setVehicleTypeSelected(int position, boolean fromUser, boolean refreshEstimates) {
        RequestRideOptionsFragment fragment = getRequestRideOptionsFragment();
        fragment.onVehicleSelected(position);
        // Example: selecting a valid region with id 4 saves 4 under "region_id"; an invalid region
        // saves -1.
        Prefs.with(this).saveInt("region_id", fragment.getSelectedRegion().isInvalid() ? -1 : fragment.getSelectedRegion().getRegionId());
        // The ride type decides whether the payment row shows. The payment view and offer count
        // are then redrawn, because UserData.getCoupons filters offers by the selected vehicle.
        updateRideType(fragment.getSelectedRegion().getRideType());
        fragment.updatePaymentModeUI();
        fragment.updateOffersCount();
        if (fromUser) {
            // Logged only for rider taps, so selections made by code are not counted.
            GAUtils.event("Rides ", "Home ", "Vehicle Selected " + fragment.getSelectedRegion().getRegionName());
        }
        if (refreshEstimates) {
            // Uses the pickup stored in Data.autoData rather than a fresh location.
            updateEstimates(Data.autoData.getPickupLatLng(), fragment.getSelectedRegion());
        }
    }

    public void updateRideOptionsViews() {
        RequestRideOptionsFragment fragment = getRequestRideOptionsFragment();
        // Redraws everything that depends on the selected region and Data.autoData: fare, payment
        // mode, offer count and estimate.
        fragment.updateFareStructureUI();
        fragment.updatePaymentModeUI();
        fragment.updateOffersCount();
        updateEstimates(Data.autoData.getPickupLatLng(), fragment.getSelectedRegion());
    }

    public void handleNoRegions() {
        // Shows zero vehicles on the panel along with a message explaining why.
        slidingBottomPanel.setVehiclesCount(0);
        showSupplyMessage(getString(R.string.no_vehicles_available));
    }

    public void showSupplyMessage(String message) {
        supplyMessageText.setText(message);
        // An empty or null message hides the text instead of leaving a blank line.
        supplyMessageText.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    public void refreshCouponState() {
        // Only the offer count is redrawn; onCouponChanged below redraws the offers fragment
        // instead.
        getRequestRideOptionsFragment().updateOffersCount();
    }

    public void onCouponChanged() {
        getRequestRideOptionsFragment().updateOffersFragment();
    }

    public int getSelectedVehicleType() {
        // Read from the fragment on each call, so it always follows the current selection.
        return getRequestRideOptionsFragment().getSelectedRegion().getVehicleType();
    }

    public Integer getSelectedOperatorId() {
        return getRequestRideOptionsFragment().getSelectedRegion().getOperatorId();
    }

    /** This screen has no ride confirmation step. */
    public boolean isConfirmationScreenVisible() {
        return false;
    }

    /** No fare factor dialog is shown on this screen. */
    public Dialog getFareFactorDialog() {
        return null;
    }

    /** Pool rides are paid as the pool sets, so the panel's payment row is hidden for them. */
    public void updateRideType(int rideType) {
        int visibility = rideType == RideTypeValue.POOL.getOrdinal() ? View.GONE : View.VISIBLE;
        // Text and icon are hidden or shown together; every ride type except POOL shows them.
        slidingBottomPanel.getPaymentModeText().setVisibility(visibility);
        slidingBottomPanel.getPaymentModeImage().setVisibility(visibility);
    }

    public void updatePaymentOption() {
        // The wallet core turns the stored server number into an icon and a text with the balance.
        slidingBottomPanel.getPaymentModeImage().setImageResource(MyApplication.getInstance().getWalletCore()
                .getPaymentOptionIconRes(Data.autoData.getPickupPaymentOption()));
        slidingBottomPanel.getPaymentModeText().setText(MyApplication.getInstance().getWalletCore()
                .getPaymentOptionBalanceText(Data.autoData.getPickupPaymentOption(), this));
    }

    /** The panel shows the base fare of the vehicle and the payment mode chosen for the pickup. */
    public void updateEstimates(LatLng pickupLatLng, Region region) {
        // A region without a fare keeps the previous base fare text; the payment row is redrawn
        // either way.
        if (region.getFareStructure() != null) {
            slidingBottomPanel.getMinFareText().setText(region.getFareStructure().getDisplayBaseFare(this));
        }
        updatePaymentOption();
    }

    public boolean isPriorityTipVisible() {
        View view = getRequestRideOptionsFragment().getView();
        // False while the fragment has no view yet; otherwise it reflects the priority tip
        // layout's visibility.
        return view != null && view.findViewById(R.id.relativeLayoutPriorityTip).getVisibility() == View.VISIBLE;
    }

    /** The estimate of the selected vehicle's fare: its base fare and rates. */
    public void openFareEstimate() {
        // Data.autoData must hold a fare structure here; it stays null when no regions came back
        // and none was set.
        FareStructure fare = Data.autoData.getFareStructure();
        // Five values fill the format: region name, base fare, per-distance rate, distance unit
        // and per-minute rate. Each amount is formatted in the fare's currency.
        String message = getString(R.string.fare_estimate_format, getRequestRideOptionsFragment().getSelectedRegion().getRegionName(),
                fare.getDisplayBaseFare(this), Utils.formatCurrencyAmount(fare.getCurrency(), fare.farePerKm, false),
                Utils.formatDistanceUnit(fare.getDistanceUnit()), Utils.formatCurrencyAmount(fare.getCurrency(), fare.farePerMin, false));
        DialogPopup.showAlertPopup(this, getString(R.string.fare_estimate), message, getString(R.string.ok), null, true, true, true);
    }
}
