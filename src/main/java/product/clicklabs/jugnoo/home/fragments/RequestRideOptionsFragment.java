/*
 * Drives the ride-request options panel: it inflates the vehicle carousel and the single- and
 * multiple-supply option rows, then keeps the chosen region, the fare texts, the payment mode, the
 * offer count and the applied coupon in step with the shared Data.autoData and Data.userData.
 * HomeActivity calls the public update methods when regions, fares, wallets or coupons change.
 * Those methods write into this fragment's views, the activity's sliding bottom panel and the
 * panel's pager pages. The selected region is resolved lazily through getSelectedRegion. The
 * applied coupon lives in a static field, so it is shared by every instance and outlives view
 * recreation within the process.
 */
package product.clicklabs.jugnoo.home.fragments;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimevo.analytics.GAAction;
import com.mimevo.analytics.GACategory;
import com.mimevo.analytics.GAUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;

import product.clicklabs.jugnoo.Constants;
import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.MenuInfoTags;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.PromotionInfo;
import product.clicklabs.jugnoo.datastructure.UserData;
import product.clicklabs.jugnoo.home.HomeActivity;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.adapters.VehiclesTabAdapter;
import product.clicklabs.jugnoo.home.dialogs.FareDetailsDialog;
import product.clicklabs.jugnoo.home.dialogs.PaymentOptionDialog;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponsDialog;
import product.clicklabs.jugnoo.home.models.Region;
import product.clicklabs.jugnoo.home.models.RideTypeValue;
import product.clicklabs.jugnoo.promotion.ReferralActions;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.utils.Utils;
import production.green.rider.R;

@SuppressLint("ValidFragment")
public class RequestRideOptionsFragment extends Fragment implements Constants, GACategory, GAAction {


    private View rootView;
    private HomeActivity homeActivity;

    private RecyclerView vehiclesRecyclerView;
    private VehiclesTabAdapter vehiclesAdapter;
    /**
     * Null until getSelectedRegion first resolves it. It is then replaced by onVehicleSelected,
     * updateRegions, setSelectedRegion or the invalid-region fallback.
     */
    private Region selectedRegion = null;
    private RelativeLayout priorityTipLayout;
    private LinearLayout slidingBottomLayout, singleSupplyLayout, paymentModeLayout, fareLayout, fareEstimateLayout,
        paymentModeLayoutMS, minFareLayoutMS;
    private RelativeLayout multipleSupplyLayout;
    private TextView priorityTipValue;
    private ImageView paymentModeIcon, paymentModeIconMS, offerDivider, offerDividerOld;
    private TextView paymentModeValue, paymentModeValueMS,
        minFareValue, priorityTipValueMS, minFareMSValue,
        offersLabel, offersModeLabel, maxPeopleText, minFareMSLabel;
    private LinearLayout rideDetailsLayout, starSavingsLayout;
    private TextView fareEstimateButtonMS, starSavingsText;

    /**
     * Static, so a coupon chosen here is still applied after the fragment is recreated. It stays
     * null until initSelectedCoupon, selectCoupon or setSelectedCoupon sets it.
     */
    private static PromoCoupon appliedCoupon;
    /**
     * Both dialog fields are created lazily by their getters and reused afterwards. Code that
     * reads these fields directly may see null.
     */
    public PromoCouponsDialog promoCouponsDialog;
    private FareDetailsDialog fareDetailsDialog;
    public PaymentOptionDialog paymentOptionDialog;
    /**
     * Id -1 marks "no coupon applied, although offers exist". The empty title is replaced in
     * onCreateView, because resources can only be read once the fragment is attached.
     */
    private PromoCoupon dontApplyCoupon = new CouponInfo(-1, "");



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_request_ride_options, container, false);
        // Rebuilt here with the localized title. Instances created from the field initializer keep
        // the empty title.
        dontApplyCoupon = new CouponInfo(-1, getString(R.string.dont_apply_coupon_on_this_ride));
        homeActivity = (HomeActivity) getActivity();

        // Scaling only runs when the layout exists. Any failure is ignored, so the fragment still
        // inflates unscaled.
        slidingBottomLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutSlidingBottom);try {
            if(slidingBottomLayout != null) {
                new ASSL(getActivity(), slidingBottomLayout, 1134, 720, false);
            }
        } catch(Exception e){

        }

        singleSupplyLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutOptionsSingleSupply);
        paymentModeLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutPaymentMode);
        paymentModeIcon = (ImageView) rootView.findViewById(R.id.imageViewPaymentMode);
        paymentModeValue = (TextView) rootView.findViewById(R.id.textViewPaymentModeValue);

        paymentModeValue.setTypeface(Fonts.regularFont(homeActivity));
        fareLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutFare);
        ((TextView) rootView.findViewById(R.id.textViewMinFare)).setTypeface(Fonts.regularFont(homeActivity));
        minFareValue = (TextView) rootView.findViewById(R.id.textViewMinFareValue);
        minFareValue.setTypeface(Fonts.regularFont(homeActivity));

        fareEstimateLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutFareEstimate);
        ((TextView) rootView.findViewById(R.id.textViewFareEstimate)).setTypeface(Fonts.regularFont(homeActivity));

        multipleSupplyLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutMultipleSupplyMain);
        paymentModeLayoutMS = (LinearLayout) rootView.findViewById(R.id.linearLayoutPaymentModeMS);
        paymentModeIconMS = (ImageView) rootView.findViewById(R.id.imageViewPaymentModeMS);
        paymentModeValueMS = (TextView) rootView.findViewById(R.id.textViewPaymentModeValueMS);
        paymentModeValueMS.setTypeface(Fonts.mediumFont(homeActivity), Typeface.BOLD);
        offersModeLabel = (TextView) rootView.findViewById(R.id.textViewOffersMode);

        offerDividerOld = (ImageView) rootView.findViewById(R.id.ivOfferDivOld);

        offersModeLabel.setTypeface(Fonts.regularFont(homeActivity));
        minFareLayoutMS = (LinearLayout) rootView.findViewById(R.id.linearLayoutMinFareMS);
        minFareMSLabel = (TextView) rootView.findViewById(R.id.textViewMinFareMS);
        minFareMSLabel.setTypeface(Fonts.mediumFont(homeActivity), Typeface.BOLD);
        minFareMSValue = (TextView) rootView.findViewById(R.id.textViewMinFareMSValue);
        minFareMSValue.setTypeface(Fonts.mediumFont(homeActivity), Typeface.BOLD);
        maxPeopleText = (TextView) rootView.findViewById(R.id.textViewMaxPeople);
        maxPeopleText.setTypeface(Fonts.mediumFont(homeActivity), Typeface.BOLD);
        offersLabel = (TextView) rootView.findViewById(R.id.textViewOffers);

        offerDivider = (ImageView) rootView.findViewById(R.id.ivOfferDiv);


        offersLabel.setTypeface(Fonts.mediumFont(homeActivity), Typeface.BOLD);
        // The OFFERS menu tag gates both offer labels and both dividers together. This keeps the
        // single- and multiple-supply rows consistent.
        if(Data.isMenuTagEnabled(MenuInfoTags.OFFERS)) {
            offersLabel.setVisibility(View.VISIBLE);
            offerDivider.setVisibility(View.VISIBLE);

            offersModeLabel.setVisibility(View.VISIBLE);
            offerDividerOld.setVisibility(View.VISIBLE);
        } else {
            offersLabel.setVisibility(View.GONE);
            offerDivider.setVisibility(View.GONE);

            offersModeLabel.setVisibility(View.GONE);
            offerDividerOld.setVisibility(View.GONE);
        }
        fareEstimateButtonMS = (TextView) rootView.findViewById(R.id.textVieGetFareEstimateMS);
        fareEstimateButtonMS.setTypeface(Fonts.mediumFont(homeActivity), Typeface.BOLD);
        priorityTipValueMS = (TextView) rootView.findViewById(R.id.textViewPriorityTipValueMS);
        priorityTipValueMS.setTypeface(Fonts.light(homeActivity));
        priorityTipValue = (TextView) rootView.findViewById(R.id.textViewPriorityTipValue);
        priorityTipValue.setTypeface(Fonts.regularFont(homeActivity));
        priorityTipLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutPriorityTip);



        vehiclesRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewVehicles);
        // The carousel scrolls horizontally. setHasFixedSize(false) lets its size follow content
        // changes made through setList.
        vehiclesRecyclerView.setLayoutManager(new LinearLayoutManager(homeActivity, LinearLayoutManager.HORIZONTAL, false));
        vehiclesRecyclerView.setItemAnimator(new DefaultItemAnimator());
        vehiclesRecyclerView.setHasFixedSize(false);

        final ArrayList<Region> regions = Data.autoData.getRegions();
        try {
            // Adapter construction failures are logged and swallowed, so the recycler may have no
            // adapter. Later calls to vehiclesAdapter.setList would then fail inside their
            // callers' try blocks.
            vehiclesAdapter = new VehiclesTabAdapter(homeActivity, regions, false);
            vehiclesRecyclerView.setAdapter(vehiclesAdapter);
        } catch (Exception e) {
            e.printStackTrace();
        }


        rideDetailsLayout = (LinearLayout) rootView.findViewById(R.id.llRideDetailsOptions);
        starSavingsLayout = (LinearLayout) rootView.findViewById(R.id.llStarSavings);
        // The star savings row starts hidden until updateStarSavingsLayout sees an active
        // subscription.
        starSavingsLayout.setVisibility(View.GONE);
        starSavingsText = (TextView) rootView.findViewById(R.id.tvStarSavings);
        starSavingsText.setTypeface(Fonts.regularFont(homeActivity));

        // Every tappable control shares one listener, which dispatches on the view id.
        paymentModeLayout.setOnClickListener(clickListener);
        fareLayout.setOnClickListener(clickListener);
        fareEstimateLayout.setOnClickListener(clickListener);
        paymentModeLayoutMS.setOnClickListener(clickListener);
        minFareLayoutMS.setOnClickListener(clickListener);
        fareEstimateButtonMS.setOnClickListener(clickListener);
        offersLabel.setOnClickListener(clickListener);
        offersModeLabel.setOnClickListener(clickListener);

        // An attached listener makes the view clickable, so taps on empty parts of this layout are
        // consumed and do not reach views behind it.
        multipleSupplyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        // Posting defers the offer count until the view is attached and the message queue runs.
        // This also reaches the pager's offers page by that point.
        multipleSupplyLayout.post(new Runnable() {
            @Override
            public void run() {
                updateOffersCount();
            }
        });

        updatePaymentModeUI();



        try {

            // getSelectedRegion falls back to the first region, or to an empty Region when there
            // are none. The label therefore always has a value.
            maxPeopleText.setText(getResources().getString(R.string.max_people) + " " + getSelectedRegion().getMaxPeople());


            // After 500 ms, and only when two or more regions exist, the region saved under
            // "region_id" is re-selected through the activity. getSavedRegionPosition clears that
            // saved id, so the restore happens once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (Data.autoData != null) {
                            if (regions.size() > 1) {
                                homeActivity.setVehicleTypeSelected(getSavedRegionPosition(Data.autoData.getRegions()), false, true);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }, 500);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rootView;
    }

    /**
     * Returns the current region, replacing a null or invalid one with the first region in
     * Data.autoData, or with a new empty Region when the list is empty. Callers therefore never
     * get null, though they may get an empty region.
     */
    public Region getSelectedRegion() {
        final ArrayList<Region> regions = Data.autoData.getRegions();
        if (selectedRegion == null || selectedRegion.isInvalid()) {
            if (regions.size() > 0) {
                selectedRegion = regions.get(0);
            } else {
                selectedRegion = new Region();
            }
        }
        return selectedRegion;
    }

    public void setSelectedRegion(Region region) {
        selectedRegion = region;
    }

    /**
     * Finds the index of the saved region id, defaulting to 0 when none is saved or none matches.
     * Example: saved id 7 sitting at index 2 returns 2. A missing id returns 0.
     */
    private int getSavedRegionPosition(ArrayList<Region> allRegions){
        int pos = 0;
        int id = Prefs.with(homeActivity).getInt("region_id", -1);
        if(id != -1){
            for(int i =0 ; i < allRegions.size() ;i++){
                if(allRegions.get(i).getRegionId() == id){
                    pos = i;
                    break;
                }
            }
        }

        // Resets the saved id to -1 in every case, so a later call returns 0 unless something
        // saves a new id.
        Prefs.with(homeActivity).saveInt("region_id", -1);
        return pos;
    }


    private FareDetailsDialog getFareDetailsDialog() {
        if(fareDetailsDialog == null){
            fareDetailsDialog = new FareDetailsDialog(homeActivity, new FareDetailsDialog.Callback() {
                @Override
                public void onDialogDismiss() {

                }
            });
        }
        return fareDetailsDialog;
    }

    /**
     * Re-syncs the selection after the region list changes. With two or more regions it keeps the
     * same region id if it is still present, otherwise falls back to index 0. It then refreshes
     * the carousel, the ride options and the supply layout. With one region it selects it without
     * the carousel refresh. With none it hands over to handleNoRegions. All exceptions are
     * swallowed.
     */
    public void updateRegions() {
        try {
            final ArrayList<Region> regions = Data.autoData.getRegions();
            if (regions.size() > 1) {
                // matched is true when the current selection's id was found in the new list. In
                // that case the fresh region object replaces the old one.
                boolean matched = false;
                // Example: if the selected id is now at index 3, matchedPosition is 3 and the
                // activity selects vehicle 3.
                int matchedPosition = 0;
                for (int i = 0; i < regions.size(); i++) {
                    if (regions.get(i).getRegionId().equals(getSelectedRegion().getRegionId())) {
                        matched = true;
                        matchedPosition = i;
                        selectedRegion = regions.get(i);
                        break;
                    }
                }
                if (!matched) {
                    selectedRegion = regions.get(0);

                    homeActivity.setVehicleTypeSelected(0, false, true);
                } else {
                    homeActivity.setVehicleTypeSelected(matchedPosition, false, true);
                }
                vehiclesAdapter.setList(regions);
                homeActivity.updateRideOptionsViews();
                updateSupplyLayout(regions.size());
            } else if (regions.size() > 0) {
                homeActivity.setVehicleTypeSelected(0, false, false);
                selectedRegion = regions.get(0);
                updateSupplyLayout(regions.size());
            } else {
                homeActivity.handleNoRegions();
            }

            homeActivity.updateRideOptionsViews();



        } catch (Exception e) {

        }
    }

    /**
     * Shows the star savings row only for a user with an active subscription. It then shrinks the
     * ride-details row and the fare estimate button to 90 scaled units, against 100 otherwise, so
     * the added row fits. Example: with ASSL.getScale() at 1.5 the height is 135 px with the row
     * and 150 px without.
     */
    public void updateStarSavingsLayout(){
        UserData userData = Data.userData;
        if(userData != null && userData.isSubscriptionActive()){
            starSavingsLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rideDetailsLayout.getLayoutParams();
            params.height = (int)(ASSL.getScale() * 90f);
            rideDetailsLayout.setLayoutParams(params);

            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) fareEstimateButtonMS.getLayoutParams();
            textParams.height = (int)(ASSL.getScale() * 90f);
            fareEstimateButtonMS.setLayoutParams(textParams);
        } else {
            starSavingsLayout.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rideDetailsLayout.getLayoutParams();
            params.height = (int)(ASSL.getScale() * 100f);
            rideDetailsLayout.setLayoutParams(params);

            LinearLayout.LayoutParams textParams = (LinearLayout.LayoutParams) fareEstimateButtonMS.getLayoutParams();
            textParams.height = (int)(ASSL.getScale() * 100f);
            fareEstimateButtonMS.setLayoutParams(textParams);
        }
    }

    /**
     * onCouponApplied makes the activity refresh its coupon state. onInviteFriends shares to one
     * specific messaging app when its package is installed, otherwise opens a generic share
     * intent, and logs the click either way.
     */
    public PromoCouponsDialog getPromoCouponsDialog(){
        if(promoCouponsDialog == null){
            promoCouponsDialog = new PromoCouponsDialog(homeActivity, new PromoCouponsDialog.Callback() {
                @Override
                public void onCouponApplied() {
                    homeActivity.refreshCouponState();
                }

                @Override
                public void onInviteFriends() {
                    if(Utils.isAppInstalled(homeActivity, "com.whatsapp")){
                        ReferralActions.shareToWhatsapp(homeActivity);
                    }
                    else{
                        ReferralActions.openGenericShareIntent(homeActivity, null);
                    }
                    GAUtils.event("Rides ", "No Offer Referral Dialog ", "Invite Friends Clicked ");
                }
            });
        }
        return promoCouponsDialog;
    }


    /**
     * An out-of-range position leaves the old selection in place. The carousel is still refreshed
     * and scrolled, and the fare views are rebuilt for whichever region is selected.
     */
    public void onVehicleSelected(int position) {
        ArrayList<Region> regions = Data.autoData.getRegions();
        if (position > -1 && position < regions.size()) {
            selectedRegion = regions.get(position);
        }
        vehiclesAdapter.setList(regions);
        vehiclesRecyclerView.getLayoutManager().scrollToPosition(position);
        updateFareStructureUI();
    }


    /**
     * Pool rides hide the fare-estimate button and the payment row, and show the base fare from
     * the current fare structure. Other ride types show both controls again. Both branches then
     * refresh the priority tip and the star savings sizing.
     */
    public void updateForRideType(int rideType) {
        if(rideType== RideTypeValue.POOL.getOrdinal()){
            fareEstimateButtonMS.setVisibility(View.GONE);
            paymentModeLayoutMS.setVisibility(View.GONE);
            minFareMSLabel.setText(homeActivity.getResources().getString(R.string.base_fare));
            minFareMSValue.setText(Data.autoData.getFareStructure().getDisplayBaseFare(homeActivity));
        }
        else {
            fareEstimateButtonMS.setVisibility(View.VISIBLE);
            paymentModeLayoutMS.setVisibility(View.VISIBLE);
            minFareMSLabel.setText(homeActivity.getResources().getString(R.string.base_fare));

        }
        updatePriorityTipView();
        updateStarSavingsLayout();
    }

    /**
     * Both supply layouts start hidden. Only the multiple-supply one is shown, and only for two or
     * more vehicles. The count is passed to the sliding panel, and the ride type of selectedRegion
     * is pushed to the activity.
     */
    public void updateSupplyLayout(int vehiclesCount) {
        singleSupplyLayout.setVisibility(View.GONE);
        multipleSupplyLayout.setVisibility(View.GONE);
        if (vehiclesCount > 1) {
            multipleSupplyLayout.setVisibility(View.VISIBLE);
        }
        homeActivity.getSlidingBottomPanel().setVehiclesCount(vehiclesCount);
        homeActivity.updateRideType(selectedRegion.getRideType());
        // With at least one vehicle the supply message is cleared before being shown, so the
        // activity receives an empty message.
        if(vehiclesCount > 0) {
            Data.autoData.setSupplyMessage("");
            homeActivity.showSupplyMessage(Data.autoData.getSupplyMessage());
        }
    }

    public void dismissPaymentOptionDialog(){
        if(paymentOptionDialog != null){
            paymentOptionDialog.dismissDialog();
        }
    }


    /**
     * Asks the wallet core whether the static applied coupon is allowed with the current pickup
     * payment option. If no coupon has been initialised yet, the coupon passed is null.
     */
    public boolean checkCouponForPaymentOption() {
        return MyApplication.getInstance().getWalletCore().isCouponValidForPaymentOption(homeActivity, Data.autoData.getPickupPaymentOption(), appliedCoupon);
    }

    public PaymentOptionDialog getPaymentOptionDialog() {
        if(paymentOptionDialog == null){
            // The callback re-applies the chosen payment option in the activity. It then logs its
            // display name; failures while logging are ignored.
            paymentOptionDialog = new PaymentOptionDialog(homeActivity, homeActivity.getPaymentOptionSelector(), new PaymentOptionDialog.Callback() {
                @Override
                public void onPaymentModeUpdated() {
                    homeActivity.updatePaymentOption();
                    try {
                        GAUtils.event("Rides ", "Home Wallet Selected ",
                            MyApplication.getInstance().getWalletCore().getPaymentOptionName(Data.autoData.getPickupPaymentOption(), homeActivity));
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onDialogDismissed() {

                }
            });
        }
        return paymentOptionDialog;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.linearLayoutPaymentMode || view.getId() == R.id.linearLayoutPaymentModeMS) {
                getPaymentOptionDialog().show(-1, null);
                GAUtils.event("Rides ", "Home ", "Wallet Clicked ");

            } else if (view.getId() == R.id.linearLayoutFare || view.getId() == R.id.linearLayoutMinFareMS) {
                getFareDetailsDialog().show();
                GAUtils.event("Rides ", "Home ", "Fare Details Clicked ");

            } else if (view.getId() == R.id.linearLayoutFareEstimate || view.getId() == R.id.textVieGetFareEstimateMS) {
                homeActivity.openFareEstimate();
                GAUtils.event("Rides ", "Home ", "Fare Estimate Clicked ");

            } else if (view.getId() == R.id.textViewOffers || view.getId() == R.id.textViewOffersMode) {
                // The offers dialog opens only when ride coupons exist or the no-offer referral
                // flag is 1. The click is logged even when nothing opens.
                if (Data.userData.getCoupons(ProductType.AUTO, homeActivity, false).size() > 0
                    || Data.userData.getNoOfferReferralFlag() == 1) {
                    getPromoCouponsDialog().show(Data.userData.getCoupons(ProductType.AUTO, homeActivity, false));
                }
                GAUtils.event("Rides ", "Home ", "Offer Clicked ");

            }
        }
    };

    public PromoCoupon getSelectedCoupon() {
        initSelectedCoupon();
        return appliedCoupon;
    }

    /**
     * Sets a default only when no coupon is held yet. If ride offers exist, the default is the id
     * -1 "don't apply" entry. If there are none, it is a coupon with id 0 and an empty title.
     * Failures, such as missing user data, are logged and leave the coupon unchanged.
     */
    public void initSelectedCoupon() {
        try {
            if (appliedCoupon == null) {
                if (Data.userData.getCoupons(ProductType.AUTO, homeActivity, false).size() > 0) {
                    appliedCoupon = dontApplyCoupon;
                } else {
                    appliedCoupon = new CouponInfo(0, "");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the offer at position from the list filtered by allVehicles, falling back to the
     * "don't apply" entry when the position is out of range or the offer does not fit the current
     * operator and vehicle. The result is applied only if the wallet core accepts it with the
     * current payment option; otherwise the old coupon stays and false is returned.
     */
    public boolean selectCoupon(int position, boolean allVehicles) {
        ArrayList<PromoCoupon> offers = Data.userData.getCoupons(ProductType.AUTO, homeActivity, allVehicles);
        PromoCoupon coupon = dontApplyCoupon;
        // With allVehicles true the per-vehicle test is skipped. applyCouponFromPrefs, which passes
        // true, switches the region itself afterwards.
        if (position > -1 && position < offers.size()
            && (allVehicles || offers.get(position).isValidForVehicle(homeActivity.getSelectedOperatorId(), homeActivity.getSelectedVehicleType()))) {
            coupon = offers.get(position);
            GAUtils.event("Rides ", "Home Offer Selected ", coupon.getTitle());
        }
        if (MyApplication.getInstance().getWalletCore().isCouponValidForPaymentOption(homeActivity, Data.autoData.getPickupPaymentOption(), coupon)) {
            boolean couponChanged = false;
            // onCouponChanged fires only when the id differs. Example: re-selecting the offer with
            // id 12 while 12 is applied returns true without a callback.
            if(appliedCoupon == null || appliedCoupon.getId() != coupon.getId()){
                couponChanged = true;
            }
            appliedCoupon = coupon;
            if(couponChanged){
                homeActivity.onCouponChanged();
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Does not call onCouponChanged. A null coupon, or one invalid for the current operator and
     * vehicle, becomes the "don't apply" entry.
     */
    public void setSelectedCoupon(PromoCoupon coupon) {
        if(coupon != null && coupon.isValidForVehicle(homeActivity.getSelectedOperatorId(), homeActivity.getSelectedVehicleType())){
            appliedCoupon = coupon;
        } else {
            appliedCoupon = dontApplyCoupon;
        }
    }

    // applies the coupon saved in preferences, then clears the saved values
    public boolean applyCouponFromPrefs() {
        boolean applied = false;
        try {
            // Both keys are suffixed with the client id. The boolean says whether the saved id
            // belongs to a CouponInfo or a PromotionInfo, so equal ids of the two kinds are told
            // apart.
            int id = Prefs.with(homeActivity).getInt("sp_use_coupon_" + Config.getClientId(), -1);
            boolean isCoupon = Prefs.with(homeActivity).getBoolean("sp_use_coupon_is_coupon_" + Config.getClientId(), false);
            if (id > 0) {
                ArrayList<PromoCoupon> offers = Data.userData.getCoupons(ProductType.AUTO, homeActivity, true);
                for (int i = 0; i < offers.size(); i++) {
                    if ((isCoupon && offers.get(i) instanceof CouponInfo) || (!isCoupon && offers.get(i) instanceof PromotionInfo)) {
                        if (offers.get(i).getId() == id) {
                            // Only offers flagged valid, which selectCoupon accepts, are applied
                            // and toasted. Even so, once the id and kind match, the method reports
                            // true and stops searching.
                            if (offers.get(i).getIsValid() == 1 && selectCoupon(i, true)) {
                                // If the offer is limited to operators the selected region does
                                // not match, the first region whose operator equals the first
                                // allowed operator id is selected. When none matches, the
                                // selection is left unchanged.
                                if(offers.get(i).getAllowedOperatorIds() != null && offers.get(i).getAllowedOperatorIds().size() > 0
                                    && !offers.get(i).isValidForVehicle(getSelectedRegion().getOperatorId(), getSelectedRegion().getVehicleType())) {
                                    ArrayList<Region> originalRegions = Data.autoData.getRegions();
                                    for (int j = 0; j < originalRegions.size(); j++) {
                                        if (originalRegions.get(j).getOperatorId().equals(offers.get(i).getAllowedOperatorIds().get(0))) {
                                            homeActivity.setVehicleTypeSelected(j, false, false);
                                            break;
                                        }
                                    }
                                }
                                Utils.showToast(homeActivity, homeActivity.getString(R.string.offer_auto_applied_message_format,
                                    getString(R.string.ride)), Toast.LENGTH_LONG);
                            }
                            applied = true;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The saved values are cleared after every attempt, including failed ones, so a stored
        // offer is applied at most once.
        Prefs.with(homeActivity).saveInt("sp_use_coupon_" + Config.getClientId(), -1);
        Prefs.with(homeActivity).saveBoolean("sp_use_coupon_is_coupon_" + Config.getClientId(), false);
        return applied;
    }

    /**
     * Shows the panel's fare factor view only when the confirmation screen is up, the panel is
     * collapsed, the fare factor exceeds 1, there is exactly one region, and the fare factor
     * dialog exists but is not showing. Any other case, or any exception, hides it.
     */
    public void updateFareFactorView() {
        try {
            if(homeActivity.isConfirmationScreenVisible() && homeActivity.getSlidingBottomPanel().getSlidingUpPanelLayout().getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED
                && Data.autoData.getFareFactor() > 1 && Data.autoData.getRegions().size() == 1){
                if(homeActivity.getFareFactorDialog() != null && !homeActivity.getFareFactorDialog().isShowing()){
                    homeActivity.getSlidingBottomPanel().getFareFactorView().setVisibility(View.VISIBLE);
                } else{
                    homeActivity.getSlidingBottomPanel().getFareFactorView().setVisibility(View.GONE);
                }
            } else {
                homeActivity.getSlidingBottomPanel().getFareFactorView().setVisibility(View.GONE);
            } 
        } catch (Exception e) {
            e.printStackTrace();
            homeActivity.getSlidingBottomPanel().getFareFactorView().setVisibility(View.GONE);
        }
    }


    public void updateOffersFragment() {
        try {
            // FragmentPagerAdapter tags its pages "android:switcher:" + pager id + ":" + position.
            // Position 2 is looked up as the offers page; nothing happens if it is absent or of
            // another type.
            Fragment fragment  = homeActivity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + homeActivity.getSlidingBottomPanel().getViewPager().getId() + ":" + 2);
            if (fragment!=null && fragment instanceof SlidingBottomOffersFragment) {
                ((SlidingBottomOffersFragment) fragment).update();
                ((SlidingBottomOffersFragment) fragment).refreshOffers();
            }
        } catch (Exception e){}
    }

    /**
     * The tip row shows for any tip below 1, and for a tip above 1 only on the confirmation
     * screen. Example: 1.5 shows only on confirmation, 0.8 shows everywhere, exactly 1 is hidden.
     */
    public void updatePriorityTipView() {
        double priorityTip = getSelectedRegion().getPriorityTip();
        if ((homeActivity.isConfirmationScreenVisible() && priorityTip > 1) || priorityTip < 1){
            priorityTipLayout.setVisibility(View.VISIBLE);
            priorityTipValue.setText(String.format(homeActivity.getResources().getString(R.string.format_x_without_space),
                Utils.getDecimalFormat().format(priorityTip)));
        } else {
            priorityTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Writes the base fare to this fragment and the panel, refreshes pager page 1 when it is the
     * fare page, then re-evaluates the fare factor view. Exceptions are swallowed, so a failure
     * part-way leaves later views stale.
     */
    public void updateFareViews() {
        try{
            minFareValue.setText(Data.autoData.getFareStructure().getDisplayBaseFare(homeActivity));
            Fragment fragment  = homeActivity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + homeActivity.getSlidingBottomPanel().getViewPager().getId() + ":" + 1);
            if (fragment!=null && fragment instanceof SlidingBottomFareFragment) {
                ((SlidingBottomFareFragment) fragment).updateFareDetails();
            }
            homeActivity.getSlidingBottomPanel().getMinFareText().setText(Data.autoData.getFareStructure().getDisplayBaseFare(homeActivity));
            updateFareFactorView();
        } catch(Exception e){
        }
    }

    /**
     * Copies into Data.autoData the fare structure of the first region matching the selection's
     * vehicle type, operator id and ride type. If none matches, the previous fare structure stays.
     * Every fare label and the ride-type view are then rebuilt from it.
     */
    public void updateFareStructureUI() {
        try {
            ArrayList<Region> regions = Data.autoData.getRegions();
            for (int i = 0; i < regions.size(); i++) {
                if (regions.get(i).getVehicleType() == getSelectedRegion().getVehicleType() && regions.get(i).getOperatorId().equals(getSelectedRegion().getOperatorId()) &&
                    regions.get(i).getRideType().equals(getSelectedRegion().getRideType())) {
                    Data.autoData.setFareStructure(regions.get(i).getFareStructure());
                    break;
                }
            }
            minFareValue.setText(Data.autoData.getFareStructure().getDisplayBaseFare(homeActivity));
            minFareMSValue.setText(Data.autoData.getFareStructure().getDisplayBaseFare(homeActivity));
            maxPeopleText.setText(getResources().getString(R.string.max_people) + " " + getSelectedRegion().getMaxPeople());

            updatePriorityTipView();

            updateForRideType(getSelectedRegion().getRideType());

            updateFareViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each label shows the offers text, a newline, then the ride coupon count, or "-" when there
     * are none. The offers page update is outside the try, so it runs even if counting fails.
     */
    public void updateOffersCount() {
        try{
            if (Data.userData.getCoupons(ProductType.AUTO, homeActivity, false).size() > 0) {
                offersLabel.setText(homeActivity.getResources().getString(R.string.nl_offers) + "\n" + Data.userData.getCoupons(ProductType.AUTO, homeActivity, false).size());
                offersModeLabel.setText(homeActivity.getResources().getString(R.string.nl_offers) + "\n" + Data.userData.getCoupons(ProductType.AUTO, homeActivity, false).size());
            } else {
                offersLabel.setText(homeActivity.getResources().getString(R.string.nl_offers) + "\n-");
                offersModeLabel.setText(homeActivity.getResources().getString(R.string.nl_offers) + "\n-");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        updateOffersFragment();
    }

    /**
     * Normalises the pickup payment option through the wallet core. If the relevant region
     * restricts that mode, it is swapped for the option HomeUtil returns. The icons and balance
     * texts here and in the sliding panel are then redrawn, and the dialog, cash page and activity
     * are told.
     */
    public void updatePaymentModeUI() {
        try {
            Region region = null;
            final ArrayList<Region> regions = Data.autoData.getRegions();
            int paymentId = MyApplication.getInstance().getWalletCore().getValidPaymentOption(Data.autoData.getPickupPaymentOption());
            // With several regions the selection comes from the panel's options fragment. With one
            // it is that region. With none, region stays null and no restriction applies.
            if (regions.size() > 1) {
                region = homeActivity.getSlidingBottomPanel().getRequestRideOptionsFragment().getSelectedRegion();
            } else if (regions.size() > 0) {
                region = regions.get(0);
            }
            if(region != null && region.getRestrictedPaymentModes().size() > 0) {
                if(region.getRestrictedPaymentModes().contains(paymentId)){
                    Data.autoData.setPickupPaymentOption(HomeUtil.getAllowedPaymentOption(paymentId, homeActivity));
                } else {
                    Data.autoData.setPickupPaymentOption(paymentId);
                }
            } else {
                Data.autoData.setPickupPaymentOption(paymentId);
            }
            paymentModeIcon.setImageResource(MyApplication.getInstance().getWalletCore().getPaymentOptionIconRes(Data.autoData.getPickupPaymentOption()));
            paymentModeIconMS.setImageResource(MyApplication.getInstance().getWalletCore().getPaymentOptionIconRes(Data.autoData.getPickupPaymentOption()));
            paymentModeValue.setText(MyApplication.getInstance().getWalletCore().getPaymentOptionBalanceText(Data.autoData.getPickupPaymentOption(), homeActivity));
            paymentModeValueMS.setText(MyApplication.getInstance().getWalletCore().getPaymentOptionBalanceText(Data.autoData.getPickupPaymentOption(), homeActivity));
            homeActivity.getSlidingBottomPanel().getPaymentModeImage().setImageResource(MyApplication.getInstance().getWalletCore().getPaymentOptionIconRes(Data.autoData.getPickupPaymentOption()));
            homeActivity.getSlidingBottomPanel().getPaymentModeText().setText(MyApplication.getInstance().getWalletCore().getPaymentOptionBalanceText(Data.autoData.getPickupPaymentOption(), homeActivity));
            updatePaymentOptionDialog();
            homeActivity.updatePaymentOption();
        } catch (Exception e) {
        }

    }

    /**
     * getPaymentOptionDialog creates the dialog if needed, but its labels are refreshed only while
     * it is showing. The cash page is updated whether or not this step fails.
     */
    private void updatePaymentOptionDialog() {
        try {
            if(getPaymentOptionDialog().getDialog() != null && getPaymentOptionDialog().getDialog().isShowing()){
                getPaymentOptionDialog().updateWalletLabels();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateCashFragment();
    }

    /**
     * Pager position 0 is looked up as the cash page, and its wallet balances are refreshed when
     * it is present and of that type.
     */
    private void updateCashFragment(){
        try {
            Fragment fragment  = homeActivity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + homeActivity.getSlidingBottomPanel().getViewPager().getId() + ":" + 0);
            if (fragment!=null && fragment instanceof SlidingBottomCashFragment) {
                ((SlidingBottomCashFragment) fragment).updateWalletBalances();
            }
        } catch (Exception e){}

    }

}
