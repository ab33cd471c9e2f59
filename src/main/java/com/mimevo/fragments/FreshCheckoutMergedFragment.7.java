package com.mimevo.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.mimevo.adapters.CheckoutChargesAdapter;
import com.mimevo.adapters.DeliverySlotsAdapter;
import com.mimevo.adapters.FreshCartItemsAdapter;
import com.mimevo.adapters.MenusCartItemsAdapter;
import com.mimevo.adapters.VehicleTypeAdapterMenus;
import com.mimevo.analytics.GAAction;
import com.mimevo.analytics.GAUtils;
import com.mimevo.datastructure.ApplicablePaymentMode;
import com.mimevo.dialogs.CheckoutPriceMismatchDialog;
import com.mimevo.dialogs.OrderCompleteReferralDialog;
import com.mimevo.home.FreshActivity;
import com.mimevo.home.FreshOrderCompleteDialog;
import com.mimevo.home.FreshWalletBalanceLowDialog;
import com.mimevo.home.OrderCompletDialog;
import com.mimevo.retrofit.model.Category;
import com.mimevo.retrofit.model.PlaceOrderResponse;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.MenusResponse;
import com.mimevo.retrofit.model.menus.Subcategory;
import com.mimevo.retrofit.model.menus.Tax;
import com.mimevo.utils.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import org.json.JSONObject;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SubscriptionData;
import product.clicklabs.jugnoo.home.adapters.PromoCouponsRecyclerAdapter;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponDialog;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.NonScrollListView;
import product.clicklabs.jugnoo.utils.Prefs;

import production.green.rider.R;

import retrofit.Callback;

public class FreshCheckoutMergedFragment extends Fragment implements GAAction, DeliverySlotsAdapter.Callback,
        FreshCartItemsAdapter.Callback, PromoCouponDialog.Callback, MenusCartItemsAdapter.Callback {

    public ArrayList<SubItem> subItems;
    private CheckoutChargesAdapter chargesAdapter;
    private PromoCouponsRecyclerAdapter promoCouponsAdapter;
    private RecyclerView deliverySlotsRecycler, vehiclesRecyclerView;
    private double baseAmount = 0.0;
    private TextView addressText, addAddressText, cartCountText, cartItemsText;
    private ImageView minusImg, plusImg, cashRadio;
    private TextView priceOfOneText, discountedPriceOfOne, subtotalText, chargesText;
    private TextView deliveryText;
    /**
     * Stands for "no coupon selected". It is set when a coupon is removed and after an order is
     * placed.
     */
    private PromoCoupon defaultCoupon = new CouponInfo(-1, "");
    private ArrayList<Item> cartItems = new ArrayList<>();
    private SubscriptionData.Subscription subscriptionData = null;
    private CheckoutPriceMismatchDialog priceMismatchDialog;
    private ImageView freeChargeRadio, arrowImage;
    private ImageView payStackIcon, paytmIcon, paytmRadio, checkoutIcon, addressIcon;
    private RelativeLayout chargesLayout, mobikwikLayout, rootLayout,
            freeChargeLayout, paytmLayout, cashLayout, jugnooPayLayout,
            otherModesLayout, iciciUpiLayout, cashbackLayout;
    private NonScrollListView cartListView;
    private FreshCartItemsAdapter cartItemsAdapter;
    private MenusCartItemsAdapter menusCartAdapter;
    private FreshActivity activity;
    private RelativeLayout.LayoutParams sliderLayoutParams;
    private View rootView;
    private boolean cartChanged = false;
    private boolean isNavigatingAway = false;
    private TextView titleText;
    private EditText deliveryInstructionsEdit;
    private RelativeLayout cartTopLayout;
    private LinearLayout deliveryInstructionsLayout, cartSummaryLayout;
    private LinearLayout deliveryFromLayout, deliveryVehiclesLayout;
    private int cartItemCount;
    private int selectedVehicleIndex2;
    private TextView chooseVehicleView;
    private TextView restNameView;
    private TextView restAddressView;
    private TextView minOrderLabel;
    private Tax tax;
    private int cartType;

    public void removeCoupon(){
        // Clear coupon from checkout data and refresh.
        activity.setSelectedCoupon(defaultCoupon);
        // The wallet discount is recomputed before the bill is refreshed, since the coupon has
        // just been reset.
        updateWalletDiscount();
        refreshBill();
        promoCouponsAdapter.notifyDataSetChanged();
        Utils.showToast(activity, activity.getString(R.string.offer_removed_alert));
    }

    public void showPriceMismatchDialog() {
        // One dialog is reused, but its listener and data are set again on every show so they
        // reflect the current adapters and count.
        if (priceMismatchDialog == null) {
            priceMismatchDialog = CheckoutPriceMismatchDialog.newInstance(activity);
        }
        priceMismatchDialog.setData(
                new CheckoutPriceMismatchDialog.CheckoutPriceMismatchDialogListener() {
                    @Override
                    public void onConfirm() {
                        // Confirming goes back through validation before the order is placed.
                        // Cancelling does nothing.
                        validateAndPlaceOrder();
                    }

                    @Override
                    public void onCancel() {
                    }
                },
                cartItemsAdapter, chargesAdapter, cartItemCount);
        priceMismatchDialog.show();
    }

    public void updateAddressView() {
        // When no address is selected, the stored checkout response is handled again first. Any
        // failure there is only printed.
        try {
            if(TextUtils.isEmpty(activity.getSelectedAddress())) {
                handleCheckoutResponse(activity.getUserCheckoutResponse());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The icon, padding, subtitle and text color are reset before branching, so values from
        // the previous call do not carry over.
        addressIcon.setImageResource(R.drawable.ic_loc_other);
        addressIcon.setPaddingRelative(0,0,0,0);
        subtotalText.setVisibility(View.GONE);
        addressText.setTextColor(activity.getResources().getColor(R.color.text_color));
        if (isAddressMissing() || TextUtils.isEmpty(activity.getSelectedAddress())) {
            addressText.setText(activity.getResources().getString(R.string.add_address));
            addressIcon.setImageResource(R.drawable.ic_exclamation_address);
            // mutate() keeps the red tint from spreading to other views that share this drawable's
            // state.
            arrowImage.getDrawable().mutate().setColorFilter(ContextCompat.getColor(activity, R.color.red_alert_no_address), PorterDuff.Mode.SRC_ATOP);

            int padding = activity.getResources().getDimensionPixelSize(R.dimen.dp_2);
            addressIcon.setPaddingRelative(padding,padding,padding,padding);
            addressText.setVisibility(View.GONE);
            addAddressText.setVisibility(View.VISIBLE);
        } else {
            addressText.setVisibility(View.VISIBLE);
            addAddressText.setVisibility(View.GONE);
            arrowImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_back_pay_selector));
            arrowImage.setVisibility(View.VISIBLE);
            addressText.setText(activity.getSelectedAddress());
            checkCouponFromHome();
            addressIcon.setImageResource(R.drawable.ic_loc_other);
            if (!TextUtils.isEmpty(activity.getSelectedAddressType())) {
                subtotalText.setVisibility(View.VISIBLE);
                addressText.setTextColor(activity.getResources().getColor(R.color.text_color_light));
                // The type is compared case-insensitively with the localized home and work
                // strings. Any other non-empty type is shown as its own text with the generic
                // icon.
                if (activity.getSelectedAddressType().equalsIgnoreCase(activity.getString(R.string.home))) {
                    addressIcon.setImageResource(R.drawable.ic_home);
                    subtotalText.setText(activity.getString(R.string.home));
                } else if (activity.getSelectedAddressType().equalsIgnoreCase(activity.getString(R.string.work))) {
                    addressIcon.setImageResource(R.drawable.ic_work);
                    subtotalText.setText(activity.getString(R.string.work));
                } else {
                    addressIcon.setImageResource(R.drawable.ic_loc_other);
                    subtotalText.setText(activity.getSelectedAddressType());
                }
            }
        }
    }

    /**
     * Every layout is first made visible so that no state from the previous config remains. CASH
     * then hides all online modes and the delivery slots, ONLINE hides only cash, and any other
     * value leaves everything shown.
     */
    private void updatePaymentModeViews(int finalPaymentModeConfig1) {
        chargesLayout.setVisibility(View.VISIBLE);
        mobikwikLayout.setVisibility(View.VISIBLE);
        freeChargeLayout.setVisibility(View.VISIBLE);
        jugnooPayLayout.setVisibility(View.VISIBLE);
        paytmLayout.setVisibility(View.VISIBLE);
        cashLayout.setVisibility(View.VISIBLE);
        otherModesLayout.setVisibility(View.VISIBLE);
        iciciUpiLayout.setVisibility(View.VISIBLE);
        cashbackLayout.setVisibility(View.VISIBLE);
        deliverySlotsRecycler.setVisibility(View.VISIBLE);
        if (finalPaymentModeConfig1 == ApplicablePaymentMode.CASH.getOrdinal()) {
            mobikwikLayout.setVisibility(View.GONE);
            freeChargeLayout.setVisibility(View.GONE);
            jugnooPayLayout.setVisibility(View.GONE);
            paytmLayout.setVisibility(View.GONE);
            otherModesLayout.setVisibility(View.GONE);
            chargesLayout.setVisibility(View.GONE);
            iciciUpiLayout.setVisibility(View.GONE);
            cashbackLayout.setVisibility(View.GONE);
            deliverySlotsRecycler.setVisibility(View.GONE);
        } else if (finalPaymentModeConfig1 == ApplicablePaymentMode.ONLINE.getOrdinal()) {
            cashLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each adapter is created only once, so later responses do not change the currency it was
     * built with. Menus or delivery carts use cartItems, and other carts use subItems.
     */
    private void setupCartAdapter(UserCheckoutResponse checkoutResponse) {
        if (isMenuOrDeliveryCart()) {
            if (menusCartAdapter == null) {
                menusCartAdapter = new MenusCartItemsAdapter(activity, cartItems, true, this,
                        checkoutResponse.getCurrencyCode(), checkoutResponse.getCurrency());
                cartListView.setAdapter(menusCartAdapter);
            }
        } else {
            if (cartItemsAdapter == null) {
                cartItemsAdapter = new FreshCartItemsAdapter(activity, subItems, true, this, this,
                        checkoutResponse.getCurrencyCode(), checkoutResponse.getCurrency());
                cartListView.setAdapter(cartItemsAdapter);
            }
        }
    }

    private void setMinOrderLabelVisible(boolean isVisible){
        // The label appears only for app type 8 while menus or delivery are open. Every other case
        // hides both views.
        if (activity.isMenusOrDeliveryOpen() && isVisible && activity.getAppType() == 8) {
            minOrderLabel.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.labelOrMinOrder).setVisibility(View.VISIBLE);
        }else{
            minOrderLabel.setVisibility(View.GONE);
            rootView.findViewById(R.id.labelOrMinOrder).setVisibility(View.GONE);
        }
    }


    private void onOrderPlaced(PlaceOrderResponse placeOrderResponse){

        // The receiver is unregistered first so that a later broadcast cannot re-run onResume on a
        // checkout that has already completed.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(checkoutReceiver);

        isNavigatingAway = true;
        activity.setRefreshCart(true);
        activity.setSelectedCategory((MenusResponse.Category) null);
        Prefs.with(activity).save("checkBalanceLastTime", 0L);
        activity.resetCheckoutState();
        // Stored promotions are replaced only when the response carries a non-empty list.
        // Otherwise the existing ones are kept.
        if (placeOrderResponse.getPromotionsData() != null) {
            if (placeOrderResponse.getPromotionsData().getPromotions() != null
                    && placeOrderResponse.getPromotionsData().getPromotions().size() > 0) {
                Data.userData.getPromotionsData().setPromotions(placeOrderResponse.getPromotionsData().getPromotions());
                Data.promoBanner.setTitle(placeOrderResponse.getPromotionsData().getPromoTitle());
                Data.promoBanner.setSubtitle(placeOrderResponse.getPromotionsData().getPromoSubtitle());
            }
        }
        // The vendor name stays empty unless this is a menus or delivery cart with an opened
        // vendor.
        String rest = "";
        if (isMenuOrDeliveryCart() && activity.getVendorOpened() != null) {
            rest = activity.getVendorOpened().getName();
        }
        placeOrderResponse.setSlot(activity.getSlotSelected());
        placeOrderResponse.setVendorName(rest);

        // When referral content is present, the referral dialog is used instead. Both of its close
        // paths end in the same dismiss handling.
        if(placeOrderResponse.getReferralPopupContent() == null) {
            orderCompleteDialog = new FreshOrderCompleteDialog(activity, new FreshOrderCompleteDialog.Callback() {
                @Override
                public void onDismiss() {
                    activity.onOrderCompleteDismiss();
                }
            });
        } else{
            orderCompleteDialog = new OrderCompleteReferralDialog(activity, new OrderCompleteReferralDialog.Callback(){

                @Override
                public void onDismiss() {
                    activity.onOrderCompleteDismiss();
                }

                @Override
                public void onClose() {
                    activity.onOrderCompleteDismiss();
                }

            });
        }
        // The completion dialog is given the response before the cart is cleared and the coupon is
        // reset to the default.
        showOrderComplete(placeOrderResponse, Integer.valueOf(cartType), activity, orderCompleteDialog);
        activity.clearCart(activity.getAppType());
        activity.setSelectedCoupon(defaultCoupon);


        logPurchaseAnalytics(placeOrderResponse);

        logFbPurchase(paymentParams, placeOrderResponse);

    }

    private OrderCompletDialog orderCompleteDialog;

    private HashMap<String, String> paymentParams;


    /**
     * Matching items are appended to the given list without clearing it, so a list that already
     * holds items will get duplicates. getMenuProductsResponse() must be non-null.
     */
    public static ArrayList<Item> collectCartItems(FreshActivity activity, ArrayList<Item> cartItems) {
        if (cartItems == null) {
            cartItems = new ArrayList<>();
        }
        if (activity.getMenuProductsResponse().getCategories() != null) {
            for (com.mimevo.retrofit.model.menus.Category category : activity.getMenuProductsResponse().getCategories()) {

                // When a category has subcategories, only their items are collected and the
                // category's own item list is ignored.
                if (category.getSubcategories() != null) {
                    for (Subcategory subcategory : category.getSubcategories()) {
                        for (Item item : subcategory.getItems()) {
                            // Only items with a total quantity above zero count as cart items.
                            if (item.getTotalQuantity() > 0) {
                                cartItems.add(item);
                            }
                        }
                    }
                } else{
                    if (category.getItems() != null) {
                        for (Item item : category.getItems()) {
                            if (item.getTotalQuantity() > 0) {
                                cartItems.add(item);
                            }
                        }
                    }
                }
            }
        }
        return cartItems;
    }


    @Override
    public void onSubscriptionRemoved() {
        subscriptionData = null;
        refreshCheckout(subscriptionData, false);
    }

    @Override
    public boolean canAddItem(int parentPosition, SubItem subItem) {
        return activity.canAddItem(parentPosition, subItem);
    }

    @Override
    public void onMenusItemChanged(int parentPosition, int storeId) {
        deliveryInstructionsEdit.clearFocus();
        cartChanged = true;
        refreshMinOrderState();
        // The promo is refreshed only when auto-apply returns false.
        if (!tryAutoApplyPromo()) refreshPromoIfApplied();
    }

    /**
     * Syncs item quantities and prices from the refreshed cart response into local adapter data,
     * dropping items that are no longer available.
     */
    private void syncCartItems(UserCheckoutResponse response) {
        if (response.getCartItems() != null) {
            boolean quantityChanged = false;
            // The loop index steps back after each removal so the element that slides into slot i
            // is still checked. For example, with [A, B, C] and B gone from the response, B is
            // removed at i = 1, i drops to 0, and the next pass checks C at index 1.
            for (int i = 0; i < subItems.size(); i++) {
                SubItem subItem = subItems.get(i);
                // The lookup finds the response entry equal to a probe built from this sub item's
                // id. Each match is removed from the response list below, so every response entry
                // pairs with at most one local item, and the response's list is used up by this
                // pass.
                int index = response.getCartItems()
                        .indexOf(response.new CartItem(subItem.getSubItemId()));
                if (index > -1) {
                    UserCheckoutResponse.CartItem cartItem = (UserCheckoutResponse.CartItem) response.getCartItems()
                            .remove(index);
                    // A negative stock or a non-positive quantity from the server drops the item
                    // locally, just as an item missing from the response does.
                    if (cartItem.getStock() < 0 || cartItem.getQuantity() <= 0) {
                        subItems.remove(i);
                        i--;
                        quantityChanged = true;
                    } else {
                        // This flag stays true once set, so a single differing price, quantity,
                        // name or unit is enough to save the items and flag the cart as changed at
                        // checkout.
                        quantityChanged = quantityChanged
                                || !subItem.getPrice().equals(cartItem.getPrice())
                                || !subItem.getQuantity().equals(cartItem.getQuantity())
                                || !subItem.getName().equalsIgnoreCase(cartItem.getName())
                                || !subItem.getUnit().equalsIgnoreCase(cartItem.getUnit());
                        subItem.setQuantity(cartItem.getQuantity());
                        subItem.setName(cartItem.getName());
                        subItem.setUnit(cartItem.getUnit());
                        subItem.setPrice(cartItem.getPrice());
                    }
                } else {
                    subItems.remove(i);
                    i--;
                    quantityChanged = true;
                }
            }
            // Items are saved and the adapter refreshed only when something actually differed. The
            // checkout views are updated either way.
            if (quantityChanged) {
                activity.saveSubItems(subItems);
                cartItemsAdapter.notifyDataSetChanged();
                activity.setCartChangedAtCheckout(true);
            }
        }
        updateCheckoutViews(response);
    }

    private boolean isPlacingOrderFlag = false;

    private boolean couponApplied = false;

    /**
     * Returns the base amount, optionally adding the subscription charge from the checkout response.
     */
    private double getPayableAmount(boolean includingCharges) {
        if (includingCharges) {
            double chargesValue = 0;
            if (!Data.userData.isSubscriptionActive()
                    && activity.getUserCheckoutResponse() != null
                    && activity.getUserCheckoutResponse().getSubscription() != null
                    && activity.getUserCheckoutResponse().getSubscription().getId() != null) {
                // intValue drops the fraction, so an amount of 49.99 adds 49. With a baseAmount of
                // 300 that gives 349. The charge is added only when the user has no active
                // subscription and the response offers one with an id.
                chargesValue = activity.getUserCheckoutResponse().getSubscription().getAmount().intValue();
            }
            return baseAmount + chargesValue;
        }
        return baseAmount;
    }


    private List<UserCheckoutResponse.VehiclesList> vehiclesList;

    private int selectedVehicleIndex = -1;
    private VehicleTypeAdapterMenus vehicleTypeAdapter;

    /**
     * If no entry has isDefault equal to 1, the loop leaves the index at 0.
     */
    public void setVehicleList(List<UserCheckoutResponse.VehiclesList> vehicleList) {
        this.vehiclesList = vehicleList;

        // Picks the default vehicle, falling back to the first one.
        for (int i = 0; i < vehicleList.size(); i++) {
            if (vehicleList.get(i).getIsDefault()!=null && vehicleList.get(i).getIsDefault() == 1) {
                selectedVehicleIndex = i;
                break;
            }
            selectedVehicleIndex = 0;
        }

        selectedVehicleIndex2 = vehiclesList.get(selectedVehicleIndex).getVehicleType();

        if (vehiclesList != null && !vehiclesList.isEmpty()) {
           if(vehicleTypeAdapter ==null) {
               vehicleTypeAdapter = new VehicleTypeAdapterMenus(activity,
                       vehiclesList, selectedVehicleIndex,
                       new VehicleTypeAdapterMenus.OnItemSelectedListener() {
                           @Override
                           public void onItemSelected(UserCheckoutResponse.VehiclesList vehicle, int position) {
                               selectedVehicleIndex = position;
                               // The vehicle type is kept alongside the position, and each new
                               // selection triggers a checkout refresh.
                               selectedVehicleIndex2 = vehiclesList.get(selectedVehicleIndex).getVehicleType();
                               refreshCheckout(subscriptionData, false);
                           }
                       });
           }

           // Set adapter only if first time or need to refresh
            if (couponApplied) {
                if (pendingRetryCount == 0) {
                    deliveryVehiclesLayout.setVisibility(View.VISIBLE);
                    vehiclesRecyclerView.setVisibility(View.VISIBLE);
                    vehiclesRecyclerView.setAdapter(vehicleTypeAdapter);
                    pendingRetryCount++;
                } else {
                    vehiclesRecyclerView.setVisibility(View.VISIBLE);
                    vehicleTypeAdapter.setList(vehiclesList); // Refresh new list
                }
            }

            // This block decides the final visibility. The layouts stay shown only when there is
            // more than one vehicle and the vehicle_list_menus resource flag is true.
            if (vehiclesList.size() > 1 && getResources().getBoolean(R.bool.vehicle_list_menus)) {
                deliveryVehiclesLayout.setVisibility(View.VISIBLE);
                vehiclesRecyclerView.setVisibility(View.VISIBLE);
                chooseVehicleView.setVisibility(View.VISIBLE);
            }else{
                deliveryVehiclesLayout.setVisibility(View.GONE);
                vehiclesRecyclerView.setVisibility(View.GONE);
                chooseVehicleView.setVisibility(View.GONE);
            }

        } else {
            chooseVehicleView.setVisibility(View.GONE);
            deliveryVehiclesLayout.setVisibility(View.GONE);
            vehiclesRecyclerView.setVisibility(View.GONE);
        }

        // This is posted so that it runs after the recycler has laid out the new data.
        vehiclesRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                vehiclesRecyclerView.i(selectedVehicleIndex);
            }
        });
    }

    private String fatafatTitle = "";
    private String couponCode2 = "";

    private int pendingRetryCount = 0;

    private void updateAddressLabel(String addrLabel) {
        if(isMenuOrDeliveryCart() && activity.getVendorOpened() != null){
            deliveryFromLayout.setVisibility(View.VISIBLE);
            restNameView.setText(activity.getVendorOpened().getName());
            // An empty label falls back to the vendor's own address.
            if (TextUtils.isEmpty(addrLabel)) {
                restAddressView.setText(activity.getVendorOpened().getAddress());
            } else {
                restAddressView.setText(addrLabel);
            }
        }else {
            deliveryFromLayout.setVisibility(View.GONE);
        }
    }

    /**
     * ACTION_COMPLETE re-handles the last checkout response and confirms the slider. ACTION_FAILED
     * shows the server message and resets the slider. Other flags do nothing.
     */
    public void handleApiResponse(JSONObject responseObject) {
        try {

            int flag = responseObject.getInt("flag");
            String message = JSONParser.getServerMessage(responseObject);

            if (flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                handleCheckoutResponse(activity.getLastCheckoutResponse());
                setSliderConfirmed();
            } else if (flag == ApiResponseFlags.ACTION_FAILED.getOrdinal()) {
                DialogPopup.alertPopup(activity, "", message);
                resetSlider();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure is shown as a lost connection.
            DialogPopup.alertPopup(activity, "", activity.getString(R.string.connection_lost_please_try_again));
        }
    }


    private void handlePaymentOption(final PaymentOption paymentModeOption) {
        try {

            FreshWalletBalanceLowDialog.Callback callback =
                    new FreshWalletBalanceLowDialog.Callback() {
                        @Override
                        public void onPositiveClick() {
                            openPaymentActivity(paymentModeOption);
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    };

            // The low-balance dialog appears only for a wallet whose enabled flag is 1. Every
            // other option, and a disabled wallet, goes straight to the payment screen.
            if((paymentModeOption == PaymentOption.PAYTM) && (Data.userData.getPaytmEnabled() == 1)) {

                // The shown value is ceil(balance - ceil(payable)). For example, a balance of
                // 120.4 and a payable of 150.2 give ceil(120.4 - 151) = -30.
                String balance = Utils.getMoneyDecimalFormat().format(Math.ceil(Data.userData.getPaytmBalance()-Math.ceil(getPayableAfterWallet())));
                new FreshWalletBalanceLowDialog(activity, callback).
                        show(R.string.dont_have_enough_paytm_balance, balance, fatafatTitle, couponCode2, R.drawable.ic_paytm_big);
            }
            else if((paymentModeOption == PaymentOption.MOBIKWIK) && (Data.userData.getMobikwikEnabled() == 1)) {

                String balance = Utils.getMoneyDecimalFormat().format(Math.ceil(Data.userData.getMobikwikBalance()-Math.ceil(getPayableAfterWallet())));
                new FreshWalletBalanceLowDialog(activity, callback).
                        show(R.string.dont_have_enough_mobikwik_balance, balance, fatafatTitle, couponCode2, R.drawable.ic_mobikwik_big);
            }
            else if((paymentModeOption == PaymentOption.FREECHARGE) && (Data.userData.getFreeChargeEnabled() == 1)) {
                String balance = Utils.getMoneyDecimalFormat().format(Math.ceil(Data.userData.getFreeChargeBalance()-Math.ceil(getPayableAfterWallet())));
                new FreshWalletBalanceLowDialog(activity, callback).
                        show(R.string.dont_have_enough_freecharge_balance, balance, fatafatTitle, couponCode2, R.drawable.ic_freecharge_big);
            }
            else {
                openPaymentActivity(paymentModeOption);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(int parentPosition, SubItem subItem) {
        activity.onCartItemClick();
    }

    @Override
    public void onMinusClicked(int position, SubItem subItem) {
        // The "modified" event is sent only the first time the cart changes in this fragment.
        if(!cartChanged)
            GAUtils.event(activity.getGaCategory(), "Checkout ", "Cart Item Modified ");
        deliveryInstructionsEdit.clearFocus();
        activity.setCartChangedAtCheckout(true);
        cartChanged = true;

        // An item whose quantity reached zero is removed from the list before the activity updates
        // the cart.
        if (0 == subItem.getQuantity()) {
            subItems.remove(position);
        }
        activity.updateCartItem(subItem);
        checkEmptyCart();
        refreshMinOrderState();
        // Type 2 carts with dynamic delivery charges need a full checkout refresh. Otherwise only
        // the promo path runs. An empty cart triggers neither.
        if (subItems.size() > 0 && cartType == 2
                && activity.getProductsResponse().getDeliveryInfo().getDynamicDeliveryCharges() == 1) {
            refreshCheckout(subscriptionData,false);
        } else if (subItems.size() > 0 && !tryAutoApplyPromo()) {
            refreshPromoIfApplied();
        }
        GAUtils.event(activity.getGaCategory(), "Checkout ", "Cart Item Decreased ");
    }

    private BroadcastReceiver checkoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The current payment option is stored before onResume runs again, so the resume logic
            // reads it.
            activity.setPaymentOption(getCurrentPaymentOption());
            onResume();
        }
    };
}
