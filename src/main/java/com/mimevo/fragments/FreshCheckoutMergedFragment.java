package com.mimevo.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.gson.Gson;
import com.mimevo.adapters.BecomeStarAdapter;
import com.mimevo.adapters.CheckoutChargesAdapter;
import com.mimevo.adapters.DeliverySlotsAdapter;
import com.mimevo.adapters.FreshCartItemsAdapter;
import com.mimevo.adapters.MenusCartItemsAdapter;
import com.mimevo.adapters.VehicleTypeAdapterMenus;
import com.mimevo.analytics.GAAction;
import com.mimevo.analytics.GAUtils;
import com.mimevo.commoncalls.ApiCancelOrder;
import com.mimevo.datastructure.CheckoutSaveData;
import com.mimevo.dialogs.CheckoutPriceMismatchDialog;
import com.mimevo.dialogs.CheckoutRequestPaymentDialog;
import com.mimevo.enums.IciciPaymentOrderStatus;
import com.mimevo.home.CallbackPaymentOptionSelector;
import com.mimevo.home.FreshActivity;
import com.mimevo.home.OrderCompletDialog;
import com.mimevo.retrofit.model.Slot;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.common.IciciPaymentRequestStatus;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.Tax;
import com.mimevo.utils.Utils;
import com.squareup.otto.Bus;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.adapters.StripeCardAdapter;
import product.clicklabs.jugnoo.apis.ApiFetchWalletBalance;
import product.clicklabs.jugnoo.datastructure.CouponInfo;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SubscriptionData;
import product.clicklabs.jugnoo.home.adapters.PromoCouponsRecyclerAdapter;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponDialog;
import product.clicklabs.jugnoo.utils.NonScrollListView;
import product.clicklabs.jugnoo.widgets.MySpinner;

import production.green.rider.R;

import retrofit.Callback;

/**
 * Checkout screen that merges the cart, delivery slots, vehicle type, promo coupons, subscription
 * upsell and payment options. It acts as the callback for the slot, cart and promo adapters and
 * dialogs.
 */
public class FreshCheckoutMergedFragment extends Fragment implements GAAction, DeliverySlotsAdapter.Callback, FreshCartItemsAdapter.Callback, PromoCouponDialog.Callback, MenusCartItemsAdapter.Callback {

    /**
     * Broadcast action matched by iciciPaymentStatusReceiver.
     */
    private final static IntentFilter iciciPaymentStatusFilter = new IntentFilter("INTENT_ICICI_PAYMENT_STATUS_UPDATE");
    private DeliverySlotsAdapter deliverySlotsAdapter;
    private RecyclerView rvVehicles;
    private RelativeLayout relativeLayoutDeliveryAddress;
    private View rootView;
    private ImageView imageViewAddressType;
    private FreshActivity activity;
    private VehicleTypeAdapterMenus vehicleTypeAdapter;
    private ImageView imageViewDeliveryArrow;
    private List<UserCheckoutResponse.VehiclesList> vehiclesList;
    private TextView textViewPaytmBalance;
    private int selectedVehicleId;
    private TextView textViewMobikwikBalance;
    private Bus ottoBus;
    private TextView textViewFreeChargeBalance;
    private RelativeLayout relativeLayoutPaytm;
    private RelativeLayout relativeLayoutMobikwik;
    private MySpinner spinner;
    private RelativeLayout relativeLayoutFreeCharge;
    private OrderCompletDialog orderCompleteDialog;
    double finalPayableAmount;
    private RelativeLayout relativeLayoutJugnooPay;
    private RelativeLayout relativeLayoutSliderHolder;
    private RelativeLayout relativeLayoutCash;
    private ImageView imageViewEditAddress;
    private RelativeLayout relativeLayoutStripeCard;
    private TextView textViewAddAddress;
    private RelativeLayout relativeLayoutPayStackCard;
    private TextView minOrderLabelView;
    private LinearLayout linearLayoutPaymentModes;
    private LinearLayout llMinOrderBox;
    private ImageView imageViewRadioJugnooPay;
    private TextView textViewPlaceOrderAmount;
    private ImageView imageViewRadioPaytm;
    private TextView textViewPlaceOrderText;
    private ImageView imageViewRadioMobikwik;
    private StripeCardAdapter stripeCardAdapter;
    private boolean isIciciPaymentPending;
    private ImageView imageViewRadioFreeCharge;
    private StripeCardAdapter payStackCardAdapter;
    private int iciciOrderId;
    private ImageView imageViewRadioCash;
    private ImageView imageViewRadioStripeCard;
    private HashMap<String, String> paymentParams;
    private ImageView imageViewRadioPayStackCard;
    private CheckoutSaveData checkoutSaveData;
    private CheckoutRequestPaymentDialog checkoutPaymentDialog;
    private ImageView imageViewRadioIciciUpi;
    private int selectedSlotPosition;
    private ApiCancelOrder apiCancelOrder;
    private ImageView imageViewRadioUpi;
    private boolean isCancelOrderShown;
    private ImageView imageViewRadioOtherModes;
    private BecomeStarAdapter becomeStarAdapter;
    private IciciPaymentOrderStatus iciciOrderStatus;
    private ImageView imageViewPaytmIcon;
    private Button buttonPlaceOrder;
    private ImageView imageViewMobikwikIcon;
    private String subscriptionJson;
    private ImageView imageViewFreeChargeIcon;
    private float sliderWidth;
    private Callback<IciciPaymentRequestStatus> iciciStatusCallback;
    private ImageView imageViewJugnooPayIcon;
    private DisplayMetrics displayMetrics;
    private TextView textViewJugnooPayBalance;
    private RelativeLayout.LayoutParams sliderLayoutParams;
    private TextView textViewCashMessage;
    private CheckoutPriceMismatchDialog priceMismatchDialog;
    private TextView textViewStripeCardNumber;
    public ArrayList<SubItem> subItems;
    private TextView textViewPayStackCardNumber;
    private ArrayList<Tax> taxList;
    private RelativeLayout relativeLayoutCartTotal;
    private TextView textViewIciciUpiLabel;
    private ArrayList<Tax> chargesTaxList;
    private RelativeLayout relativeLayoutCharges;
    private RelativeLayout relativeLayoutIciciUpi;
    private Tax deliveryChargeTax;
    private NonScrollListView listViewCharges;
    private RelativeLayout relativeLayoutUpi;
    private Tax packagingChargeTax;
    private CheckoutChargesAdapter checkoutChargesAdapter;
    private ImageView imageViewPromoArrow;
    private TextView textViewCartItemsCount;
    private ImageView imageViewChargesArrow;
    private MenusCartItemsAdapter menusCartItemsAdapter;
    private TextView textViewCartTotal;
    private TextView textViewPromoTitle;
    private ImageView imageViewCartExpand;
    private TextView textViewNoCoupons;
    private LinearLayout linearLayoutVehicles;
    private ImageView imageViewSlotArrow;
    private LinearLayout linearLayoutPromo;
    private RelativeLayout relativeLayoutVehicleType;
    private ImageView imageViewVehicleArrow;
    private RecyclerView couponsRecyclerView;
    private TextView textViewVehicleTitle;
    private LinearLayout linearLayoutBecomeStar;
    private PromoCouponsRecyclerAdapter promoCouponsAdapter;
    private TextView textViewVehicleSubtitle;
    private TextView becomeStarView;
    private EditText editTextPromoCode;
    private boolean isCartEditable;
    private TextView titleText;
    private LinearLayout linearLayoutDeliveryAddress;
    private boolean upiSelected;
    private NonScrollListView listViewCart;
    private TextView textViewDeliveryAddress;
    private EditText editTextIciciUpi;
    private FreshCartItemsAdapter freshCartItemsAdapter;
    private TextView textViewDeliveryAddressType;
    private String upiHandle;
    private LinearLayout linearLayoutDeliverySlots;
    private CardView cardViewPromo;
    private TextView textViewUpiIdHint;
    private RecyclerView recyclerViewDeliverySlots;
    private CardView becomeStarCard;
    private RecyclerView recyclerViewStripeCards;
    private TextView textViewSlotTitle;
    private RecyclerView recyclerViewPayStackCards;
    private View minOrderShadowView;
    private LinearLayout linearLayoutIciciUpi;
    private TextView textViewDeliverySlotsEmpty;
    private TextView textViewVehicleSelect;
    private final String TAG = FreshCheckoutMergedFragment.class.getSimpleName();
    private ArrayList<Slot> slots = new ArrayList<>();
    private ArrayList<PromoCoupon> promoCoupons = new ArrayList<>();
    private double orderAmount = 0.0;
    private double deliveryCharges = 0.0;
    private boolean isRefreshNeeded = false;
    private boolean isPlaceOrderInProgress = false;
    private List<Product> gaProducts = new ArrayList<>();
    /**
     * Starts as a placeholder coupon with id -1 rather than null, and is paired with position -1
     * below.
     */
    private PromoCoupon selectedPromoCoupon = new CouponInfo(-1, "");
    private int selectedCouponPosition = -1;
    private SubscriptionData.Subscription selectedSubscription = null;
    private ArrayList<Item> cartItems = new ArrayList<>();
    private double cartTotal = 0.0;
    private String pendingOrderMessage = "";
    private String paymentMessage = "";
    private int selectedVehiclePosition = -1;
    private boolean isVehicleSelected = false;
    private int retryCount = 0;

    // Switches the payment option to ICICI UPI as soon as the user types a UPI id
    TextWatcher iciciUpiTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // The callback fires only when ICICI UPI is not already selected, so typing does not
            // refresh the payment UI on each keystroke.
            if (activity.getPaymentOption() == null
                    || activity.getPaymentOption() != PaymentOption.ICICI_UPI) {
                callbackPaymentOptionSelector.onPaymentOptionSelected(PaymentOption.ICICI_UPI);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence sequence, int start, int before, int count) {}
    };

    /**
     * Animation length in milliseconds.
     */
    long animDuration = 150L;

    private View.OnClickListener paymentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every click clears upiSelected first. Only the rlUPI branch sets it back to true.
            upiSelected = false;
            try {
                switch (view.getId()) {
                    case R.id.relativeAddPayStackCard:
                        MyApplication.getInstance().getWalletCore()
                                .requestPaymentOptionSelection(activity, PaymentOption.PAY_STACK_CARD, callbackPaymentOptionSelector);
                        break;
                    case R.id.relativeLayoutCash:
                        MyApplication.getInstance().getWalletCore()
                                .requestPaymentOptionSelection(activity, PaymentOption.CASH, callbackPaymentOptionSelector);
                        break;
                    case R.id.relativeLayoutFreeCharge:
                        MyApplication.getInstance().getWalletCore()
                                .requestPaymentOptionSelection(activity, PaymentOption.FREECHARGE, callbackPaymentOptionSelector);
                        break;
                    case R.id.relativeLayoutJugnooPay:
                        MyApplication.getInstance().getWalletCore()
                                .requestPaymentOptionSelection(activity, PaymentOption.JUGNOO_PAY, callbackPaymentOptionSelector);
                        break;
                    case R.id.relativeLayoutMobikwik:
                        MyApplication.getInstance().getWalletCore()
                                .requestPaymentOptionSelection(activity, PaymentOption.MOBIKWIK, callbackPaymentOptionSelector);
                        break;
                    case R.id.relativeLayoutPaytm:
                        MyApplication.getInstance().getWalletCore()
                                .requestPaymentOptionSelection(activity, PaymentOption.PAYTM, callbackPaymentOptionSelector);
                        break;
                    case R.id.relativeLayoutStripeCard:
                        MyApplication.getInstance().getWalletCore()
                                .requestPaymentOptionSelection(activity, PaymentOption.STRIPE_CARDS, callbackPaymentOptionSelector);
                        break;
                    case R.id.rlIciciUpi:
                        callbackPaymentOptionSelector.onPaymentOptionSelected(PaymentOption.ICICI_UPI);
                        break;
                    case R.id.rlUPI:
                        {
                            upiSelected = true;
                            callbackPaymentOptionSelector.onPaymentOptionSelected(PaymentOption.RAZOR_PAY);
                        }
                    case R.id.rlOtherModesToPay:
                        callbackPaymentOptionSelector.onPaymentOptionSelected(PaymentOption.RAZOR_PAY);
                        break;
                    default:
                        break;
                }
                // Logged after every click, including unmatched view ids. If the selection throws,
                // the catch below skips this event.
                GAUtils.event(activity.getGaCategory(), "Checkout Wallet Modified ",
                        String.valueOf(activity.getPaymentOption()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Every selection is written to the hosting activity. This fragment keeps no payment option of
     * its own.
     */
    private CallbackPaymentOptionSelector callbackPaymentOptionSelector = new CallbackPaymentOptionSelector() {
        @Override
        public void setSelectedPaymentOption(PaymentOption option) {
            activity.setPaymentOption(option);
        }

        @Override
        public int getSelectedPaymentOption() {
            // A payment option must already be set on the activity, because its ordinal is read
            // without a null check.
            return activity.getPaymentOption().getOrdinal();
        }

        @Override
        public void onPaymentOptionSelected(PaymentOption option) {
            // The UI is refreshed only here, not when the option is set silently through the
            // setters above.
            activity.setPaymentOption(option);
            updatePaymentUi();
        }

        @Override
        public String getAmountToPrefill() {
            // The amount is rounded up before formatting, so a payable of 123.20 prefills "124".
            // The "#" pattern prints no decimal places.
            return decimalFormatNoDecimal.format(Math.ceil(getPayableAfterWallet()));
        }

        @Override
        public void setSelectedPaymentOptionValue(int value) {
            activity.setPaymentOption(MyApplication.getInstance().getWalletCore().getPaymentOptionFromInt(value));
        }

        @Override
        public void onWalletAdd() {}

        @Override
        public boolean shouldShowWallets() {
            return true;
        }
    };

    private BroadcastReceiver paymentRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reads the current payment option into the activity and then reruns onResume(), so
            // the whole screen refreshes after a payment change is broadcast.
            activity.setPaymentOption(getCurrentPaymentOption());
            onResume();
        }
    };

    private ApiFetchWalletBalance apiFetchWalletBalance = null;
    HashMap<String, Object> chargesMap = new HashMap<>();
    ArrayList<HashMap<String, Object>> chargesList = new ArrayList<>();
    private DecimalFormat decimalFormatNoDecimal = new DecimalFormat("#");
    private boolean isIciciStatusPolling = false;
    /**
     * 30000 ms is 30 s between status polls.
     */
    private long iciciStatusPollInterval = 30000L;
    /**
     * 240000 ms is 4 minutes, which is eight poll intervals.
     */
    private long iciciPaymentTimeout = 240000L;

    // Polls the ICICI payment status and schedules itself again
    private Runnable iciciStatusPollRunnable = new Runnable() {
        @Override
        public void run() {
            fetchIciciPaymentStatus();
            // The runnable re-posts itself after every fetch, so polling repeats every 30 s until
            // it is removed from the activity handler. The fetch runs first, so each run polls
            // straight away.
            activity.getHandler().postDelayed(this, iciciStatusPollInterval);
        }
    };

    private BroadcastReceiver iciciPaymentStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1001 is the default for a missing "order_status" extra, so broadcasts without a
            // status are ignored. Status updates are also dropped unless a placed order exists and
            // its id matches "order_id" (default 0).
            Integer orderStatus = intent.getIntExtra("order_status", -1001);
            if (orderStatus.intValue() != -1001 && activity.getPlaceOrderResponse() != null
                    && activity.getPlaceOrderResponse().getOrderId().intValue() == intent.getIntExtra("order_id", 0)) {
                onIciciStatusUpdate(IciciPaymentRequestStatus.fromOrderStatus(intent.getBooleanExtra("is_menus", false),
                        orderStatus.intValue(), false), intent.hasExtra("message") ? intent.getStringExtra("message") : "");
            }
        }
    };

    /**
     * Switches the activity's slider to its confirmed look: confirm background, green container,
     * hidden hint text and full alpha.
     */
    private void setSliderConfirmed() {
        activity.relativeLayoutSlider.setBackgroundResource(R.drawable.capsule_slider_confirm_color_bg);
        activity.rlSliderContainer.setBackgroundResource(R.color.slider_green);
        activity.sliderText.setVisibility(View.GONE);
        activity.viewAlpha.setAlpha(1);
    }

    private void showBecomeStarSection() {
        // The card is shown only if subscription data is enabled for the user, no subscription is
        // active and the checkout info asks for it. Otherwise it is hidden.
        if (Data.userData.getShowSubscriptionData() == 1 && !Data.userData.isSubscriptionActive() && activity.getSubscriptionInfo().getShowSubscription().intValue() == 1) {
            // Falls back to default strings when the title or subtitle is null or empty.
            if (activity.getSubscriptionInfo().getTitle() != null && !activity.getSubscriptionInfo().getTitle().equalsIgnoreCase("")) {
                titleText.setText(activity.getSubscriptionInfo().getTitle());
            } else {
                titleText.setText(activity.getString(R.string.become_a_jugnoo_star, activity.getString(com.razorpay.R.string.app_name)));
            }
            if (activity.getSubscriptionInfo().getSubTitle() != null && !activity.getSubscriptionInfo().getSubTitle().equalsIgnoreCase("")) {
                becomeStarView.setText(activity.getSubscriptionInfo().getSubTitle());
            } else {
                becomeStarView.setText(activity.getResources().getString(R.string.add_to_avail_unlimited_free_deliveries));
            }
            becomeStarCard.setVisibility(View.VISIBLE);
            becomeStarAdapter = new BecomeStarAdapter(getActivity(), Data.userData.getSubscriptionData().getSubscriptions());
            spinner.setAdapter(becomeStarAdapter);
            // Defaults to the first subscription so a value exists before any spinner callback.
            // This needs a non-empty subscription list, since get(0) throws on an empty one.
            subscriptionJson = new Gson().toJson(Data.userData.getSubscriptionData().getSubscriptions().get(0));
            // Fires even when the same item is picked again, so the JSON and the GA event are
            // refreshed on every pick.
            spinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes the same list that was given to the adapter, so the two
                    // must stay in the same order.
                    SubscriptionData.Subscription subscription = (SubscriptionData.Subscription) Data.userData.getSubscriptionData().getSubscriptions().get(position);
                    subscriptionJson = new Gson().toJson(subscription);
                    GAUtils.event(activity.getGaCategory(), "Checkout Subscription Modified ", subscription.getDescription());
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } else {
            becomeStarCard.setVisibility(View.GONE);
        }
    }

    private float getSlideWidth() {
        // Returns the layout-param width. For MATCH_PARENT or WRAP_CONTENT this is -1 or -2, not a
        // pixel width.
        return ((RelativeLayout.LayoutParams) activity.tvSlide.getLayoutParams()).width;
    }

    // Total amount minus getTotalPayable(), never below zero
    private double getRemainingAmount() {
        // Example: total 500 and payable 450 give 50. A payable of 520 gives 0, not -20.
        double remaining = getTotalAmount() - getTotalPayable();
        return remaining < 0.0 ? 0.0 : remaining;
    }

    /**
     * Adds the promo discount back onto the payable amount plus the subtotal. Menus and delivery
     * carts use cartTotal, and other carts use computeGrandTotal().
     */
    private double getTotalAmount() {
        double total;
        if (isMenuOrDeliveryCart()) {
            total = getPayableAmount(true) + cartTotal + getPromoDiscount();
        } else {
            total = getPayableAmount(true) + computeGrandTotal() + getPromoDiscount();
        }
        return total;
    }

    private void refreshMinOrderState() {
        try {
            Pair pair;
            if (isMenuOrDeliveryCart()) {
                pair = activity.getMenusCartSubtotal();
            } else {
                pair = activity.getFreshCartSubtotal();
            }
            // The first element of the pair must be a Double. Any other type throws and is caught
            // below. orderAmount is set here, before the minimum-order comparison below.
            orderAmount = (Double) pair.first;
            updateCartTotals(pair);
            refreshBill();
            if (isMenuOrDeliveryCart() && activity.getVendorOpened() != null) {
                // Example: a minimum of 200 with a subtotal of 150 leaves 50, so ordering is
                // disabled. A subtotal equal to the minimum gives 0, which keeps ordering enabled.
                double extraOrderAmount = activity.getVendorOpened().getMinimumOrderAmount() - orderAmount;
                if (extraOrderAmount > 0) {
                    String minOrderValString = activity.getString(R.string.min_order_checkout, Utils.getMoneyDecimalFormat().format(activity.getVendorOpened().getMinimumOrderAmount()));
                    minOrderLabelView.setText(minOrderValString);
                    llMinOrderBox.setVisibility(View.VISIBLE);
                    minOrderLabelView.setVisibility(View.VISIBLE);
                    minOrderShadowView.setVisibility(View.VISIBLE);
                    activity.setPlaceOrderEnabled(false);
                } else {
                    activity.setPlaceOrderEnabled(true);
                    minOrderLabelView.setVisibility(View.GONE);
                    llMinOrderBox.setVisibility(View.GONE);
                    minOrderShadowView.setVisibility(View.GONE);
                }
            } else {
                // The fresh-cart minimum is checked only when the check type is 1 and a vendor is
                // open. In every other case ordering is enabled and the box is hidden.
                if (activity.getMinOrderCheckType() == 1 && activity.getVendorOpened() != null) {
                    double extraOrderAmount = activity.getProductsResponse().getMinimumOrderAmount() - orderAmount;
                    if (extraOrderAmount > 0) {
                        String minOrderValString = activity.getString(R.string.min_order_checkout, Utils.getMoneyDecimalFormat().format(activity.getVendorOpened().getMinimumOrderAmount()));
                        minOrderLabelView.setText(minOrderValString);
                        minOrderLabelView.setVisibility(View.VISIBLE);
                        llMinOrderBox.setVisibility(View.VISIBLE);
                        minOrderShadowView.setVisibility(View.VISIBLE);
                        activity.setPlaceOrderEnabled(false);
                    } else {
                        activity.setPlaceOrderEnabled(true);
                        minOrderLabelView.setVisibility(View.GONE);
                        llMinOrderBox.setVisibility(View.GONE);
                        minOrderShadowView.setVisibility(View.GONE);
                    }
                } else {
                    activity.setPlaceOrderEnabled(true);
                    minOrderLabelView.setVisibility(View.GONE);
                    llMinOrderBox.setVisibility(View.GONE);
                    minOrderShadowView.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
