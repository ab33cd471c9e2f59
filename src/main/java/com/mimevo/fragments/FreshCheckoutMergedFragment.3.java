package com.mimevo.fragments;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.mimevo.adapters.CheckoutChargesAdapter;
import com.mimevo.adapters.DeliverySlotsAdapter;
import com.mimevo.adapters.FreshCartItemsAdapter;
import com.mimevo.adapters.MenusCartItemsAdapter;
import com.mimevo.adapters.VehicleTypeAdapterMenus;
import com.mimevo.analytics.GAAction;
import com.mimevo.analytics.GAUtils;
import com.mimevo.datastructure.CheckoutSaveData;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.Category;
import com.mimevo.retrofit.model.Slot;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.Tax;
import com.mimevo.utils.Utils;
import com.squareup.otto.Bus;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.datastructure.SubscriptionData;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.home.adapters.PromoCouponsRecyclerAdapter;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponDialog;
import product.clicklabs.jugnoo.retrofit.model.HistoryResponse;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.LinearLayoutManagerForResizableRecyclerView;
import product.clicklabs.jugnoo.utils.NonScrollListView;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.widgets.MySpinner;

import production.green.rider.R;

/**
 * Checkout screen for both menus/delivery carts and other carts. It receives slot, cart item,
 * coupon and menus item callbacks, and registers itself with its FreshActivity.
 */
public class FreshCheckoutMergedFragment extends Fragment implements GAAction, DeliverySlotsAdapter.Callback
        , FreshCartItemsAdapter.Callback, PromoCouponDialog.Callback, MenusCartItemsAdapter.Callback {

    private FreshActivity activity;
    private View rootView;

    private LinearLayout llPromoEntry;
    private TextView titleText;
    public ArrayList<SubItem> subItems;
    private TextView cartItemsText, cartCountText, labelOrMinOrderView;

    private ImageView cartArrowIcon, checkoutIcon, cartSeparator;
    private LinearLayout bottomLayout;

    private NonScrollListView cartListView;

    private double cartTotal = 0;
    private FreshCartItemsAdapter cartItemsAdapter;
    private List<UserCheckoutResponse.VehiclesList> vehiclesList;
    private VehicleTypeAdapterMenus vehicleTypeAdapter;

    private LinearLayout deliveryFromLayout;
    private RelativeLayout deliveryFromContainer, deliveryAddressLayout, cartTopLayout;
    private TextView restNameView, restAddressView, deliveryInstructionsView;
    private EditText deliveryInstructionsEdit;
    private ArrayList<Slot> deliverySlots = new ArrayList<>();
    private TextView deliveryNoteText;
    private TextView chooseVehicleView, addAddressText;

    private MySpinner spinner;

    private LinearLayout addressContainer;
    private LinearLayout deliveryVehiclesLayout;

    private RelativeLayout paytmLayout, cashbackLayout, addPayStackCardLayout, mobikwikLayout, freeChargeLayout, otherModesLayout,
            chargesLayout, cashLayout, jugnooPayLayout, iciciUpiLayout;

    private EditText etPromoInput;

    private TextView paytmBalanceText, cashAmountText, extraAmountText, chargesText, deliveryText,
            otherModesView, tvSubTotalValue, iciciHintText, iciciHintText2;
    private ImageView addStripeCardIcon,
            addPaytmIcon, addMobikwikIcon, addFreeChargeIcon, addJugnooPayIcon, deleteIcon, ivCardPlaceholder, payStackIcon, ivSlotIcon,
            paytmRadio, cashRadio, stripeRadio, payStackRadio, iciciRadio,
            mobikwikRadio, freeChargeRadio, jugnooPayRadio;

    private RecyclerView cartRecycler, deliverySlotsRecycler, itemsRecyclerView, couponsRecyclerView;
    private DeliverySlotsAdapter deliverySlotsAdapter;
    private ImageView addressIcon, arrowImage;
    private TextView addressText, subtotalText;
    private LinearLayout cartSummaryLayout;
    private RelativeLayout rootLayout;

    private Tax taxInfo, totalTax;
    private ArrayList<Tax> taxes, chargeTaxes;
    private CheckoutChargesAdapter chargesAdapter;
    private NonScrollListView chargesListView;

    private String couponCode2 = "";

    HashMap<String, Object> analyticsParams = new HashMap<>();

    private RecyclerView vehiclesRecyclerView;
    private int selectedVehicleIndex2;

    private CardView cashbackCard, becomeStarCard;
    private TextView becomeStarView, cashbackText, noCouponsText;
    private Button addStarButton;
    private RelativeLayout.LayoutParams sliderLayoutParams;
    private DisplayMetrics displayMetrics;
    private SubscriptionData.Subscription subscription = null;
    private String subscriptionJson;
    private ArrayList<Item> cartItems = new ArrayList<>();

    private boolean isPlacingOrder = false;
    private ApiFetchWalletBalance walletBalanceApi = null;
    private LinearLayout couponsContainer;
    private int pendingRetryCount = 0;

    // Promo coupons
    private ArrayList<PromoCoupon> promoCoupons = new ArrayList<>();   // available coupons
    private PromoCouponsRecyclerAdapter promoCouponsAdapter;
    /**
     * Starts at -1 and is reset to -1 for every menus/delivery cart.
     */
    private int selectedVehicleIndex = -1;

    /**
     * The placeholder coupon has id -1 and an empty label until onCreateView gives it localized
     * text.
     */
    private PromoCoupon defaultCoupon = new CouponInfo(-1, "");
    private boolean cartChanged = false;
    private boolean isNavigatingAway = false;

    private View minOrderShadowView;

    private String fatafatTitle = "";

    private Bus ottoBus;
    private int cartType;
    private CheckoutSaveData checkoutSaveData;
    private TextView minOrderLabelView;
    private TextView minOrderLabel;
    private double orderAmount = 0.0;
    private boolean couponApplied = false;
    // raw x of the touch that started the pay slider
    private float tipAmount;
    private int checkoutIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fresh_checkout_merged, container, false);
        // The field initializer cannot read string resources because no context exists yet. The
        // placeholder coupon (id -1) is rebuilt here with its localized label.
        defaultCoupon = new CouponInfo(-1, getString(R.string.dont_apply_coupon_on_this_ride));
        cartChanged = false;
        activity = (FreshActivity) getActivity();
        // Registers this instance with the activity and clears the activity's refresh-cart flag
        // before any views are bound.
        activity.setCheckoutMergedFragment(this);
        activity.setRefreshCart(false);
        // The cart type comes from preferences and falls back to Data.appType when nothing is
        // stored.
        cartType = Prefs.with(activity).getInt("sp_apptype", Data.appType);
        GAUtils.trackScreenView(activity.getGaCategory() + "Checkout ");
        GAUtils.trackScreenView(activity.getGaCategory() + "Checkout V2 ");
        labelOrMinOrderView = (TextView) rootView.findViewById(R.id.labelOrMinOrder);
        // Makes the text bold while keeping the view's current typeface family.
        labelOrMinOrderView.setTypeface(labelOrMinOrderView.getTypeface(), Typeface.BOLD);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.linearLayoutRoot);

        minOrderLabelView = (TextView) rootView.findViewById(R.id.tv_min_order_label);
        llMinOrderBox = (LinearLayout) rootView.findViewById(R.id.layout_min_order);

        minOrderLabel = (TextView) rootView.findViewById(R.id.tv_order_via_fatafaat);
        minOrderLabel.setTypeface(minOrderLabel.getTypeface(), Typeface.BOLD);
        minOrderLabel.setText(getString(R.string.action_order_via_fatafat, getString(R.string.fatafat_text)));
        minOrderLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GAUtils.event("FATAFAT 3.0 ", "Min Order ", "Order Via Fatafat ");
                    // Values are read from the fields at tap time, so the current cart, amount,
                    // title and coupon are sent.
                    sendOrderViaChat(activity, cartItems, subItems, activity, orderAmount, fatafatTitle, couponCode2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Layout scaling is wrapped so that a failure is only logged and the view is still
        // returned.
        try {
            if (rootLayout != null) {
                new ASSL(activity, rootLayout, 1134, 720, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // isPlacingOrder and isNavigatingAway start false on every view creation; a pending
        // reorder later sets isPlacingOrder to true.
        isPlacingOrder = false;
        this.ottoBus = activity.getBus();
        isNavigatingAway = false;
        checkoutSaveData = new CheckoutSaveData();

        // Fragment fields outlive the view, so a menus/delivery cart resets its vehicle, coupon
        // and retry state each time the view is created. The coupon from home is checked before
        // the cart items are collected, and cartItems is replaced by the list that
        // collectCartItems returns.
        if (isMenuOrDeliveryCart()) {
            try {
                if (cartItems == null) {
                    cartItems = new ArrayList<>();
                }
                cartItems.clear();
                vehicleTypeAdapter = null;
                selectedVehicleIndex2 = 2217;
                selectedVehicleIndex = -1;
                vehiclesList = null;
                couponApplied = false;
                pendingRetryCount = 0;
                checkCouponFromHome();
                cartItems = collectCartItems(activity, cartItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Other carts take their items from the activity instead of building the menus list.
            subItems = activity.getSubItemsInCart();
            try {
                if (cartType == 2 && activity.getProductsResponse() != null && activity.getProductsResponse().getCategories() != null) {
                    ((Category) activity.getProductsResponse().getCategories().get(0)).getCategoryId().intValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // A pending reorder selects its delivery address only if that address equals one of
            // the saved places. addressFromReorder and isPlacingOrder are set whether or not a
            // match is found. Any exception here, including a null delivery address, is logged and
            // skipped.
            if (Data.getReorderDatum() != null) {
                List<SearchResult> searchResults = new HomeUtil().getSavedPlaces(activity);
                for (SearchResult searchResult : searchResults) {
                    if (Data.getReorderDatum().getDeliveryAddress().equals(searchResult.getAddress())) {
                        activity.setSelectedAddress(Data.getReorderDatum().getDeliveryAddress());
                        activity.setSelectedAddressType(Data.getReorderDatum().getDeliveryAddressType());
                        break;
                    }
                }
                activity.setAddressFromReorder(true);
                isPlacingOrder = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The reorder datum is cleared after this single use, so reopening checkout does not apply
        // it again.
        Data.setReorderDatum((HistoryResponse.Datum) null);
        // Records the location this cart was built for as a new LatLng copied from the current
        // selection.
        activity.setLastCartLatLng(new LatLng(activity.getSelectedLatLng().latitude, activity.getSelectedLatLng().longitude));
        ((TextView) rootView.findViewById(R.id.textViewDeliverySlot)).setTypeface(Fonts.mediumFont(activity));
        ((TextView) rootView.findViewById(R.id.textViewDeliveryAddress)).setTypeface(Fonts.mediumFont(activity));
        ((TextView) rootView.findViewById(R.id.textViewPaymentVia)).setTypeface(Fonts.mediumFont(activity));
        ((TextView) rootView.findViewById(R.id.textViewOffers)).setTypeface(Fonts.mediumFont(activity));


        cartTopLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutCartTop);
        cartItemsText = (TextView) rootView.findViewById(R.id.textViewCartItems);
        cartItemsText.setTypeface(Fonts.mediumFont(activity));
        cartCountText = (TextView) rootView.findViewById(R.id.textViewCartTotalUndiscount);
        cartCountText.setTypeface(Fonts.mediumFont(activity));

        cartArrowIcon = (ImageView) rootView.findViewById(R.id.imageViewCartArrow);
        checkoutIcon = (ImageView) rootView.findViewById(R.id.imageViewDeleteCart);
        cartSeparator = (ImageView) rootView.findViewById(R.id.imageViewCartSep);
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutCartExpansion);

        becomeStarView = (TextView) rootView.findViewById(R.id.tvBecomeStar);
        becomeStarView.setTypeface(Fonts.mediumFont(activity));
        becomeStarView.setText(getString(R.string.become_a_jugnoo_star, getString(com.razorpay.R.string.app_name)));

        titleText = (TextView) rootView.findViewById(R.id.tvStarOffer);
        titleText.setTypeface(Fonts.mediumFont(activity));

        cartListView = (NonScrollListView) rootView.findViewById(R.id.listViewCart);
        deliverySlotsRecycler = (RecyclerView) rootView.findViewById(R.id.rvStripeCards);
        deliverySlotsRecycler.setLayoutManager(new LinearLayoutManager(activity));
        deliverySlotsRecycler.setHasFixedSize(false);


        itemsRecyclerView = (RecyclerView) rootView.findViewById(R.id.rvPayStackCards);
        itemsRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        itemsRecyclerView.setHasFixedSize(false);

        chargesListView = (NonScrollListView) rootView.findViewById(R.id.listViewCharges);


        taxes = new ArrayList<>();
        chargeTaxes = new ArrayList<>();
        // The charges list starts with two rows, subtotal and then an upper-cased total, both
        // seeded with the cart subtotal.
        taxInfo = new Tax(activity.getString(R.string.sub_total), activity.getCartSubTotal());
        totalTax = new Tax(activity.getString(R.string.total).toUpperCase(), activity.getCartSubTotal());
        taxes.add(taxInfo);
        taxes.add(totalTax);


        addressContainer = (LinearLayout) rootView.findViewById(R.id.linearLayoutDeliverySlot);

        cartRecycler = (RecyclerView) rootView.findViewById(R.id.recyclerViewDeliverySlots);

        // Delivery slots scroll horizontally.
        cartRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        cartRecycler.setItemAnimator(new DefaultItemAnimator());
        cartRecycler.setHasFixedSize(false);

        deliverySlotsAdapter = new DeliverySlotsAdapter(activity, deliverySlots, this);
        cartRecycler.setAdapter(deliverySlotsAdapter);

        deliveryNoteText = (TextView) rootView.findViewById(R.id.textViewNoDeliverySlot);
        deliveryNoteText.setTypeface(Fonts.mediumFont(activity));
        deliveryNoteText.setVisibility(View.GONE);

        // Menus/delivery carts hide the slot section; the slot requirement in the place-order
        // listener applies only to the other cart types.
        if (isMenuOrDeliveryCart()) {
            addressContainer.setVisibility(View.GONE);
        }

        deliveryInstructionsView = (TextView) rootView.findViewById(R.id.textViewDeliveryInstructions);
        deliveryInstructionsView.setTypeface(Fonts.mediumFont(activity));
        deliveryInstructionsEdit = (EditText) rootView.findViewById(R.id.editTextDeliveryInstructions);
        deliveryInstructionsEdit.setTypeface(Fonts.regularFont(activity));

        // Label and hint text depend on the cart type.
        if (isMenuOrDeliveryCart()) {
            deliveryInstructionsView.setText(R.string.delivery_instructions_for_menus);
            deliveryInstructionsEdit.setHint(R.string.add_special_notes_for_menus);
        } else {
            deliveryInstructionsView.setText(R.string.delivery_instructions);
            deliveryInstructionsEdit.setHint(R.string.add_special_notes);
        }

        deliveryAddressLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutDeliveryAddress);
        addressIcon = (ImageView) rootView.findViewById(R.id.imageViewAddressType);
        arrowImage = (ImageView) rootView.findViewById(R.id.imageViewDeliveryAddressForward);
        subtotalText = (TextView) rootView.findViewById(R.id.textViewAddressName);
        subtotalText.setTypeface(Fonts.mediumFont(activity));
        addressText = (TextView) rootView.findViewById(R.id.textViewAddressValue);
        addressText.setTypeface(Fonts.regularFont(activity));
        addAddressText = (TextView) rootView.findViewById(R.id.tv_no_address_alert);

        deliveryFromLayout = (LinearLayout) rootView.findViewById(R.id.llDeliveryFrom);
        deliveryFromContainer = (RelativeLayout) rootView.findViewById(R.id.rlDeliveryFrom);
        restNameView = (TextView) rootView.findViewById(R.id.tvRestName);
        restAddressView = (TextView) rootView.findViewById(R.id.tvRestAddress);

        minOrderShadowView = rootView.findViewById(R.id.shadow_top_min_order);

        cartSummaryLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutWalletContainer);
        cartSummaryLayout.setVisibility(View.GONE);

        paytmLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutPaytm);

        cashbackLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutStripeCard);
        addPayStackCardLayout = (RelativeLayout) rootView.findViewById(R.id.relativeAddPayStackCard);
        iciciUpiLayout = (RelativeLayout) rootView.findViewById(R.id.rlIciciUpi);
        mobikwikLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutMobikwik);
        freeChargeLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutFreeCharge);
        jugnooPayLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutJugnooPay);
        cashLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutCash);
        etPromoInput = (EditText) rootView.findViewById(R.id.edtIciciVpa);
        iciciHintText = (TextView) rootView.findViewById(R.id.tv_label_below_edt_icici);

        paytmRadio = (ImageView) rootView.findViewById(R.id.imageViewPaytmRadio);
        payStackRadio = (ImageView) rootView.findViewById(R.id.imageViewPayStackRadio);
        stripeRadio = (ImageView) rootView.findViewById(R.id.imageViewStripeRadio);
        addStripeCardIcon = (ImageView) rootView.findViewById(R.id.imageViewAddStripeCard);
        ImageView addPayStackCardIcon = (ImageView) rootView.findViewById(R.id.imageViewAddPayStackCard);
        addPaytmIcon = (ImageView) rootView.findViewById(R.id.imageViewAddPaytm);
        mobikwikRadio = (ImageView) rootView.findViewById(R.id.imageViewRadioMobikwik);
        iciciRadio = (ImageView) rootView.findViewById(R.id.ivRadioIciciUpi);
        addMobikwikIcon = (ImageView) rootView.findViewById(R.id.imageViewAddMobikwik);
        freeChargeRadio = (ImageView) rootView.findViewById(R.id.imageViewRadioFreeCharge);
        addFreeChargeIcon = (ImageView) rootView.findViewById(R.id.imageViewAddFreeCharge);
        jugnooPayRadio = (ImageView) rootView.findViewById(R.id.imageViewRadioJugnooPay);
        addJugnooPayIcon = (ImageView) rootView.findViewById(R.id.imageViewAddJugnooPay);
        cashRadio = (ImageView) rootView.findViewById(R.id.imageViewCashRadio);


        paytmBalanceText = (TextView) rootView.findViewById(R.id.textViewPaytmValue);
        chargesText = (TextView) rootView.findViewById(R.id.tvStripeCardNumber);
        deliveryText = (TextView) rootView.findViewById(R.id.tvPayStackCardNumber);
        deleteIcon = (ImageView) rootView.findViewById(R.id.ivStripeCardIcon);
        payStackIcon = (ImageView) rootView.findViewById(R.id.ivPayStackIcon);
        paytmBalanceText.setTypeface(Fonts.mediumFont(activity));
        chargesText.setTypeface(Fonts.mediumFont(activity));
        deliveryText.setTypeface(Fonts.mediumFont(activity));
        cashAmountText = (TextView) rootView.findViewById(R.id.textViewMobikwikValue);
        cashAmountText.setTypeface(Fonts.mediumFont(activity));
        extraAmountText = (TextView) rootView.findViewById(R.id.textViewFreeChargeValue);
        extraAmountText.setTypeface(Fonts.mediumFont(activity));
        ((TextView) rootView.findViewById(R.id.textViewCash)).setTypeface(Fonts.mediumFont(activity));
        ((TextView) rootView.findViewById(R.id.textViewJugnooPay)).setTypeface(Fonts.mediumFont(activity));

        otherModesLayout = (RelativeLayout) rootView.findViewById(R.id.rlOtherModesToPay);
        ivCardPlaceholder = (ImageView) rootView.findViewById(R.id.ivOtherModesToPay);
        otherModesView = (TextView) rootView.findViewById(R.id.tvOtherModesToPay);


        chargesLayout = (RelativeLayout) rootView.findViewById(R.id.rlUPI);
        ivSlotIcon = (ImageView) rootView.findViewById(R.id.ivUPI);
        tvSubTotalValue = (TextView) rootView.findViewById(R.id.tvUPI);

        // Promo coupons
        noCouponsText = (TextView) rootView.findViewById(R.id.tvNoAvailableOffers);
        noCouponsText.setTypeface(Fonts.mediumFont(activity));
        androidx.cardview.widget.CardView couponsView = (androidx.cardview.widget.CardView) rootView.findViewById(R.id.cvOffersAvailable);
        couponsContainer = (LinearLayout) rootView.findViewById(R.id.linearLayoutOffers);
        couponsRecyclerView = (RecyclerView) rootView.findViewById(R.id.listViewOffers);
        // Nested scrolling is off so the coupon list scrolls with the enclosing ScrollView instead
        // of on its own.
        couponsRecyclerView.setNestedScrollingEnabled(false);
        couponsRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        promoCouponsAdapter = new PromoCouponsRecyclerAdapter(activity, R.layout.list_item_fresh_promo_coupon,
                promoCoupons, this, couponsRecyclerView);
        couponsRecyclerView.setAdapter(promoCouponsAdapter);

        final ScrollView scrollView = (ScrollView) rootView.findViewById(com.razorpay.R.id.scrollView);
        llPromoEntry = (LinearLayout) rootView.findViewById(R.id.linearLayoutMain);
        TextView promoHintText = (TextView) rootView.findViewById(R.id.textViewScroll);
        cashbackCard = (androidx.cardview.widget.CardView) rootView.findViewById(R.id.cvStarSavings);
        cashbackCard.setVisibility(View.GONE);
        ((TextView) rootView.findViewById(R.id.tvStarSavings)).setTypeface(Fonts.mediumFont(activity));
        cashbackText = (TextView) rootView.findViewById(R.id.tvStarSavingsValue);
        cashbackText.setTypeface(Fonts.mediumFont(activity));
        becomeStarCard = (androidx.cardview.widget.CardView) rootView.findViewById(R.id.cvBecomeStar);
        becomeStarCard.setVisibility(View.GONE);
        spinner = (MySpinner) rootView.findViewById(R.id.simpleSpinner);
        addStarButton = (Button) rootView.findViewById(R.id.btnAddStar);
        deliveryVehiclesLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutDeliveryVehicles);
        chooseVehicleView = (TextView) rootView.findViewById(R.id.textViewChooseVehicle);
        androidx.cardview.widget.CardView cvVehicles = (androidx.cardview.widget.CardView) rootView.findViewById(R.id.cvVehicles);
        vehiclesRecyclerView = (RecyclerView) rootView.findViewById(R.id.rvVehicles);
        vehiclesRecyclerView.setVisibility(View.GONE);
        vehiclesRecyclerView.setLayoutManager(new LinearLayoutManagerForResizableRecyclerView(activity, RecyclerView.HORIZONTAL, false));
        vehiclesRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // A failure to set the slider hint is ignored on purpose.
        try {
            activity.sliderText.setText(getString(R.string.swipe_to_confirm));
        } catch (Exception e) {

        }

        // Screen metrics and the slider thumb's layout params are captured once; the touch handler
        // edits these params in place.
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        sliderLayoutParams =
                (RelativeLayout.LayoutParams) activity.tvSlide.getLayoutParams();

        iciciHintText2 = (TextView) rootView.findViewById(R.id.tvUPICashback);
        iciciHintText2.setTypeface(iciciHintText2.getTypeface(), Typeface.ITALIC);

        addStarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The parsed subscription is kept in the field, so later refreshCheckout calls,
                // such as the connection-lost retry, reuse it.
                subscription = new Gson().fromJson(subscriptionJson, SubscriptionData.Subscription.class);
                refreshCheckout(subscription, false);
                GAUtils.event(activity.getGaCategory(), "Checkout Subscription Added ", subscription.getPlanName());
            }
        });

        // Setting a click listener makes the container clickable, so taps on it are consumed here
        // instead of reaching views underneath.
        activity.rlSliderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        deliveryFromContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof FreshActivity) {
                    if (isMenuOrDeliveryCart())
                        GAUtils.event(activity.getGaCategory(), "Checkout ", "Delivery From Clicked ");
                }
                // Restaurants are flagged for reload only when neither menu products nor store
                // data is loaded; the back navigation below runs in every case.
                if (activity.getMenuProductsResponse() == null && activity.getDeliveryStoreData() == null) {
                    activity.refreshRestaurants = true;
                }

                activity.performBackPressed(false);
            }
        });

        // The minimum height is scaled with ASSL.yScale().
        deliveryFromContainer.setMinimumHeight((int) (116f * ASSL.yScale()));
        cashLayout.setOnClickListener(paymentClickListener);
        paytmLayout.setOnClickListener(paymentClickListener);
        cashbackLayout.setOnClickListener(paymentClickListener);
        addPayStackCardLayout.setOnClickListener(paymentClickListener);
        mobikwikLayout.setOnClickListener(paymentClickListener);
        freeChargeLayout.setOnClickListener(paymentClickListener);
        jugnooPayLayout.setOnClickListener(paymentClickListener);
        chargesLayout.setOnClickListener(paymentClickListener);
        otherModesLayout.setOnClickListener(paymentClickListener);
        iciciUpiLayout.setOnClickListener(paymentClickListener);
        // Each new checkout view starts with the placeholder coupon selected in the activity.
        activity.setSelectedPromoCoupon(defaultCoupon);
        deliveryAddressLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.getDeliveryAddressesHelper().openAddressSelection(activity, activity.getSearchResult(), false);
            }
        });

        activity.buttonPlaceOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in a fixed order: minimum order (menus/delivery carts only), then
                // the connection-lost retry, then the delivery slot (other carts only), then the
                // address and payment option. Every rejected path calls resetSlider() so a swipe
                // returns to the start. This check needs getVendorOpened() to be non-null for
                // menus/delivery carts.
                if (isMenuOrDeliveryCart() && getPayableAmount(false) < activity.getVendorOpened().getMinimumOrderAmount()) {
                    Utils.showToast((Context) activity, getResources().getString(R.string.minimum_order_amount_is_format,
                            Utils.getMoneyDecimalFormat().format(activity.getVendorOpened().getMinimumOrderAmount())));
                    resetSlider();
                } else if (activity.buttonPlaceOrder.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.connection_lost_try_again))) {
                    refreshCheckout(subscription, false);
                } else if (!isMenuOrDeliveryCart() && activity.getSlotSelected() == null) {
                    product.clicklabs.jugnoo.utils.Utils.showToast(activity, activity.getResources().getString(R.string.please_select_a_delivery_slot));
                    resetSlider();
                } else if (!isAddressMissing() && !TextUtils.isEmpty(activity.getSelectedAddress())) {
                    // Special instructions are read from the edit box (trimmed) before
                    // validateAndPlaceOrder(), and state is cleared only after it returns. A
                    // failed payment-option check places nothing and resets the slider.
                    if (MyApplication.getInstance().getWalletCore().checkPaymentOption(activity, activity.getPaymentOption().getOrdinal(), activity.getCheckoutAmount())) {
                        activity.setSpecialInstructions(deliveryInstructionsEdit.getText().toString().trim());
                        validateAndPlaceOrder();
                        clearState();
                    } else {
                        resetSlider();
                    }
                } else {
                    product.clicklabs.jugnoo.utils.Utils.showToast(activity, activity.getResources().getString(R.string.please_select_a_delivery_address));
                    resetSlider();
                }
            }
        });

        checkoutIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.deleteCart();
            }
        });

        cartTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the cart item list. The delete icon stays hidden in both states; the
                // arrow is rotated 180 when the list is collapsed and 0 when it is expanded.
                if (cartListView.getVisibility() == View.VISIBLE) {
                    cartSeparator.setVisibility(View.GONE);
                    cartListView.setVisibility(View.GONE);
                    checkoutIcon.setVisibility(View.GONE);
                    cartArrowIcon.setRotation(180);
                } else {
                    cartSeparator.setVisibility(View.VISIBLE);
                    cartListView.setVisibility(View.VISIBLE);
                    checkoutIcon.setVisibility(View.GONE);
                    cartArrowIcon.setRotation(0);
                }
            }
        });


        deliveryInstructionsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every edit is written to the activity at once, so the instructions are kept even
                // if the order is never placed.
                activity.setSpecialInstructions(s + "");
            }
        });


        // The saved note is pushed to the activity directly rather than through the edit box, so
        // the text watcher above does not fire for it.
        checkoutSaveData = activity.getCheckoutSaveData();
        activity.setSpecialInstructions(checkoutSaveData.getSpecialNote());
        bottomLayout.setVisibility(View.VISIBLE);
        checkoutIcon.setVisibility(View.GONE);
        activity.setCheckoutVisible(true);

        activity.tvSlide.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motion) {
                switch (motion.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tipAmount = motion.getRawX();
                        GAUtils.event(activity.getGaCategory(), "Checkout ", "Pay Slider Started ");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The thumb follows the finger only while its offset from the track start
                        // lies between half the thumb width and the track width minus half the
                        // thumb width, so it never leaves the track. For example, with a 600 px
                        // track and a 100 px thumb it moves only for offsets from 50 to 550;
                        // outside that range, move events are ignored.
                        if (motion.getRawX() - getSliderMarginStart() > activity.tvSlide.getWidth() / 2 && motion.getRawX() - getSliderMarginStart() < activity.relativeLayoutSlider.getWidth() - activity.tvSlide.getWidth() / 2) {
                            sliderLayoutParams.leftMargin = (int) centerOffset(motion.getRawX() - getSliderMarginStart());
                            sliderLayoutParams.setMarginStart((int) centerOffset(motion.getRawX() - getSliderMarginStart()));
                            activity.relativeLayoutSlider.updateViewLayout(activity.tvSlide, sliderLayoutParams);
                            activity.sliderText.setVisibility(View.VISIBLE);
                            // Fade fraction is the finger offset divided by the free travel (track
                            // width minus thumb width). With 600 and 100, an offset of 300 gives
                            // 300 / 500 = 0.6; above that the hint text is hidden, at or below it
                            // the hint is shown.
                            float alphaPer = (motion.getRawX() - getSliderMarginStart()) / (activity.relativeLayoutSlider.getWidth() - activity.tvSlide.getWidth());
                            activity.viewAlpha.setAlpha(alphaPer);
                            if (alphaPer > 0.6f)
                                activity.sliderText.setVisibility(View.GONE);
                            else
                                activity.sliderText.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Release threshold is 0.6 × (track width − half thumb width). With 600
                        // and 100 that is 0.6 × 550 = 330, so a release below offset 330 springs
                        // back and anything at or beyond it completes the swipe.
                        if (motion.getRawX() - getSliderMarginStart() < 0.6f * (activity.relativeLayoutSlider.getWidth() - activity.tvSlide.getWidth() / 2)) {
                            resetSlider();
                        } else {
                            // The thumb is animated to the far end and marked confirmed before the
                            // click fires, so the slider shows the completed state while the order
                            // is being validated.
                            animateSlider(sliderLayoutParams.getMarginStart(), (float) (activity.relativeLayoutSlider.getWidth() - activity.tvSlide.getWidth()));
                            setSliderConfirmed();
                            // A completed swipe goes through the same click listener as the
                            // place-order button, so all its checks apply. performClick runs the
                            // listener even while the button itself is GONE.
                            activity.buttonPlaceOrder.performClick();
                            GAUtils.event(activity.getGaCategory(), "Checkout ", "Pay Slider Ended ");

                        }

                        break;
                }
                // Returning true consumes the gesture from ACTION_DOWN onward; without it, the
                // move and up events would not be delivered to this listener.
                return true;
            }
        });


        try {
            // The slider is shown only when the flag equals 1; any other value shows the plain
            // button. If reading the flag throws, neither view's visibility is changed.
            if (Data.userData.getSlideCheckoutPayEnabled() == 1) {
                activity.rlSliderContainer.setVisibility(View.VISIBLE);
                activity.buttonPlaceOrder.setVisibility(View.GONE);
            } else {
                activity.buttonPlaceOrder.setVisibility(View.VISIBLE);
                activity.rlSliderContainer.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Puts the thumb back at its starting position for every new view.
        resetSlider();

        // The minimum-order label starts hidden.
        setMinOrderLabelVisible(false);
        return rootView;
    }

    private LinearLayout llMinOrderBox;

}
