/*
 * Runs the checkout screen that FreshActivity hosts, for menus/delivery carts (cartType 4 or 8,
 * lines in cartItems) and for other carts (lines in subItems). onViewCreated and onResume post
 * work that ends in refreshCheckout, whose fetchCheckoutDetails callback stores the
 * UserCheckoutResponse on the activity and rebuilds the cart, slots, vehicles, coupons and payment
 * rows before refreshBill redraws the bill. The payment option, coupon, slot, address and placed
 * order live on the activity. The place-order button, which a finished slider swipe also presses,
 * runs its checks, then validateAndPlaceOrder and placeOrder; the reply starts a gateway,
 * RAZOR_PAY or ICICI_UPI polling, or calls onOrderPlaced.
 */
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
import android.text.TextUtils;
import com.mimevo.retrofit.model.menus.Charges;
import product.clicklabs.jugnoo.datastructure.ProductType;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.android.gms.maps.model.LatLng;
import com.mimevo.retrofit.model.Category;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.utils.ASSL;
import product.clicklabs.jugnoo.utils.Fonts;
import product.clicklabs.jugnoo.utils.LinearLayoutManagerForResizableRecyclerView;
import product.clicklabs.jugnoo.utils.Prefs;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.mimevo.bus.AddressAdded;
import com.mimevo.datastructure.ApplicablePaymentMode;
import com.squareup.otto.Subscribe;
import java.util.Iterator;
import product.clicklabs.jugnoo.stripe.model.StripeCardData;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import com.mimevo.retrofit.model.DeliverySlot;
import com.mimevo.retrofit.model.SlotViewType;
import com.mimevo.retrofit.model.menus.Subcategory;
import org.json.JSONArray;
import org.json.JSONObject;
import product.clicklabs.jugnoo.SplashNewActivity;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.PromotionInfo;
import product.clicklabs.jugnoo.retrofit.RestClient;
import retrofit.RetrofitError;
import retrofit.client.Response;
import android.app.ProgressDialog;
import androidx.fragment.app.FragmentManager;
import com.mimevo.retrofit.model.PlaceOrderResponse;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.wallet.UserDebtDialog;
import retrofit.mime.TypedByteArray;
import android.app.Activity;
import android.graphics.PorterDuff;
import androidx.core.content.ContextCompat;
import com.mimevo.dialogs.OrderCompleteReferralDialog;
import com.mimevo.home.FreshOrderCompleteDialog;
import com.mimevo.home.FreshWalletBalanceLowDialog;
import com.mimevo.retrofit.model.menus.MenusResponse;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.jugnoo.pay.activities.MainActivity;
import com.mimevo.retrofit.model.menus.CustomizeItemSelected;
import com.mimevo.retrofit.model.menus.ItemSelected;
import java.math.BigDecimal;
import java.util.Currency;
import product.clicklabs.jugnoo.utils.DateOperations;
import product.clicklabs.jugnoo.wallet.PaymentActivity;
import product.clicklabs.jugnoo.wallet.models.PaymentActivityPath;
import android.widget.Toast;
import com.jugnoo.pay.models.MessageRequest;
import com.jugnoo.pay.models.SendMoneyCallbackResponse;
import com.mimevo.home.OrderCheckoutFailureDialog;

/**
 * Checkout screen that merges the cart, delivery slots, vehicle type, promo coupons, subscription
 * upsell and payment options. It acts as the callback for the slot, cart and promo adapters and
 * dialogs.
 *
 * Checkout screen for both menus/delivery carts and other carts. It receives slot, cart item,
 * coupon and menus item callbacks, and registers itself with its FreshActivity.
 *
 * Checkout screen hosted by FreshActivity. It builds the payment mode list, checks the chosen mode
 * and places the order. cartType picks which payment info from the checkout response applies: 1
 * uses the menus info, 2 the delivery info.
 *
 * Checkout screen for two kinds of cart. Menus and delivery carts keep their lines in cartItems
 * with menusCartAdapter. Every other cart type keeps them in subItems with cartItemsAdapter. Most
 * methods branch on isMenuOrDeliveryCart() to choose which pair to touch.
 *
 * This is the checkout screen for fresh, meals, menus and delivery-customer carts. It handles slot
 * selection, coupons, wallet top-ups and post-order analytics.
 */
public class FreshCheckoutMergedFragment extends Fragment implements GAAction, DeliverySlotsAdapter.Callback, FreshCartItemsAdapter.Callback, PromoCouponDialog.Callback, MenusCartItemsAdapter.Callback {

    /**
     * Broadcast action matched by iciciPaymentStatusReceiver.
     * Shared by every instance. The receiver is registered in onResume and unregistered in
     * onPause, so status updates arrive only while the screen is resumed.
     */
    private final static IntentFilter iciciPaymentStatusFilter = new IntentFilter("INTENT_ICICI_PAYMENT_STATUS_UPDATE");
    /**
     * Horizontal slot list adapter, made once in onCreateView over the deliverySlots list object
     * with this fragment as its Callback, so taps reach onDeliverySlotSelected.
     * updateDeliverySlots refills that same list in place and then notifies the adapter. That is
     * why deliverySlots is cleared and re-added rather than replaced: a new list object would
     * leave the adapter showing the old one.
     */
    private DeliverySlotsAdapter deliverySlotsAdapter;
    private RecyclerView rvVehicles;
    private RelativeLayout relativeLayoutDeliveryAddress;
    /**
     * Inflated root, kept so that setMinOrderLabelVisible can find the or-label again long after
     * onCreateView has returned.
     */
    private View rootView;
    private ImageView imageViewAddressType;
    /**
     * Host activity, cast in onCreateView. Almost all checkout state is read from and written to
     * it: the payment option, selected coupon, slot, address, the last checkout response and the
     * placed order. This fragment therefore works only inside a FreshActivity.
     */
    private FreshActivity activity;
    /**
     * Made once by setVehicleList while it is null. onCreateView sets it back to null for
     * menus/delivery carts, so every new screen of those kinds builds its own adapter for the
     * first response.
     */
    private VehicleTypeAdapterMenus vehicleTypeAdapter;
    private ImageView imageViewDeliveryArrow;
    /**
     * Vehicle choices from the latest checkout response, set by setVehicleList.
     * fetchCheckoutDetails and placeOrder send a vehicle_type only while this holds at least one
     * entry.
     */
    private List<UserCheckoutResponse.VehiclesList> vehiclesList;
    private TextView textViewPaytmBalance;
    private int selectedVehicleId;
    private TextView textViewMobikwikBalance;
    /**
     * The activity's Otto bus. It is registered in onStart and unregistered in onStop, so
     * onUpdateListEvent receives AddressAdded events only while the screen is started.
     */
    private Bus ottoBus;
    private TextView textViewFreeChargeBalance;
    private RelativeLayout relativeLayoutPaytm;
    private RelativeLayout relativeLayoutMobikwik;
    /**
     * Spinner inside the become-star card. It lists the user's subscription plans, and each pick
     * rewrites subscriptionJson, which the add-star button parses.
     */
    private MySpinner spinner;
    private RelativeLayout relativeLayoutFreeCharge;
    /**
     * Set by onOrderPlaced to a completion dialog, either the plain one or the referral one. While
     * its dialog is showing, refreshBill leaves the pay button text alone and the delayed refresh
     * in onResume skips refreshCheckout.
     */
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
    /**
     * Adapter over saved STRIPE_CARDS cards. refreshPaymentOptions replaces it whenever the config
     * carries card data; updatePaymentUi clears its selection first and, when STRIPE_CARDS is
     * chosen, asks it to select the default card instead of marking the plain radio.
     */
    private StripeCardAdapter stripeCardAdapter;
    private boolean isIciciPaymentPending;
    private ImageView imageViewRadioFreeCharge;
    /**
     * Same adapter class used for PAY_STACK_CARD cards, with the same prefs key for the picked
     * card id, so the two card modes share one stored selection.
     */
    private StripeCardAdapter payStackCardAdapter;
    private int iciciOrderId;
    private ImageView imageViewRadioCash;
    private ImageView imageViewRadioStripeCard;
    /**
     * Parameters of the last order that completed with no payment step, stored right before
     * onOrderPlaced so logFbPurchase can copy them into its bundle. The UPI and payment-callback
     * routes reach onOrderPlaced without storing new ones, so there it holds earlier parameters or
     * null; logFbPurchase skips the copy on null.
     */
    private HashMap<String, String> paymentParams;
    private ImageView imageViewRadioPayStackCard;
    /**
     * Replaced in onCreateView by the activity's saved copy, whose special note seeds the
     * activity's instructions before the notes field is shown.
     */
    private CheckoutSaveData checkoutSaveData;
    /**
     * Payment request dialog for ICICI_UPI, created lazily by showPaymentRequestDialog and reused
     * for later payments. onPause pauses its timer and onResume resumes it while it shows;
     * onResume also skips refreshCheckout while it shows, so a pending payment is not disturbed by
     * a reload.
     */
    private CheckoutRequestPaymentDialog checkoutPaymentDialog;
    private ImageView imageViewRadioIciciUpi;
    private int selectedSlotPosition;
    /**
     * Cancel-order API object, created on the first cancel from the payment dialog and reused
     * afterwards; its success is handled as a CANCELLED payment status.
     */
    private ApiCancelOrder apiCancelOrder;
    private ImageView imageViewRadioUpi;
    private boolean isCancelOrderShown;
    private ImageView imageViewRadioOtherModes;
    /**
     * Rebuilt on every showBecomeStarSection call with the user's current subscription list.
     */
    private BecomeStarAdapter becomeStarAdapter;
    /**
     * Last status handed to handlePaymentStatus. A repeat of the same status does nothing, so a
     * success seen by both a poll and a broadcast finishes the order once. startUpiPayment clears
     * it to null for each new payment.
     */
    private IciciPaymentOrderStatus iciciOrderStatus;
    private ImageView imageViewPaytmIcon;
    private Button buttonPlaceOrder;
    private ImageView imageViewMobikwikIcon;
    /**
     * Gson copy of the plan picked in the spinner, first plan by default. The add-star button
     * turns it back into a Subscription, so the plan object it passes on is a fresh parse rather
     * than the list entry.
     */
    private String subscriptionJson;
    private ImageView imageViewFreeChargeIcon;
    private float sliderWidth;
    /**
     * Retrofit callback for status polls, created on the first poll and reused by every later one.
     */
    private Callback<IciciPaymentRequestStatus> iciciStatusCallback;
    private ImageView imageViewJugnooPayIcon;
    private DisplayMetrics displayMetrics;
    private TextView textViewJugnooPayBalance;
    private RelativeLayout.LayoutParams sliderLayoutParams;
    private TextView textViewCashMessage;
    /**
     * Price mismatch dialog, created once by showPriceMismatchDialog and given new data and
     * listeners each time it is shown.
     */
    private CheckoutPriceMismatchDialog priceMismatchDialog;
    private TextView textViewStripeCardNumber;
    /**
     * Line items of non-menu carts, taken from activity.getSubItemsInCart() in onCreateView.
     * syncCartItems, onMinusClicked and clearCart edit it in place, and buildSubItemsJson
     * serializes it for both the checkout fetch and the order.
     */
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
    /**
     * True when the UPI row picked RAZOR_PAY, or when UPI_RAZOR_PAY is the option. It decides
     * which of the two RAZOR_PAY radios updatePaymentUi marks, and it is passed to
     * startRazorPayPayment. Every click through paymentClickListener clears it before deciding.
     */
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
    // Promo coupons
    private ArrayList<PromoCoupon> promoCoupons = new ArrayList<>();   // available coupons
    /**
     * Cart subtotal, refreshed by refreshMinOrderState from the activity's menus or fresh subtotal
     * pair. Every derived amount reads it: the promo and delivery discounts, taxes, charges, the
     * subtotal and total rows and the payable.
     */
    private double orderAmount = 0.0;
    private double deliveryCharges = 0.0;
    private boolean isRefreshNeeded = false;
    private boolean isPlaceOrderInProgress = false;
    private List<Product> gaProducts = new ArrayList<>();
    private PromoCoupon selectedPromoCoupon = new CouponInfo(-1, "");
    private int selectedCouponPosition = -1;
    private SubscriptionData.Subscription selectedSubscription = null;
    /**
     * Menu items that have any quantity, gathered by collectCartItems in onCreateView for
     * menus/delivery carts. The menus adapter shows this list, and computeChargeAmount sums
     * item-level charges over it.
     */
    private ArrayList<Item> cartItems = new ArrayList<>();
    /**
     * Sum of every menus charge from the last refreshBill, including charges left off the bill
     * because they were zero. getTotalAmount adds it for menus/delivery carts in place of
     * computeDeliveryCharges.
     */
    private double menuChargesTotal = 0.0;
    private String pendingOrderMessage = "";
    private String paymentMessage = "";
    private int selectedVehiclePosition = -1;
    private boolean isVehicleSelected = false;
    private int retryCount = 0;

    // Switches the payment option to ICICI UPI as soon as the user types a UPI id
    TextWatcher iciciUpiTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // Switches only when the option is not already ICICI_UPI, so typing does not rerun
            // updatePaymentUi and rebuild the bill on every keystroke after the first.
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

    long animDuration = 150L;

    /**
     * Shared by every payment row. Wallet and card rows pass the choice to the wallet core's
     * selectPaymentOption along with callbackPaymentOptionSelector, the way back into this screen;
     * the ICICI_UPI, UPI and other-modes rows select directly through onPaymentOptionSelected.
     */
    private View.OnClickListener paymentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Cleared before the switch, so only the UPI row leaves it set after a click.
            upiSelected = false;
            try {
                switch (view.getId()) {
                    case R.id.relativeAddPayStackCard:
                        MyApplication.getInstance().getWalletCore()
                                .selectPaymentOption(activity, PaymentOption.PAY_STACK_CARD, callbackPaymentOptionSelector);
                        break;
                    case R.id.relativeLayoutCash:
                        MyApplication.getInstance().getWalletCore()
                                .selectPaymentOption(activity, PaymentOption.CASH, callbackPaymentOptionSelector);
                        break;
                    case R.id.relativeLayoutFreeCharge:
                        MyApplication.getInstance().getWalletCore()
                                .selectPaymentOption(activity, PaymentOption.FREECHARGE, callbackPaymentOptionSelector);
                        break;
                    case R.id.relativeLayoutJugnooPay:
                        MyApplication.getInstance().getWalletCore()
                                .selectPaymentOption(activity, PaymentOption.JUGNOO_PAY, callbackPaymentOptionSelector);
                        break;
                    case R.id.relativeLayoutMobikwik:
                        MyApplication.getInstance().getWalletCore()
                                .selectPaymentOption(activity, PaymentOption.MOBIKWIK, callbackPaymentOptionSelector);
                        break;
                    case R.id.relativeLayoutPaytm:
                        MyApplication.getInstance().getWalletCore()
                                .selectPaymentOption(activity, PaymentOption.PAYTM, callbackPaymentOptionSelector);
                        break;
                    case R.id.relativeLayoutStripeCard:
                        MyApplication.getInstance().getWalletCore()
                                .selectPaymentOption(activity, PaymentOption.STRIPE_CARDS, callbackPaymentOptionSelector);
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
                // Logs the option the activity holds once the branch has run, whether or not the
                // click changed it.
                GAUtils.event(activity.getGaCategory(), "Checkout Wallet Modified ",
                        String.valueOf(activity.getPaymentOption()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Bridge between the wallet core and this screen, reading and writing the option stored on the
     * activity. Only onPaymentOptionSelected also redraws through updatePaymentUi;
     * setSelectedPaymentOption and setSelectedPaymentOptionValue change the option without a
     * redraw.
     */
    private CallbackPaymentOptionSelector callbackPaymentOptionSelector = new CallbackPaymentOptionSelector() {
        @Override
        public void setSelectedPaymentOption(PaymentOption option) {
            activity.setPaymentOption(option);
        }

        @Override
        public int getSelectedPaymentOption() {
            // Requires a non-null option on the activity, because getOrdinal is called on it.
            return activity.getPaymentOption().getOrdinal();
        }

        @Override
        public void onPaymentOptionSelected(PaymentOption option) {
            activity.setPaymentOption(option);
            updatePaymentUi();
        }

        @Override
        public String getAmountToPrefill() {
            // Prefill is the whole-number ceiling of the payable after wallet: 149.2 becomes 150.0
            // and prints as 150 through the no-decimal format.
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
            // Wallet rows are always offered from this screen.
            return true;
        }
    };

    private BroadcastReceiver paymentRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            activity.setPaymentOption(getCurrentPaymentOption());
            onResume();
        }
    };

    private ApiFetchWalletBalance apiFetchWalletBalance = null;
    HashMap<String, Object> chargesMap = new HashMap<>();
    ArrayList<HashMap<String, Object>> chargesList = new ArrayList<>();
    /**
     * Pattern "#" prints whole numbers with no decimals or grouping; the value passed here is
     * already a ceiling, so no rounding happens in the format.
     */
    private DecimalFormat decimalFormatNoDecimal = new DecimalFormat("#");
    private boolean isIciciStatusPolling = false;
    private long iciciStatusPollInterval = 30000L;
    private long iciciPaymentTimeout = 240000L;

    // Polls the ICICI payment status and schedules itself again
    private Runnable iciciStatusPollRunnable = new Runnable() {
        @Override
        public void run() {
            fetchIciciPaymentStatus();
            activity.getHandler().postDelayed(this, iciciStatusPollInterval);
        }
    };

    /**
     * Listens for local broadcasts on iciciPaymentStatusFilter while the screen is resumed. It
     * acts only when the broadcast carries an order_status and its order_id equals the id of the
     * order stored on the activity, so updates for other orders, or arriving before any order, are
     * ignored.
     */
    private BroadcastReceiver iciciPaymentStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // -1001 is the default returned when the extra is absent, so it marks a broadcast
            // without a status.
            int orderStatus = intent.getIntExtra("order_status", -1001);
            if (orderStatus != -1001 && activity.getPlaceOrderResponse() != null
                    && activity.getPlaceOrderResponse().getOrderId().intValue() == intent.getIntExtra("order_id", 0)) {
                // Mapped into the same handler the polls use; an absent message becomes an empty
                // string for the toast.
                handlePaymentStatus(IciciPaymentRequestStatus.fromOrderStatus(intent.getBooleanExtra("is_menus", false),
                        orderStatus, false), intent.hasExtra("message") ? intent.getStringExtra("message") : "");
            }
        }
    };

    /**
     * Paints the slider in its confirmed colours, hides the swipe hint and makes the overlay fully
     * opaque. resetSlider undoes each of these four changes.
     */
    private void setSliderConfirmed() {
        activity.relativeLayoutSlider.setBackgroundResource(R.drawable.capsule_slider_confirm_color_bg);
        activity.rlSliderContainer.setBackgroundResource(R.color.slider_green);
        activity.sliderText.setVisibility(View.GONE);
        activity.viewAlpha.setAlpha(1);
    }

    /**
     * The card appears only when the user may see subscriptions, has none active and the
     * activity's subscription info asks to show it; in every other case it is hidden.
     */
    private void showBecomeStarSection() {
        if (Data.userData.getShowSubscriptionData() == 1 && !Data.userData.isSubscriptionActive() && activity.getSubscriptionInfo().getShowSubscription().intValue() == 1) {
            // A null or blank title falls back to the localized default built with the app name;
            // the subtitle below uses the same rule.
            if (activity.getSubscriptionInfo().getTitle() != null && !activity.getSubscriptionInfo().getTitle().equalsIgnoreCase("")) {
                titleText.setText(activity.getSubscriptionInfo().getTitle());
            } else {
                titleText.setText(activity.getString(R.string.become_a_jugnoo_star, activity.getString(R.string.app_name)));
            }
            if (activity.getSubscriptionInfo().getSubTitle() != null && !activity.getSubscriptionInfo().getSubTitle().equalsIgnoreCase("")) {
                becomeStarView.setText(activity.getSubscriptionInfo().getSubTitle());
            } else {
                becomeStarView.setText(activity.getResources().getString(R.string.add_to_avail_unlimited_free_deliveries));
            }
            becomeStarCard.setVisibility(View.VISIBLE);
            // The spinner gets a new adapter on every call, built from the user's current
            // subscription list.
            becomeStarAdapter = new BecomeStarAdapter(getActivity(), Data.userData.getSubscriptionData().getSubscriptions());
            spinner.setAdapter(becomeStarAdapter);
            // Seeds the JSON with the first plan, so the add button works before any pick; this
            // expects the subscription list to hold at least one plan.
            subscriptionJson = new Gson().toJson(Data.userData.getSubscriptionData().getSubscriptions().get(0));
            // This listener fires even when the same position is picked again, so the JSON and the
            // analytics event follow every pick.
            spinner.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SubscriptionData.Subscription subscription = Data.userData.getSubscriptionData().getSubscriptions().get(position);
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

    /**
     * Width declared in the thumb's layout params, not its measured width; getSliderOffset halves
     * it to centre the thumb on the finger.
     */
    private float getSlideWidth() {
        return ((RelativeLayout.LayoutParams) activity.tvSlide.getLayoutParams()).width;
    }

    // Total amount minus getTotalDiscount(), never below zero
    private double getRemainingAmount() {
        double remaining = getTotalAmount() - getTotalDiscount();
        // The clamp matters when the promo and delivery discounts together exceed the total: 200
        // with discounts of 250 gives 0 instead of -50.
        return remaining < 0.0 ? 0.0 : remaining;
    }

    /**
     * Adds the promo discount back onto the payable amount plus the subtotal. Menus and delivery
     * carts use menuChargesTotal, and other carts use computeDeliveryCharges().
     */
    private double getTotalAmount() {
        double total;
        if (isMenuOrDeliveryCart()) {
            // Example: orderAmount 300 with no subscription, menus charges 40 and a promo discount
            // 50 give 300 + 40 + 50 = 390; getRemainingAmount then subtracts getTotalDiscount from
            // that.
            total = getPayableAmount(true) + menuChargesTotal + getPromoDiscount();
        } else {
            total = getPayableAmount(true) + computeDeliveryCharges() + getPromoDiscount();
        }
        return total;
    }

    /**
     * Recomputes orderAmount from the activity's cart, refreshes the subtotal and total rows,
     * rebuilds the bill, then gates placing on the minimum order. Menus/delivery carts compare
     * against the opened vendor's minimum; other carts check only when getMinOrderCheckType() is
     * 1, using the products response's minimum. Any exception is printed, leaving the screen as
     * far as it got.
     */
    private void refreshMinOrderState() {
        try {
            Pair<Double, Integer> cartValues;
            if (isMenuOrDeliveryCart()) {
                cartValues = activity.getMenusCartSubtotal();
            } else {
                cartValues = activity.getFreshCartSubtotal();
            }
            orderAmount = cartValues.first;
            updateCartTotals(cartValues);
            refreshBill();
            if (isMenuOrDeliveryCart() && activity.getOpenedVendor() != null) {
                // Example: a vendor minimum of 150 with orderAmount 120 leaves 30, so the box
                // shows and placing is disabled; at 150 or more the box hides and placing is
                // enabled.
                double extraOrderAmount = activity.getOpenedVendor().getMinimumOrderAmount() - orderAmount;
                if (extraOrderAmount > 0) {
                    String minOrderValString = activity.getString(R.string.min_order_checkout, Utils.getMoneyDecimalFormat().format(activity.getOpenedVendor().getMinimumOrderAmount()));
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
                // The vendor null check only guards entry here; the minimum itself is read from
                // getProductsResponse().
                if (activity.getMinOrderCheckType() == 1 && activity.getOpenedVendor() != null) {
                    double extraOrderAmount = activity.getProductsResponse().getMinimumOrderAmount() - orderAmount;
                    if (extraOrderAmount > 0) {
                        String minOrderValString = activity.getString(R.string.min_order_checkout, Utils.getMoneyDecimalFormat().format(activity.getProductsResponse().getMinimumOrderAmount()));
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


	private TextView addressTypeText, stripeCardNumberText, addAddressText, cashbackText, noCouponsText, mobikwikBalanceText, freeChargeBalanceText;
	/**
	 * Notes field. refreshBill reloads it from the activity's delivery instructions every time the
	 * bill is rebuilt, and its watcher writes every edit back through setSpecialInstructions.
	 */
	private EditText deliveryInstructionsEdit;
	private ImageView deleteCartIcon, arrowImage, cashRadio, addStripeCardIcon, addPaytmIcon, walletIcon, stripeCardIcon;
	private CardView cashbackCard;
	private RelativeLayout stripeCardLayout, mobikwikLayout;
	private LinearLayout couponsContainer;

	/**
	 * App type read from prefs when the view is created. The code treats 4 and 8 as menus/delivery
	 * carts and 1 as fresh; placeOrder labels 2 as meals and 3 as grocery.
	 */
	private int cartType;
	private RecyclerView payStackCardsRecyclerView;
	/**
	 * Sentinel meaning "no coupon chosen"; selections are compared against it with matches().
	 * The placeholder coupon has id -1 and an empty label until onCreateView gives it localized
	 * text.
	 * Id -1 marks "no coupon". updatePromoDiscount counts only ids above -1 as a real coupon.
	 * Stands for "no coupon selected". It is set when a coupon is removed and after an order is
	 * placed.
	 */
	private PromoCoupon defaultCoupon = new CouponInfo(-1, "");

	/**
	 * taxes backs the bill adapter. chargeTaxes is a parallel list built by the same pass, which
	 * leaves out the discount, delivery-charges, wallet and savings rows.
	 */
	private ArrayList<Tax> taxes, chargeTaxes;
	/**
	 * Shared row objects that refreshBill places first and last in both lists. Their values are
	 * changed in place, so a notify is enough for the adapter to show new amounts.
	 */
	private Tax subTotalTax, totalTax;
	/**
	 * Bill adapter, created once by setupChargesAdapter over taxes.
	 */
	private CheckoutChargesAdapter chargesAdapter;
	double billTotal;

	/**
	 * False from creation until onResumeCheckout first runs. loadPromoCoupons auto-applies a
	 * coupon only while it is true, so responses received before that never auto-apply.
	 */
	private boolean autoApplyEnabled;

	/**
	 * Rebuilds both bill lists from scratch on every call. Each starts with subTotalTax and ends
	 * with totalTax, so calling twice never duplicates rows.
	 */
	private void refreshBill(){
		// The notes box is reloaded from the activity on each rebuild, so it shows what the
		// activity holds even after edits made elsewhere.
		deliveryInstructionsEdit.setText(activity.getDeliveryInstructions());
		taxes.clear();
		taxes.add(subTotalTax);
		chargeTaxes.clear();
		chargeTaxes.add(subTotalTax);
		billTotal = 0;

		// A discount row appears only when the promo and delivery discounts add up to more than
		// zero.
		double totalDiscount = getTotalDiscount();
		if(totalDiscount > 0) {
			billTotal += totalDiscount;
			taxes.add(new Tax(activity.getString(R.string.discount), totalDiscount));
		}

		// Taxes from the checkout response; all but delivery charges also go into chargeTaxes
		if(activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getTaxes() != null) {
			for (Tax tax: activity.getUserCheckoutResponse().getTaxes()) {
				// Each response tax is recalculated from orderAmount and the total discount, so a
				// coupon change moves the tax rows on the next rebuild.
				Tax newTax = new Tax(tax.getName(), tax.calculateValue(orderAmount, getTotalDiscount()));
				taxes.add(newTax);
				// The test is on the lower-cased name containing the English text "delivery
				// charges"; such taxes stay only in taxes and are not added to chargeTaxes.
				if (!newTax.getName().toLowerCase().contains("delivery charges")) {
					billTotal -= newTax.getValue();
					chargeTaxes.add(newTax);
				}
			}
		}

		if(isMenuOrDeliveryCart()){
			// Reset before summing, so repeated rebuilds do not accumulate the menus charges.
			menuChargesTotal = 0d;
			for(Charges charges : activity.getMenuCharges().getChargesList()){
				Tax tax = new Tax(charges.getName(), computeChargeAmount(charges, activity.getMenuCharges().getChargesList()));
				// A zero charge is listed only when the server forces it; every charge is still
				// added into menuChargesTotal below, listed or not.
				if(tax.getValue() > 0 || charges.getForceShow() == 1){
					taxes.add(tax);
					if (!tax.getName().toLowerCase().contains("delivery charges")) {
						billTotal -= tax.getValue();
						chargeTaxes.add(tax);
					}
				}
				menuChargesTotal += tax.getValue();
			}
		} else {
			// Non-menu carts show computeDeliveryCharges() as their delivery-charges row.
			billTotal -= computeDeliveryCharges();
			// Non-menu carts always get a delivery-charges row, even when computeDeliveryCharges
			// returns 0.
			taxes.add(new Tax(activity.getString(R.string.delivery_charges), computeDeliveryCharges()));
		}

		// A wallet row needs something left to pay and a positive deduction. Menus/delivery carts
		// paying CASH have a deduction of 0, so they never show one.
		if(getRemainingAmount() > 0 && getWalletDeduction() > 0) {
			taxes.add(new Tax(activity.getString(R.string.jugnoo_cash, getString(R.string.app_name)), getWalletDeduction()));
		}

		// Savings rows are shown for fresh carts only, and only when positive.
		if(isFreshCart()){
			double totalSavings = calculateTotalSavings();
			if(totalSavings > 0) {
				taxes.add(new Tax(activity.getString(R.string.total_savings), totalSavings));
			}
		}

		// The total row shows the payable after wallet rounded to a whole number: 149.5 shows as
		// 150 and 149.4 as 149.
		totalTax.setValue(Math.round(getPayableAfterWallet()));
		taxes.add(totalTax);
		chargeTaxes.add(totalTax);
		if(chargesAdapter!=null)
			chargesAdapter.notifyDataSetChanged();
		// While the order-complete dialog is showing, the button text is left as it is.
		if(orderCompleteDialog==null|| orderCompleteDialog.getDialog()==null||!orderCompleteDialog.getDialog().isShowing()) {
			// Above zero, the button and slider read as "pay" with the amount formatted in the
			// response currency; a fully covered order reads "place order".
			if (getPayableAfterWallet() > 0) {
				activity.buttonPlaceOrder.setText(getString(R.string.pay_format, Utils.formatCurrencyAmount(getPayableAfterWallet(),
						currencyCode, currency)));
				activity.tvSlide.setText(getString(R.string.pay_format, Utils.formatCurrencyAmount(getPayableAfterWallet(),
						currencyCode, currency)));
			} else {
				activity.buttonPlaceOrder.setText(activity.getResources().getString(R.string.place_order));
				activity.tvSlide.setText(activity.getResources().getString(R.string.place_order));
			}
		}
		// Cashback is recomputed last, because it reads the amounts this pass just refreshed.
		updateCashback();
	}


	/**
	 * Fills promoCoupons for the current cart type, toggles the empty text, may auto-apply a
	 * coupon, recomputes the discount, then tells the user when the applied offer changed.
	 */
	private void loadPromoCoupons() {
		try {
			// Meals and grocery carts take the user's coupons as they are; menus and delivery
			// carts filter by the opened vendor's payment mode, and other carts by
			// getApplicablePaymentMode().
			if (cartType == 2) {
				promoCoupons = Data.userData.getCoupons( ProductType.MEALS, activity, false);
			} else if (cartType == 3) {
				promoCoupons = Data.userData.getCoupons( ProductType.GROCERY, activity, false);
			} else if (cartType == 4) {
				loadPromoCoupons(activity.getOpenedVendor().getApplicablePaymentMode(), ProductType.MENUS);
			} else if (cartType == 8) {
				loadPromoCoupons(activity.getOpenedVendor().getApplicablePaymentMode(), ProductType.DELIVERY_CUSTOMER);
			} else {
				loadPromoCoupons(getApplicablePaymentMode(), ProductType.FRESH);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A null list, for example when getCoupons returned null for meals or grocery, hides the
		// whole offers block.
		if (promoCoupons != null) {
			if (promoCoupons.size() > 0) {
				couponsRecyclerView.setVisibility(View.VISIBLE);
				noCouponsText.setVisibility(View.GONE);
			} else {
				couponsRecyclerView.setVisibility(View.GONE);
				noCouponsText.setVisibility(View.VISIBLE);
			}

			// resolveSelectedCoupon may reset the activity's selection, so it has to run before
			// the auto-apply check reads that selection.
			PromoCoupon suitableCoupon = resolveSelectedCoupon();
			// Auto-apply needs all of these: auto-apply enabled, the response flag at 1, a coupon
			// with an id above 0, no coupon chosen yet (the activity still holds the placeholder)
			// and the coupon's own auto-apply flag at 1.
			if (autoApplyEnabled && activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getPromoAutoApply() == 1
					&& suitableCoupon != null && suitableCoupon.getId() > 0 &&
					defaultCoupon.matches(activity.getSelectedPromoCoupon()) && suitableCoupon.getAutoApply()== 1) {
				activity.setSelectedPromoCoupon(suitableCoupon);
			}
			// The discount is recomputed after the selection may have changed and before the list
			// is handed to the adapter.
			updatePromoDiscount();
			promoCouponsAdapter.setList(promoCoupons);

			// restoreSavedCoupon is always called here, being the first operand. When it restores
			// nothing, the coupon from before the response is compared with the one now selected:
			// from none to one toasts applied, from one to none toasts removed, and from one to
			// another toasts applied.
			if (!restoreSavedCoupon() && suitableCoupon != null && activity.getSelectedPromoCoupon() != null
					&& !suitableCoupon.matches(activity.getSelectedPromoCoupon())) {
				if (suitableCoupon.matches(defaultCoupon) && !activity.getSelectedPromoCoupon().matches(defaultCoupon)) {
					Utils.showToast(activity, activity.getString(R.string.offer_applied) + ": " + activity.getSelectedPromoCoupon().getTitle());
				} else if (!suitableCoupon.matches(defaultCoupon) && activity.getSelectedPromoCoupon().matches(defaultCoupon)) {
					Utils.showToast(activity, activity.getString(R.string.offer_removed_alert));
				} else if (!(suitableCoupon.matches(defaultCoupon) || activity.getSelectedPromoCoupon().matches(defaultCoupon))) {
					Utils.showToast(activity, activity.getString(R.string.offer_applied) + ": " + activity.getSelectedPromoCoupon().getTitle());
				}
			}
		} else {
			couponsContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Shown for meals or menus/delivery carts, when cashback is enabled for the user and the
	 * response carries cashback info. Menus/delivery carts base it on the cart amount without
	 * subscription; meals carts base it on getTotalAmount.
	 */
	private void updateCashback() {
		if ((cartType == 2 || isMenuOrDeliveryCart())
				&& Data.userData != null && Data.userData.isCashbackEnabled()
				&& activity.getUserCheckoutResponse() != null
				&& activity.getUserCheckoutResponse().getCashbackInfo() != null) {
			double amount = isMenuOrDeliveryCart() ? getPayableAmount(false): getTotalAmount();
			Double cashback = activity.getUserCheckoutResponse().getCashbackInfo().calculateCashback(amount);
			// Other carts round the cashback against the order amount
			double roundedCashback = isMenuOrDeliveryCart() ? Math.round(cashback) : Math.round(amount - Math.round(amount - cashback));
			// Example of the two roundings: amount 390.5 with cashback 10.2 gives round(10.2) = 10
			// for menus carts, but round(390.5 - round(380.3)) = round(10.5) = 11 for other carts.
			if (roundedCashback > 0) {
				cashbackCard.setVisibility(View.VISIBLE);
				// A server message replaces the cashback placeholder with the formatted amount; an
				// empty message falls back to the local sentence.
				String cashbackText = TextUtils.isEmpty(activity.getUserCheckoutResponse().getCashbackInfo().getMessage()) ?
						activity.getString(R.string.you_will_receive_cashback_on_order, Utils.getDecimalFormat().format(roundedCashback))
						: activity.getUserCheckoutResponse().getCashbackInfo().getMessage()
								.replace("{{{cashback_value}}}",
										activity.getString(R.string.rupees_value_format,
												Utils.getDecimalFormat().format(roundedCashback)));
				this.cashbackText.setText(cashbackText);
			} else {
				cashbackCard.setVisibility(View.GONE);
			}
		} else {
			cashbackCard.setVisibility(View.GONE);
		}
	}


    private LinearLayout mainContentLayout;
    private TextView cartItemsText, cartTotalText, labelOrMinOrderView;

    private ImageView cartArrowIcon, cartSeparator;
    private LinearLayout cartExpansionLayout;

    private NonScrollListView cartListView;
    /**
     * Adapter for subItems, created by setupCartAdapter on the first successful response for
     * non-menu carts; before that it is null.
     */
    private FreshCartItemsAdapter cartItemsAdapter;

    private LinearLayout deliveryFromLayout;
    private RelativeLayout deliveryFromContainer, deliveryAddressLayout, cartTopLayout;
    private TextView restNameView, restAddressView, deliveryInstructionsView;
    /**
     * Flat list of slots from every day group, rebuilt in place by updateDeliverySlots, so the
     * slot adapter keeps the same list object.
     */
    private ArrayList<Slot> deliverySlots = new ArrayList<>();
    private TextView noDeliverySlotText;
    private TextView chooseVehicleView;

    private LinearLayout deliverySlotContainer;
    private LinearLayout deliveryVehiclesLayout;

    private RelativeLayout paytmLayout, addPayStackCardLayout, freeChargeLayout, otherModesLayout,
            upiLayout, cashLayout, jugnooPayLayout, iciciUpiLayout;

    private EditText iciciVpaInput;

    private TextView paytmBalanceText, payStackCardNumberText,
            otherModesView, upiText, iciciHintText, upiCashbackText;
    private ImageView addMobikwikIcon, addFreeChargeIcon, addJugnooPayIcon, otherModesRadio, payStackIcon, upiRadio,
            paytmRadio, stripeRadio, payStackRadio, iciciRadio,
            mobikwikRadio, freeChargeRadio, jugnooPayRadio;

    private RecyclerView deliverySlotsRecyclerView, stripeCardsRecyclerView;
    private ImageView addressIcon;
    private TextView addressText;
    private LinearLayout paymentModesLayout;
    private RelativeLayout rootLayout;
    private NonScrollListView chargesListView;

    /**
     * Currency from the last successful checkout response, used with currencyCode for the pay
     * button and wallet dialogs; empty until then.
     */
    private String currency = "";

    /**
     * Order analytics, cleared and refilled on every placeOrder; logPurchaseAnalytics later adds
     * the charged order id.
     */
    HashMap<String, Object> analyticsParams = new HashMap<>();

    private RecyclerView vehiclesRecyclerView;
    /**
     * Vehicle type sent with checkout and order requests. The 2217 assigned in onCreateView is a
     * value that neither fetchCheckoutDetails nor placeOrder ever sends.
     */
    private int selectedVehicleTypeId;
    private Button addStarButton;
    /**
     * Plan the user added with the star button. Every refreshCheckout receives it, and checkout
     * and order requests send it as subscription_info; onSubscriptionRemoved sets it back to null.
     */
    private SubscriptionData.Subscription subscription = null;

    /**
     * Set for a reorder and after the cart-change dialog's back path refreshed the cart;
     * clearState resets it once an order attempt has been made.
     */
    private boolean isPlacingOrder = false;
    /**
     * Wallet balance API object, created on the first fetchWalletBalance call and reused by later
     * ones.
     */
    private ApiFetchWalletBalance walletBalanceApi = null;
    /**
     * 0 until the vehicle adapter is first attached to the list; later setVehicleList calls only
     * give the adapter the new vehicles.
     */
    private int vehicleAdapterSetCount = 0;
    /**
     * Starts at -1 and is reset to -1 for every menus/delivery cart.
     * -1 means no vehicle is selected. A vehicle_type is sent only when this is set and
     * vehiclesList is non-empty.
     * -1 means no vehicle selected. The id actually sent is selectedVehicleTypeId.
     */
    private int selectedVehicleIndex = -1;
    /**
     * Set by every cart edit on this screen. A successful checkout response scrolls to the
     * selected coupon and then clears it, and onResumeCheckout refetches while it is set.
     */
    private boolean cartChanged = false;
    /**
     * Set by onOrderPlaced, so onStop keeps the activity's checkout-active flag while the screen
     * leaves for the completion flow.
     */
    private boolean isNavigatingAway = false;

    private String fatafatTitle = "";
    private TextView orderViaFatafatText;
    private boolean couponApplied = false;
    // raw x of the touch that started the pay slider
    private float sliderTouchStartX;
    private int checkoutIndex;

    /**
     * Builds the screen, reads cartType, prepares cart state for its kind and wires every
     * listener. No checkout data is fetched here; onViewCreated and onResume post that work.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_fresh_checkout_merged, container, false);
        // The placeholder coupon is recreated with localized text here. This has to happen before
        // setSelectedPromoCoupon(defaultCoupon) below and before any coupon logic compares against
        // it.
        defaultCoupon = new CouponInfo(-1, getString(R.string.dont_apply_coupon_on_this_ride));
        cartChanged = false;
        // The host must be a FreshActivity, or this cast throws.
        activity = (FreshActivity) getActivity();
        activity.setCheckoutMergedFragment(this);
        activity.setRefreshCart(false);
        // Read before any isMenuOrDeliveryCart() call below, since every such branch depends on
        // it; the default is Data.appType.
        cartType = Prefs.with(activity).getInt("sp_apptype", Data.appType);
        GAUtils.trackScreenView(activity.getGaCategory() + "Checkout ");
        GAUtils.trackScreenView(activity.getGaCategory() + "Checkout V2 ");
        labelOrMinOrderView = (TextView) rootView.findViewById(R.id.labelOrMinOrder);
        labelOrMinOrderView.setTypeface(labelOrMinOrderView.getTypeface(), Typeface.BOLD);
        rootLayout = (RelativeLayout) rootView.findViewById(R.id.linearLayoutRoot);

        minOrderLabelView = (TextView) rootView.findViewById(R.id.tv_min_order_label);
        llMinOrderBox = (LinearLayout) rootView.findViewById(R.id.layout_min_order);

        orderViaFatafatText = (TextView) rootView.findViewById(R.id.tv_order_via_fatafaat);
        orderViaFatafatText.setTypeface(orderViaFatafatText.getTypeface(), Typeface.BOLD);
        orderViaFatafatText.setText(getString(R.string.action_order_via_fatafat, getString(R.string.fatafat_text)));
        // The order-via-chat link sends the cart summary to the store's chat through
        // sendOrderViaChat; a failure there is printed and the screen stays.
        orderViaFatafatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    GAUtils.event("FATAFAT 3.0 ", "Min Order ", "Order Via Fatafat ");
                    sendOrderViaChat(activity, cartItems, subItems, activity, orderAmount, currencyCode, currency);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            if (rootLayout != null) {
                new ASSL(activity, rootLayout, 1134, 720, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        isPlacingOrder = false;
        this.ottoBus = activity.getBus();
        isNavigatingAway = false;
        checkoutSaveData = new CheckoutSaveData();

        // Menus/delivery carts reset the vehicle state and rebuild cartItems from the menu
        // response. Any failure is printed, and the list keeps whatever was added before it.
        if (isMenuOrDeliveryCart()) {
            try {
                if (cartItems == null) {
                    cartItems = new ArrayList<>();
                }
                cartItems.clear();
                vehicleTypeAdapter = null;
                selectedVehicleTypeId = 2217;
                selectedVehicleIndex = -1;
                vehiclesList = null;
                couponApplied = false;
                vehicleAdapterSetCount = 0;
                checkCouponFromHome();
                // The cleared list is passed in, so collectCartItems fills the same object the
                // adapter will later use.
                cartItems = collectCartItems(activity, cartItems);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Other carts read their lines from the activity.
            subItems = activity.getSubItemsInCart();
            try {
                if (cartType == 2 && activity.getProductsResponse() != null && activity.getProductsResponse().getCategories() != null) {
                    activity.getProductsResponse().getCategories().get(0).getCategoryId().intValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A pending reorder selects its address only when that address matches a saved place; the
        // reorder flag and isPlacingOrder are set either way.
        try {
            if (Data.getReorderDatum() != null) {
                List<SearchResult> searchResults = new HomeUtil().getSavedPlaces(activity);
                for (SearchResult searchResult : searchResults) {
                    if (Data.getReorderDatum().getDeliveryAddress().equals(searchResult.getAddress())) {
                        activity.setSelectedAddress(Data.getReorderDatum().getDeliveryAddress());
                        activity.setSelectedAddressType(Data.getReorderDatum().getDeliveryAddressType());
                        break;
                    }
                }
                // Set even when no saved place matched the reorder address.
                activity.setAddressFromReorder(true);
                isPlacingOrder = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Data.setReorderDatum(null);
        activity.setLastCartLatLng(new LatLng(activity.getSelectedLatLng().latitude, activity.getSelectedLatLng().longitude));
        ((TextView) rootView.findViewById(R.id.textViewDeliverySlot)).setTypeface(Fonts.mediumFont(activity));
        ((TextView) rootView.findViewById(R.id.textViewDeliveryAddress)).setTypeface(Fonts.mediumFont(activity));
        ((TextView) rootView.findViewById(R.id.textViewPaymentVia)).setTypeface(Fonts.mediumFont(activity));
        ((TextView) rootView.findViewById(R.id.textViewOffers)).setTypeface(Fonts.mediumFont(activity));


        cartTopLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutCartTop);
        cartItemsText = (TextView) rootView.findViewById(R.id.textViewCartItems);
        cartItemsText.setTypeface(Fonts.mediumFont(activity));
        cartTotalText = (TextView) rootView.findViewById(R.id.textViewCartTotalUndiscount);
        cartTotalText.setTypeface(Fonts.mediumFont(activity));

        cartArrowIcon = (ImageView) rootView.findViewById(R.id.imageViewCartArrow);
        deleteCartIcon = (ImageView) rootView.findViewById(R.id.imageViewDeleteCart);
        cartSeparator = (ImageView) rootView.findViewById(R.id.imageViewCartSep);
        cartExpansionLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutCartExpansion);

        becomeStarView = (TextView) rootView.findViewById(R.id.tvBecomeStar);
        becomeStarView.setTypeface(Fonts.mediumFont(activity));
        becomeStarView.setText(getString(R.string.become_a_jugnoo_star, getString(R.string.app_name)));

        titleText = (TextView) rootView.findViewById(R.id.tvStarOffer);
        titleText.setTypeface(Fonts.mediumFont(activity));

        cartListView = (NonScrollListView) rootView.findViewById(R.id.listViewCart);
        stripeCardsRecyclerView = (RecyclerView) rootView.findViewById(R.id.rvStripeCards);
        stripeCardsRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        stripeCardsRecyclerView.setHasFixedSize(false);


        payStackCardsRecyclerView = (RecyclerView) rootView.findViewById(R.id.rvPayStackCards);
        payStackCardsRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        payStackCardsRecyclerView.setHasFixedSize(false);

        chargesListView = (NonScrollListView) rootView.findViewById(R.id.listViewCharges);


        // Both rows start at the cart subtotal so the bill has content before the first response;
        // refreshBill replaces the lists on the first rebuild.
        taxes = new ArrayList<>();
        chargeTaxes = new ArrayList<>();
        subTotalTax = new Tax(activity.getString(R.string.sub_total), activity.getCartSubTotal());
        totalTax = new Tax(activity.getString(R.string.total).toUpperCase(), activity.getCartSubTotal());
        taxes.add(subTotalTax);
        taxes.add(totalTax);


        deliverySlotContainer = (LinearLayout) rootView.findViewById(R.id.linearLayoutDeliverySlot);

        deliverySlotsRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewDeliverySlots);

        deliverySlotsRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        deliverySlotsRecyclerView.setItemAnimator(new DefaultItemAnimator());
        deliverySlotsRecyclerView.setHasFixedSize(false);

        // The adapter is bound to the deliverySlots list object, which updateDeliverySlots refills
        // in place.
        deliverySlotsAdapter = new DeliverySlotsAdapter(activity, deliverySlots, this);
        deliverySlotsRecyclerView.setAdapter(deliverySlotsAdapter);

        noDeliverySlotText = (TextView) rootView.findViewById(R.id.textViewNoDeliverySlot);
        noDeliverySlotText.setTypeface(Fonts.mediumFont(activity));
        noDeliverySlotText.setVisibility(View.GONE);

        // Menus/delivery carts hide the slot picker; the place-order checks ask for a slot only
        // for other carts.
        if (isMenuOrDeliveryCart()) {
            deliverySlotContainer.setVisibility(View.GONE);
        }

        deliveryInstructionsView = (TextView) rootView.findViewById(R.id.textViewDeliveryInstructions);
        deliveryInstructionsView.setTypeface(Fonts.mediumFont(activity));
        deliveryInstructionsEdit = (EditText) rootView.findViewById(R.id.editTextDeliveryInstructions);
        deliveryInstructionsEdit.setTypeface(Fonts.regularFont(activity));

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
        addressTypeText = (TextView) rootView.findViewById(R.id.textViewAddressName);
        addressTypeText.setTypeface(Fonts.mediumFont(activity));
        addressText = (TextView) rootView.findViewById(R.id.textViewAddressValue);
        addressText.setTypeface(Fonts.regularFont(activity));
        addAddressText = (TextView) rootView.findViewById(R.id.tv_no_address_alert);

        deliveryFromLayout = (LinearLayout) rootView.findViewById(R.id.llDeliveryFrom);
        deliveryFromContainer = (RelativeLayout) rootView.findViewById(R.id.rlDeliveryFrom);
        restNameView = (TextView) rootView.findViewById(R.id.tvRestName);
        restAddressView = (TextView) rootView.findViewById(R.id.tvRestAddress);

        minOrderShadowView = rootView.findViewById(R.id.shadow_top_min_order);

        paymentModesLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutWalletContainer);
        // Hidden until refreshPaymentOptions finds at least one configured mode.
        paymentModesLayout.setVisibility(View.GONE);

        paytmLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutPaytm);

        stripeCardLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutStripeCard);
        addPayStackCardLayout = (RelativeLayout) rootView.findViewById(R.id.relativeAddPayStackCard);
        iciciUpiLayout = (RelativeLayout) rootView.findViewById(R.id.rlIciciUpi);
        mobikwikLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutMobikwik);
        freeChargeLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutFreeCharge);
        jugnooPayLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutJugnooPay);
        cashLayout = (RelativeLayout) rootView.findViewById(R.id.relativeLayoutCash);
        iciciVpaInput = (EditText) rootView.findViewById(R.id.edtIciciVpa);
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
        stripeCardNumberText = (TextView) rootView.findViewById(R.id.tvStripeCardNumber);
        payStackCardNumberText = (TextView) rootView.findViewById(R.id.tvPayStackCardNumber);
        stripeCardIcon = (ImageView) rootView.findViewById(R.id.ivStripeCardIcon);
        payStackIcon = (ImageView) rootView.findViewById(R.id.ivPayStackIcon);
        paytmBalanceText.setTypeface(Fonts.mediumFont(activity));
        stripeCardNumberText.setTypeface(Fonts.mediumFont(activity));
        payStackCardNumberText.setTypeface(Fonts.mediumFont(activity));
        mobikwikBalanceText = (TextView) rootView.findViewById(R.id.textViewMobikwikValue);
        mobikwikBalanceText.setTypeface(Fonts.mediumFont(activity));
        freeChargeBalanceText = (TextView) rootView.findViewById(R.id.textViewFreeChargeValue);
        freeChargeBalanceText.setTypeface(Fonts.mediumFont(activity));
        ((TextView) rootView.findViewById(R.id.textViewCash)).setTypeface(Fonts.mediumFont(activity));
        ((TextView) rootView.findViewById(R.id.textViewJugnooPay)).setTypeface(Fonts.mediumFont(activity));

        otherModesLayout = (RelativeLayout) rootView.findViewById(R.id.rlOtherModesToPay);
        otherModesRadio = (ImageView) rootView.findViewById(R.id.ivOtherModesToPay);
        otherModesView = (TextView) rootView.findViewById(R.id.tvOtherModesToPay);


        upiLayout = (RelativeLayout) rootView.findViewById(R.id.rlUPI);
        upiRadio = (ImageView) rootView.findViewById(R.id.ivUPI);
        upiText = (TextView) rootView.findViewById(R.id.tvUPI);

        // Promo coupons
        noCouponsText = (TextView) rootView.findViewById(R.id.tvNoAvailableOffers);
        noCouponsText.setTypeface(Fonts.mediumFont(activity));
        couponsContainer = (LinearLayout) rootView.findViewById(R.id.linearLayoutOffers);
        couponsRecyclerView = (RecyclerView) rootView.findViewById(R.id.listViewOffers);
        couponsRecyclerView.setNestedScrollingEnabled(false);
        couponsRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // The coupon adapter uses this fragment as its callback, so selectPromoCoupon,
        // removeCoupon and onCouponSubmitted receive its events.
        promoCouponsAdapter = new PromoCouponsRecyclerAdapter(activity, R.layout.list_item_fresh_promo_coupon,
                promoCoupons, this, couponsRecyclerView);
        couponsRecyclerView.setAdapter(promoCouponsAdapter);

        mainContentLayout = (LinearLayout) rootView.findViewById(R.id.linearLayoutMain);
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
        vehiclesRecyclerView = (RecyclerView) rootView.findViewById(R.id.rvVehicles);
        vehiclesRecyclerView.setVisibility(View.GONE);
        vehiclesRecyclerView.setLayoutManager(new LinearLayoutManagerForResizableRecyclerView(activity, RecyclerView.HORIZONTAL, false));
        vehiclesRecyclerView.setItemAnimator(new DefaultItemAnimator());

        try {
            activity.sliderText.setText(getString(R.string.swipe_to_confirm));
        } catch (Exception e) {

        }

        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // This params object is kept and changed by the touch handler and animateSlider, then
        // reapplied with updateViewLayout.
        sliderLayoutParams =
                (RelativeLayout.LayoutParams) activity.tvSlide.getLayoutParams();

        upiCashbackText = (TextView) rootView.findViewById(R.id.tvUPICashback);
        upiCashbackText.setTypeface(upiCashbackText.getTypeface(), Typeface.ITALIC);

        // Parses the plan from subscriptionJson, keeps it as subscription and refreshes checkout
        // with it; showBecomeStarSection must have filled the JSON first.
        addStarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subscription = new Gson().fromJson(subscriptionJson, SubscriptionData.Subscription.class);
                refreshCheckout(subscription, false);
                GAUtils.event(activity.getGaCategory(), "Checkout Subscription Added ", subscription.getPlanName());
            }
        });

        // Setting a click listener makes the container clickable, so taps on it are consumed
        // instead of reaching views underneath.
        activity.rlSliderContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // Going back to the store. When neither menu data nor delivery store data is loaded, the
        // activity is first told to reload restaurants.
        deliveryFromContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof FreshActivity) {
                    if (isMenuOrDeliveryCart())
                        GAUtils.event(activity.getGaCategory(), "Checkout ", "Delivery From Clicked ");
                }
                if (activity.getMenuProductsResponse() == null && activity.getDeliveryStoreData() == null) {
                    activity.refreshRestaurants = true;
                }

                activity.performBackPressed(false);
            }
        });

        deliveryFromContainer.setMinimumHeight((int) (116f * ASSL.yScale()));
        cashLayout.setOnClickListener(paymentClickListener);
        paytmLayout.setOnClickListener(paymentClickListener);
        stripeCardLayout.setOnClickListener(paymentClickListener);
        addPayStackCardLayout.setOnClickListener(paymentClickListener);
        mobikwikLayout.setOnClickListener(paymentClickListener);
        freeChargeLayout.setOnClickListener(paymentClickListener);
        jugnooPayLayout.setOnClickListener(paymentClickListener);
        upiLayout.setOnClickListener(paymentClickListener);
        otherModesLayout.setOnClickListener(paymentClickListener);
        iciciUpiLayout.setOnClickListener(paymentClickListener);
        // Every new checkout screen starts with no coupon selected on the activity.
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
                // returns to the start. This check needs getOpenedVendor() to be non-null for
                // menus/delivery carts.
                if (isMenuOrDeliveryCart() && getPayableAmount(false) < activity.getOpenedVendor().getMinimumOrderAmount()) {
                    Utils.showToast(activity, getResources().getString(R.string.minimum_order_amount_is_format,
                            Utils.getMoneyDecimalFormat().format(activity.getOpenedVendor().getMinimumOrderAmount())));
                    resetSlider();
                } else if (activity.buttonPlaceOrder.getText().toString().equalsIgnoreCase(getActivity().getResources().getString(R.string.connection_lost_try_again))) {
                    refreshCheckout(subscription, false);
                } else if (!isMenuOrDeliveryCart() && activity.getSelectedSlot() == null) {
                    product.clicklabs.jugnoo.utils.Utils.showToast(activity, activity.getResources().getString(R.string.please_select_a_delivery_slot));
                    resetSlider();
                } else if (!isAddressMissing() && !TextUtils.isEmpty(activity.getSelectedAddress())) {
                    // The wallet core checks the chosen option against the cart subtotal; when it
                    // refuses, the slider resets and nothing is sent.
                    if (MyApplication.getInstance().getWalletCore().checkPaymentOption(activity, activity.getPaymentOption().getOrdinal(), activity.getCartSubTotal())) {
                        activity.setSpecialInstructions(deliveryInstructionsEdit.getText().toString().trim());
                        validateAndPlaceOrder();
                        // clearState runs as soon as validateAndPlaceOrder returns, before any
                        // server reply or any choice in the confirm dialog.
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

        deleteCartIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.deleteCart();
            }
        });

        // Tapping the cart header toggles the item list and turns the arrow between 0 and 180
        // degrees; the delete icon stays hidden in both states.
        cartTopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cartListView.getVisibility() == View.VISIBLE) {
                    cartSeparator.setVisibility(View.GONE);
                    cartListView.setVisibility(View.GONE);
                    deleteCartIcon.setVisibility(View.GONE);
                    cartArrowIcon.setRotation(180);
                } else {
                    cartSeparator.setVisibility(View.VISIBLE);
                    cartListView.setVisibility(View.VISIBLE);
                    deleteCartIcon.setVisibility(View.GONE);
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

            // Each change in the notes box is written straight to the activity.
            @Override
            public void afterTextChanged(Editable s) {

                activity.setSpecialInstructions(s + "");
            }
        });


        // Notes saved on an earlier visit are restored into the activity.
        checkoutSaveData = activity.getCheckoutSaveData();
        activity.setSpecialInstructions(checkoutSaveData.getSpecialNote());
        cartExpansionLayout.setVisibility(View.VISIBLE);
        deleteCartIcon.setVisibility(View.GONE);
        // Marks checkout active on the activity; onStop clears it unless an order was just placed.
        activity.setCheckoutActive(true);

        // Drives the pay slider. The thumb follows the finger inside the track, the overlay alpha
        // shows progress, and releasing far enough presses the place-order button. Positions are
        // raw screen x minus the track's start margin.
        activity.tvSlide.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motion) {
                switch (motion.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        sliderTouchStartX = motion.getRawX();
                        GAUtils.event(activity.getGaCategory(), "Checkout ", "Pay Slider Started ");
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The thumb moves only while its centre stays inside the track. With a 600
                        // px track and a 100 px thumb, x must lie strictly between 50 and 550.
                        if (motion.getRawX() - getSliderMarginStart() > activity.tvSlide.getWidth() / 2 && motion.getRawX() - getSliderMarginStart() < activity.relativeLayoutSlider.getWidth() - activity.tvSlide.getWidth() / 2) {
                            // Both leftMargin and marginStart are set, so the position holds in
                            // either layout direction.
                            sliderLayoutParams.leftMargin = (int) getSliderOffset(motion.getRawX() - getSliderMarginStart());
                            sliderLayoutParams.setMarginStart((int) getSliderOffset(motion.getRawX() - getSliderMarginStart()));
                            activity.relativeLayoutSlider.updateViewLayout(activity.tvSlide, sliderLayoutParams);
                            activity.sliderText.setVisibility(View.VISIBLE);
                            // Alpha is the finger's share of the travel: x 300 in a 600 px track
                            // with a 100 px thumb gives 300 / 500 = 0.6, and exactly 0.6 still
                            // shows the hint.
                            float alphaPer = (motion.getRawX() - getSliderMarginStart()) / (activity.relativeLayoutSlider.getWidth() - activity.tvSlide.getWidth());
                            activity.viewAlpha.setAlpha(alphaPer);
                            if (alphaPer > 0.6f)
                                activity.sliderText.setVisibility(View.GONE);
                            else
                                activity.sliderText.setVisibility(View.VISIBLE);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Releasing short of 60% of (track width minus half a thumb) snaps back. A
                        // 600 px track with a 100 px thumb gives a threshold of 0.6 × 550 = 330
                        // px.
                        if (motion.getRawX() - getSliderMarginStart() < 0.6f * (activity.relativeLayoutSlider.getWidth() - activity.tvSlide.getWidth() / 2)) {
                            resetSlider();
                        } else {
                            animateSlider(sliderLayoutParams.getMarginStart(), activity.relativeLayoutSlider.getWidth() - activity.tvSlide.getWidth());
                            setSliderConfirmed();
                            // A finished swipe presses the place-order button, so the slider and
                            // the button share one validation path.
                            activity.buttonPlaceOrder.performClick();
                            GAUtils.event(activity.getGaCategory(), "Checkout ", "Pay Slider Ended ");

                        }

                        break;
                }
                // Every touch on the thumb is consumed.
                return true;
            }
        });


        try {
            // The user's flag decides between the slider and the plain button; only one of them is
            // visible.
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

        // The slider starts at rest, and the chat link is hidden until a response asks for it.
        resetSlider();

        setMinOrderLabelVisible(false);
        return rootView;
    }

    /**
     * Pay view visibility saved when the screen is hidden and restored when it is shown again.
     */
    private boolean payViewVisible;
    /**
     * True from startUpiPayment until a final status or the dialog timer ends. onResume restarts
     * polling while it is set.
     */
    private boolean isCheckoutPolling;
    /**
     * Promo discount from the selected coupon. updatePromoDiscount writes it and getTotalDiscount
     * adds it.
     */
    private double amountDiscount = 0.0;
    private RecyclerView stripeCardsRecycler, payStackCardsRecycler;
    private ImageView jugnooRadio, becomeStarImageView;
    private TextView totalText, 
            walletText, walletCostText;
    private RelativeLayout deliverySlotsLayout;

    /**
     * Merchant VPA from the ICICI_UPI config, shown in the hint and passed to the payment request
     * dialog.
     */
    private String merchantVpa;
    private final String logTag = FreshCheckoutMergedFragment.class.getSimpleName();

    /**
     * Registered in onStart for wallet update broadcasts. It resets the option to the wallet
     * core's default and reruns onResume to redraw. onDestroyView and onOrderPlaced unregister it.
     */
    private BroadcastReceiver checkoutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            activity.setPaymentOption(getCurrentPaymentOption());

            onResume();
        }
    };

    // Re-schedules itself while the ICICI payment status is being polled
    private Runnable pollingRunnable = new Runnable() {

        @Override
        public void run() {
            fetchIciciPaymentStatus();
            // The interval comes from startUpiPayment. The chain stops only when removeCallbacks
            // runs: in onPause, at the timer end or on a final status.
            activity.getHandler().postDelayed(this, pollIntervalMs);
        }
    };


    @Override
    public void onDestroy() {
        super.onDestroy();
        ASSL.releaseViews(rootLayout);
        System.gc();
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onStart.
        super.onDestroyView();
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(checkoutReceiver);
    }

    /**
     * Showing the screen again reattaches the host's UI for this fragment and reruns onResume, so
     * payments and checkout refresh. Pay view visibility is saved on hide and restored on show.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            activity.setupFragmentUi(this);
            onResume();
            activity.setPayViewVisible(payViewVisible);
        } else {
            payViewVisible = activity.isPayViewVisible();
        }
    }

    /**
     * Stops polling, pauses the dialog timer and stops listening for status broadcasts; onResume
     * undoes all three.
     */
    @Override
    public void onPause() {
        super.onPause();

        activity.getHandler().removeCallbacks(pollingRunnable);
        if (checkoutPaymentDialog != null) checkoutPaymentDialog.pauseTimer();
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(iciciPaymentStatusReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // All work is skipped unless this is the activity's top fragment.
        if (activity.getTopFragment() instanceof FreshCheckoutMergedFragment) {
            try {
                // Posted 150 ms later. refreshCheckout is skipped while the order-complete or
                // payment dialog shows, so a finished or pending order is not reloaded underneath
                // it.
                activity.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        refreshPaymentOptions();
                        updatePaymentUi();
                        if ((orderCompleteDialog == null || orderCompleteDialog.getDialog() == null ||
                                !orderCompleteDialog.getDialog().isShowing())
                                && (checkoutPaymentDialog == null || !checkoutPaymentDialog.isShowing())) {
                            refreshCheckout(subscription, false);
                        }
                    }
                }, 150);

                // Subscribers never see the become-star card.
                if (Data.userData != null
                        && Data.userData.isSubscriptionActive()) {
                    becomeStarCard.setVisibility(View.GONE);
                }
                if (isCheckoutPolling) {
                    // Polling resumes 1 s after returning. The runnable then re-posts itself. A
                    // chain still queued (onResume called by hand, without onPause) is replaced.
                    activity.getHandler().removeCallbacks(pollingRunnable);
                    activity.getHandler().postDelayed(pollingRunnable, 1 * 1000);
                }
                if (checkoutPaymentDialog != null && checkoutPaymentDialog.isShowing()) {
                    checkoutPaymentDialog.resumeTimer();
                }
                // Registered once, however often onResume runs without onPause.
                LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(iciciPaymentStatusReceiver);
                LocalBroadcastManager.getInstance(getActivity()).registerReceiver(iciciPaymentStatusReceiver,
                        iciciPaymentStatusFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        // The Otto bus registration here pairs with the unregister in onStop. The wallet receiver
        // stays registered while stopped and is unregistered in onDestroyView, so a start after a
        // stop first drops the earlier registration.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(checkoutReceiver);
        LocalBroadcastManager.getInstance(activity).registerReceiver(checkoutReceiver, new IntentFilter("INTENT_ACTION_WALLET_UPDATE"));
        // Otto registration comes before super.onStart, so events posted during the start reach
        // this screen.
        ottoBus.register(this);
        super.onStart();

    }

    @Override
    public void onStop() {
        // isNavigatingAway keeps the checkout-active flag when the screen stops because an order
        // was just placed.
        ottoBus.unregister(this);
        if (!isNavigatingAway) {
            activity.setCheckoutActive(false);
        }
        super.onStop();
    }

    /**
     * A successfully added address redraws the address row.
     */
    @Subscribe
    public void onUpdateListEvent(AddressAdded event) {
        if (event.success) {
            updateAddressView();
        }
    }

    /**
     * After 50 ms this redraws the address and the store label, refreshes the bill and minimum
     * order, fetches the wallet balance, and pads the root by the pay view's measured height so
     * the bottom content stays above it.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.activity.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                FreshCheckoutMergedFragment.this.updateAddressView();
                FreshCheckoutMergedFragment.this.updateAddressLabel("");
                FreshCheckoutMergedFragment.this.refreshMinOrderState();
                FreshCheckoutMergedFragment.this.fetchWalletBalance();
                FreshCheckoutMergedFragment.this.rootLayout.setPaddingRelative(0, 0, 0, FreshCheckoutMergedFragment.this.activity.llPayViewContainer.getMeasuredHeight());
            }
        }, 50L);
    }

    /**
     * A missing menus mode for cartType 1, or -1 from the delivery info for cartType 2, falls back
     * to BOTH, as do all other cart types and the case with no response.
     */
    private int getApplicablePaymentMode() {
        return cartType == 1 && activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getMenusPaymentInfo().getApplicablePaymentMode() != null ?
                activity.getUserCheckoutResponse().getMenusPaymentInfo().getApplicablePaymentMode() :
                (cartType == 2 && activity.getUserCheckoutResponse() != null
                        && activity.getUserCheckoutResponse().getDeliveryPaymentInfo().getApplicablePaymentMode() != -1 ? activity.getUserCheckoutResponse().getDeliveryPaymentInfo().getApplicablePaymentMode() : ApplicablePaymentMode.BOTH.getOrdinal());
    }

    /**
     * Start margin of the track; subtracting it from a raw touch x gives the position inside the
     * track.
     */
    private float getSliderMarginStart() {
        return ((RelativeLayout.LayoutParams) this.activity.relativeLayoutSlider.getLayoutParams()).getMarginStart();
    }


    private PaymentOption getCurrentPaymentOption() {
        return MyApplication.getInstance().getWalletCore().getDefaultPaymentOption();
    }

    /**
     * Promo discount plus the delivery-info charge computed on orderAmount; without delivery info
     * only the promo part counts. Example: 50 + 30 = 80.
     */
    private double getTotalDiscount() {
        return this.activity.getUserCheckoutResponse() != null && this.activity.getUserCheckoutResponse().getDeliveryInfo() != null ?
                this.amountDiscount + this.activity.getUserCheckoutResponse().getDeliveryInfo().calculateCharges(this.orderAmount) :
                this.amountDiscount;
    }

    // Sum over the items of (listed price - price) * selected quantity
    private double calculateTotalSavings() {
        // Items with an empty old price are skipped. A parse error stops the loop and returns what
        // was added so far.
        double savings = 0.0D;

        try {
            Iterator<SubItem> iterator = this.subItems.iterator();

            while (true) {
                SubItem subItem;
                do {
                    if (!iterator.hasNext()) {
                        return savings;
                    }

                    subItem = iterator.next();
                } while (TextUtils.isEmpty(subItem.getOldPrice()));

                // Example: old price "60", price 50 and 2 selected add 20.
                savings += (Double.parseDouble(subItem.getOldPrice()) - subItem.getPrice()) * subItem.getQuantitySelected();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return savings;
        }
    }

    /**
     * Without a checkout response there is no discount. Otherwise it depends on both orderAmount
     * and getTotalDiscount().
     */
    private double getPromoDiscount() {
        return this.activity.getUserCheckoutResponse() != null ?
                this.activity.getUserCheckoutResponse().calculateDiscount(this.orderAmount, this.getTotalDiscount()) :
                0.0D;
    }

    private boolean isFreshCart() {
        return this.cartType == 1;

    }

    private boolean isMenusCart() {
        return this.cartType == 4;

    }

    /**
     * Otherwise the wallet covers up to the remaining amount: remaining 200 with balance 80
     * deducts 80, and with balance 500 deducts 200.
     */
    private double getWalletDeduction() {
        return this.isMenuOrDeliveryCart() && this.activity.getPaymentOption() == PaymentOption.CASH ? 0.0D :
                Math.min(this.getRemainingAmount(), Data.userData.getWalletBalance());
    }

    /**
     * Rebuilds the payment list from the wallet core's config: the rows are detached and each
     * enabled mode's row is added in config order, then JUGNOO_PAY for non-menu carts when pay
     * data exists and is enabled. A null or empty config leaves the list as it was.
     * updateSelectedPaymentMode always runs at the end, even after an exception.
     */
    private void refreshPaymentOptions() {

        try {
            ArrayList<PaymentModeConfigData> modes = MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas();

            if (modes != null && modes.size() > 0) {
                paymentModesLayout.setVisibility(View.VISIBLE);
                // Detaches the row views created in onCreateView so they can be added again in the
                // new order.
                paymentModesLayout.removeAllViews();
                for (PaymentModeConfigData paymentModeConfigData : modes) {

                    if (paymentModeConfigData.getEnabled() == 1) {
                        if (paymentModeConfigData.getPaymentOption() == PaymentOption.PAYTM.getOrdinal()) {
                            paymentModesLayout.addView(paytmLayout);
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.MOBIKWIK.getOrdinal()) {
                            paymentModesLayout.addView(mobikwikLayout);
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.FREECHARGE.getOrdinal()) {
                            paymentModesLayout.addView(freeChargeLayout);
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.CASH.getOrdinal()) {
                            paymentModesLayout.addView(cashLayout);
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.RAZOR_PAY.getOrdinal()) {
                            paymentModesLayout.addView(otherModesLayout);
                            otherModesView.setText(paymentModeConfigData.getDisplayName());
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.UPI_RAZOR_PAY.getOrdinal()) {
                            paymentModesLayout.addView(upiLayout);
                            upiText.setText(paymentModeConfigData.getDisplayName());
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.ICICI_UPI.getOrdinal()) {
                            paymentModesLayout.addView(iciciUpiLayout);
                            // The watcher is removed while the VPA is prefilled, so setText does
                            // not switch the option to ICICI_UPI.
                            iciciVpaInput.removeTextChangedListener(iciciUpiTextWatcher);
                            iciciVpaInput.setText(paymentModeConfigData.getUserVpa());
                            if (paymentModeConfigData.getUserVpa() != null && paymentModeConfigData.getUserVpa().length() > 0)
                                iciciVpaInput.setSelection(paymentModeConfigData.getUserVpa().length());
                            iciciVpaInput.addTextChangedListener(iciciUpiTextWatcher);
                            // The hint below the input shows the merchant VPA.
                            merchantVpa = paymentModeConfigData.getMerchantVpa();
                            iciciHintText.setText(activity.getString(R.string.label_below_icici_payment_edt, merchantVpa));
                            upiCashbackText.setText(!TextUtils.isEmpty(paymentModeConfigData.getUpiInfoText()) ? paymentModeConfigData.getUpiInfoText() : "");
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.STRIPE_CARDS.getOrdinal()) {
                            // Card rows are offered only when the opened vendor accepts online
                            // payment, mode BOTH or ONLINE.
                            if (activity.getOpenedVendor().getApplicablePaymentMode() == ApplicablePaymentMode.BOTH.getOrdinal() || activity.getOpenedVendor().getApplicablePaymentMode() == ApplicablePaymentMode.ONLINE.getOrdinal()) {
                                if (paymentModeConfigData.getCardsData() != null) {
                                    paymentModesLayout.addView(stripeCardsRecyclerView);
                                    // A new adapter over the saved cards is made on each refresh;
                                    // picking a card stores its id under selected_stripe_card and
                                    // selects STRIPE_CARDS.
                                    stripeCardAdapter = new StripeCardAdapter(paymentModeConfigData.getCardsData(), stripeCardsRecyclerView, Fonts.regularFont(activity), new StripeCardAdapter.OnSelectedCallback() {
                                        @Override
                                        public void onCardSelected(StripeCardData cardData, int pos) {
                                            Prefs.with(activity).save("selected_stripe_card", cardData.getCardId());
                                            callbackPaymentOptionSelector.onPaymentOptionSelected(PaymentOption.STRIPE_CARDS);
                                            Log.i("check", cardData.getCardId());

                                        }
                                    }, activity);
                                    stripeCardsRecyclerView.setAdapter(stripeCardAdapter);
                                    stripeCardAdapter.refreshList();
                                }
                                paymentModesLayout.addView(stripeCardLayout);
                                // Adding the card row also makes STRIPE_CARDS the wallet core's
                                // default; when both card modes are enabled, the later one in
                                // config order ends up as the default.
                                MyApplication.getInstance().getWalletCore().setDefaultPaymentOption(PaymentOption.STRIPE_CARDS.getOrdinal());
                                stripeCardNumberText.setText(getString(R.string.add_card_payments));
                                stripeCardIcon.setImageResource(R.drawable.ic_card_default);
                                addStripeCardIcon.setVisibility(View.VISIBLE);
                            }
                        } else if (paymentModeConfigData.getPaymentOption() == PaymentOption.PAY_STACK_CARD.getOrdinal()) {
                            if (activity.getOpenedVendor().getApplicablePaymentMode() == ApplicablePaymentMode.BOTH.getOrdinal() || activity.getOpenedVendor().getApplicablePaymentMode() == ApplicablePaymentMode.ONLINE.getOrdinal()) {
                                if (paymentModeConfigData.getCardsData() != null) {
                                    paymentModesLayout.addView(payStackCardsRecyclerView);
                                    // PAY_STACK_CARD uses the same adapter class and the same
                                    // prefs key as STRIPE_CARDS.
                                    payStackCardAdapter = new StripeCardAdapter(paymentModeConfigData.getCardsData(), payStackCardsRecyclerView, Fonts.regularFont(activity), new StripeCardAdapter.OnSelectedCallback() {
                                        @Override
                                        public void onCardSelected(StripeCardData cardData, int pos) {
                                            Prefs.with(activity).save("selected_stripe_card", cardData.getCardId());
                                            callbackPaymentOptionSelector.onPaymentOptionSelected(PaymentOption.PAY_STACK_CARD);
                                            Log.i("check", cardData.getCardId());

                                        }
                                    }, activity);
                                    payStackCardsRecyclerView.setAdapter(payStackCardAdapter);
                                    payStackCardAdapter.refreshList();
                                }
                                paymentModesLayout.addView(addPayStackCardLayout);
                                // As with the cards above, this makes PAY_STACK_CARD the wallet
                                // core's default.
                                MyApplication.getInstance().getWalletCore().setDefaultPaymentOption(PaymentOption.PAY_STACK_CARD.getOrdinal());
                                payStackCardNumberText.setText(getString(R.string.add_card_payments));
                                payStackIcon.setImageResource(production.green.rider.R.drawable.ic_card_default);
                                addStripeCardIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                // JUGNOO_PAY is added after the configured modes, and only for non-menu carts.
                if (!this.isMenuOrDeliveryCart()
                        && Data.getPayData() != null
                        && Data.userData.getPayEnabled() == 1) {
                    paymentModesLayout.addView(jugnooPayLayout);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateSelectedPaymentMode();
    }

    /**
     * Remaining amount minus wallet deduction, floored at 0: remaining 200 with deduction 80
     * leaves 120. The pay button, the total row and the top-up amounts all use this value.
     */
    private double getPayableAfterWallet() {
        double payable = getRemainingAmount() - getWalletDeduction();
        return payable < 0 ? 0 : payable;
    }

    /**
     * Checks that the chosen option can pay before sending. Cash is refused for online-only
     * stores; a wallet holding less than the rounded payable either opens linking, shows an error
     * for a negative balance, or offers a top-up; cards and JUGNOO_PAY without setup open their
     * row. Only when nothing objects is the order sent.
     */
    private void validateAndPlaceOrder() {
        try {

            boolean proceed = true;

            if (activity.getPaymentOption() == PaymentOption.CASH
                    && activity.getOpenedVendor().getApplicablePaymentMode() == ApplicablePaymentMode.ONLINE.getOrdinal()) {
                proceed = false;
                DialogPopup.showAlertPopup(activity, "", getString(R.string.store_accepts_online_payment_only), activity.getString(R.string.ok), null, true, false, false);
            } else if (activity.getPaymentOption() == PaymentOption.PAYTM) {
                // The balance is compared with the payable rounded to a whole number: 149.5 rounds
                // to 150, so a balance of 149.6 is short.
                if (Data.userData.getPaytmBalance() < Math.round(getPayableAfterWallet())) {
                    // An unlinked wallet (enabled 0) goes through its row click, which hands the
                    // choice to the wallet core.
                    if (Data.userData.getPaytmEnabled() == 0) {
                        proceed = false;
                        paytmLayout.performClick();
                    } else if (Data.userData.getPaytmBalance() < 0) {
                        proceed = false;
                        DialogPopup.showAlertPopup(activity, "", this.activity.getResources().getString(
                                R.string.paytm_error_cash_select_cash), activity.getString(R.string.ok), null, true, false, false);
                    } else {
                        // A linked wallet with too little money gets the low-balance dialog, which
                        // offers a top-up of the difference.
                        proceed = false;
                        handlePaymentOption(PaymentOption.PAYTM);
                    }
                }
            } else if (activity.getPaymentOption() == PaymentOption.MOBIKWIK) {
                if (Data.userData.getMobikwikBalance() < Math.round(getPayableAfterWallet())) {
                    if (Data.userData.getMobikwikEnabled() == 0) {
                        proceed = false;
                        mobikwikLayout.performClick();
                    } else if (Data.userData.getMobikwikBalance() < 0) {
                        proceed = false;
                        DialogPopup.showAlertPopup(activity, "", this.activity.getResources().getString(R.string.mobikwik_error_select_cash), activity.getString(R.string.ok), null, true, false, false);
                    } else {
                        proceed = false;
                        handlePaymentOption(PaymentOption.MOBIKWIK);
                    }
                }
            } else if (activity.getPaymentOption() == PaymentOption.FREECHARGE) {
                if (Data.userData.getFreeChargeBalance() < Math.round(getPayableAfterWallet())) {
                    if (Data.userData.getFreeChargeEnabled() == 0) {
                        proceed = false;
                        freeChargeLayout.performClick();
                    } else if (Data.userData.getFreeChargeBalance() < 0) {
                        proceed = false;
                        DialogPopup.showAlertPopup(activity, "", this.activity.getResources().getString(R.string.freecharge_error_case_select_cash), activity.getString(R.string.ok), null, true, false, false);
                    } else {
                        proceed = false;
                        handlePaymentOption(PaymentOption.FREECHARGE);
                    }
                }
            } else if (activity.getPaymentOption() == PaymentOption.JUGNOO_PAY) {
                // JUGNOO_PAY needs pay data with a registration flag of 1; otherwise its row click
                // starts setup.
                if (Data.getPayData() == null || Data.getPayData().getPay().getRegistered().intValue() != 1) {
                    proceed = false;
                    jugnooPayLayout.performClick();
                }
            } else if (activity.getPaymentOption() == PaymentOption.STRIPE_CARDS) {
                // "0" is the default when no card id is stored, so it means no card was picked.
                if (Prefs.with(activity).getString("selected_stripe_card", "0").
                        equalsIgnoreCase("0")) {
                    proceed = false;
                    stripeCardLayout.performClick();
                }
            } else if (activity.getPaymentOption() == PaymentOption.PAY_STACK_CARD) {
                if (Prefs.with(activity).getString("selected_stripe_card", "0").
                        equalsIgnoreCase("0")) {
                    proceed = false;
                    addPayStackCardLayout.performClick();
                }
            }

            if (proceed) {
                // ICICI_UPI needs a typed VPA. This check runs after the others and returns
                // without sending.
                if (activity.getPaymentOption() == PaymentOption.ICICI_UPI && TextUtils.isEmpty(iciciVpaInput.getText().toString().trim())) {
                    Utils.showToast(activity, activity.getString(R.string.error_enter_virtual_payment_address));
                    resetSlider();
                    return;
                }
                // The button is disabled before sending. placeOrder re-enables it when it returns,
                // and cancel in the dialog does too.
                activity.buttonPlaceOrder.setEnabled(false);
                // A visible slider means the user already confirmed by swiping, so no confirm
                // dialog is shown.
                if (activity.rlSliderContainer.getVisibility() == View.VISIBLE) {
                    placeOrderNow();

                } else {
                    DialogPopup.alertPopupTwoButtonsWithListeners(activity, "", this.activity.getResources().getString(R.string.place_order_confirmation),
                            this.activity.getResources().getString(production.green.rider.R.string.ok),
                            this.activity.getResources().getString(production.green.rider.R.string.cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    placeOrderNow();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activity.buttonPlaceOrder.setEnabled(true);
                                    resetSlider();
                                }
                            }, false, false);
                }
            } else {
                resetSlider();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void placeOrderNow() {
        placeOrder();
    }

    /**
     * When the last response set refresh_cart to 1, a cart edit refetches checkout and returns
     * true, so the caller keeps the coupon; otherwise it returns false.
     */
    private boolean refreshCheckoutIfRequested() {
        if (this.activity.getUserCheckoutResponse() != null && this.activity.getUserCheckoutResponse().getRefreshCart() == 1) {
            this.refreshCheckout(this.subscription, false);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only coupons with an id above 0 are removed; the placeholder with id -1 is left alone.
     */
    private void removeCouponIfApplied() {
        if (this.getSelectedCoupon() != null && this.getSelectedCoupon().getId() > 0) {
            this.removeCoupon();
        }
    }

	private TextView textViewAddress;
	private MenusCartItemsAdapter menusCartAdapter;

	private List<com.google.android.gms.analytics.ecommerce.Product> analyticsProducts = new ArrayList<>();
	private ImageView ivCheckoutIcon;
	private ImageView ivPaymentIcon;
	private ImageView ivSliderIcon;

	// Re-applies the coupon saved for the current client, then clears the saved keys.
	// Returns true when the saved coupon is found in the list.
	private boolean restoreSavedCoupon() {
		String clientId = Config.getClientId(activity);
		boolean couponFound = false;
		try {
			// The saved id and kind are keyed by client id; only ids above 0 are looked up.
			int couponId = Prefs.with(activity).getInt("sp_use_coupon_" + clientId, -1);
			boolean isCoupon = Prefs.with(activity).getBoolean("sp_use_coupon_is_coupon_" + clientId, false);

			if (couponId > 0) {
				for (int k = 0; k < promoCoupons.size(); k++) {
					PromoCoupon promoCoupon = promoCoupons.get(k);
					// The stored flag picks the kind, CouponInfo when true and PromotionInfo when
					// false, so equal ids of different kinds do not match.
					if ((isCoupon && (promoCoupon instanceof CouponInfo)) ||
							(!isCoupon && (promoCoupon instanceof PromotionInfo))
							) {
						if (promoCoupon.getId() == couponId) {
							// A saved coupon that is no longer valid still counts as found, but it
							// is not applied.
							if (promoCoupon.getIsValid() == 1) {
								if (selectPromoCoupon(k)) {
									Utils.showToast(activity, activity.getString(R.string.offer_applied), Toast.LENGTH_LONG);
								}
							}
							couponFound = true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			couponFound = false;
		}
		// The keys are reset after every call, found or not, so a saved coupon is tried only once.
		Prefs.with(activity).saveInt("sp_use_coupon_" + clientId, -1);
		Prefs.with(activity).saveBoolean("sp_use_coupon_is_coupon_" + clientId, false);
		return couponFound;
	}

	/**
	 * Returns the coupon selected before this response, matched into the new list, and may change
	 * the activity's selection. With reset_coupon 1, the selection goes back to the placeholder
	 * and then to the first coupon the server marks selected; the return is the old selection's
	 * entry in the new list, or null when it is gone. Otherwise the selection is kept, or reset
	 * when the list is empty. No response gives null.
	 */
	private PromoCoupon resolveSelectedCoupon() {
		if (activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getResetCoupon() == 1) {
			PromoCoupon coupon = activity.getSelectedPromoCoupon();
			activity.setSelectedPromoCoupon(defaultCoupon);
			boolean selectionFound = false;
			for (PromoCoupon promoCoupon : promoCoupons) {
				if (coupon.getId() == promoCoupon.getId()) {
					coupon = promoCoupon;
					selectionFound = true;
					break;
				}
			}
			if (!selectionFound) {
				coupon = null;
			}
			for (PromoCoupon promoCoupon : promoCoupons) {
				if (promoCoupon.getIsSelected() == 1) {
					activity.setSelectedPromoCoupon(promoCoupon);
					break;
				}
			}
			return coupon;
		} else if (activity.getUserCheckoutResponse() != null) {
			PromoCoupon coupon = activity.getSelectedPromoCoupon();
			if (promoCoupons.size() == 0) {
				activity.setSelectedPromoCoupon(defaultCoupon);
			}
			return coupon;
		}
		return null;
	}

	/**
	 * Sets couponApplied when a home-screen coupon exists for the selected location; it never
	 * clears it.
	 */
	private void checkCouponFromHome() {
		if (HomeUtil.getCouponForLocation(activity, activity.getSelectedLatLng(), false) != null) {
			couponApplied = true;
		}
	}

	/**
	 * Flattens the response's day groups into deliverySlots and keeps a selected slot only while
	 * it is still offered and active; otherwise the first active slot is chosen. Example: groups
	 * [Mon: A inactive, B active] and [Tue: C active] with no valid selection pick B, and C is
	 * skipped because B is already active. With no active slot the selection stays null.
	 */
	private void updateDeliverySlots() {
		if (activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getCheckoutData() != null
				&& activity.getUserCheckoutResponse().getCheckoutData().getDeliverySlots() != null) {
			deliverySlots.clear();
			// A selection absent from the new slot groups is dropped; one present is replaced by
			// the new answer's copy, so that an inactive selection is dropped next.
			if (activity.getSelectedSlot() != null) {
				boolean slotPresent = false;
				for (DeliverySlot slotGroup : activity.getUserCheckoutResponse().getCheckoutData().getDeliverySlots()) {
					int index = slotGroup.getSlots().indexOf(activity.getSelectedSlot());
					if (index > -1) {
						activity.setSelectedSlot(slotGroup.getSlots().get(index));
						slotPresent = true;
						break;
					}
				}
				if (!slotPresent)
					activity.setSelectedSlot(null);
			}
			// An offered but inactive selection is dropped before the first active slot is chosen.
			if (activity.getSelectedSlot() != null && activity.getSelectedSlot().getIsActiveSlot() != 1)
				activity.setSelectedSlot(null);
			for (DeliverySlot slotGroup : activity.getUserCheckoutResponse().getCheckoutData().getDeliverySlots()) {
				for (Slot slot : slotGroup.getSlots()) {
					// Each slot is tagged as a time cell and given its day's name, which the
					// adapter and the slot analytics use.
					slot.setSlotViewType(SlotViewType.SLOT_TIME);
					slot.setDayName(slotGroup.getDayName());
					deliverySlots.add(slot);
					if (!(activity.getSelectedSlot() != null && activity.getSelectedSlot().getIsActiveSlot() == 1)
							&& slot.getIsActiveSlot() == 1) {
						activity.setSelectedSlot(slot);
					}
				}
			}
			// An empty slot list shows the no-slot text instead.
			if (deliverySlots.size() == 0) {
				noDeliverySlotText.setVisibility(View.VISIBLE);
			} else {
				noDeliverySlotText.setVisibility(View.GONE);
			}
			deliverySlotsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Normalizes the activity's option through the wallet core, forces CASH when only cash is
	 * allowed, restores a saved coupon, redraws wallet balances and link icons, marks the chosen
	 * radio, and refreshes the bill through refreshMinOrderState. The option on the activity must
	 * not be null.
	 */
	private void updatePaymentUi() {
		try {
			activity.setPaymentOption(MyApplication.getInstance().getWalletCore().getDefaultPaymentOption(
					MyApplication.getInstance().getWalletCore().getPaymentOptionFromInt(activity.getPaymentOption().getOrdinal())));


			// Card selections are cleared first; selectDefaultCard below re-marks one when a card
			// option is chosen.
			if (stripeCardAdapter != null) {
				stripeCardAdapter.clearSelection();
			}
			if (payStackCardAdapter != null) {
				payStackCardAdapter.clearSelection();
			}
			try {
				if (isMenuOrDeliveryCart()) {
					// A cash-only store (menus/delivery) or cart mode (others) forces CASH,
					// whatever was chosen.
					if (activity.getOpenedVendor().getApplicablePaymentMode() == ApplicablePaymentMode.CASH.getOrdinal()) {
						activity.setPaymentOption(PaymentOption.CASH);
					}
				} else {
					if (getApplicablePaymentMode() == ApplicablePaymentMode.CASH.getOrdinal()) {
						activity.setPaymentOption(PaymentOption.CASH);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A saved coupon can be restored only once coupons exist; the list is redrawn when it
			// is found.
			if (promoCouponsAdapter != null
					&& (promoCoupons != null && promoCoupons.size() > 0)) {
				if (restoreSavedCoupon()) {
					promoCouponsAdapter.notifyDataSetChanged();
				}
			}


			// Each wallet balance is shown in its own colour, and link icons replace the balances
			// of unlinked wallets.
			paytmBalanceText.setText(String.format(activity.getResources().getString(R.string.rupees_value_format), Data.userData.getPaytmBalanceStr()));
			paytmBalanceText.setTextColor(Data.userData.getPaytmBalanceColor(activity));
			mobikwikBalanceText.setText(String.format(activity.getResources().getString(R.string.rupees_value_format), Data.userData.getMobikwikBalanceStr()));
			mobikwikBalanceText.setTextColor(Data.userData.getMobikwikBalanceColor(activity));
			freeChargeBalanceText.setText(String.format(activity.getResources().getString(R.string.rupees_value_format), Data.userData.getFreeChargeBalanceStr()));
			freeChargeBalanceText.setTextColor(Data.userData.getFreeChargeBalanceColor(activity));
			if (Data.userData.getPaytmEnabled() == 1) {
				paytmBalanceText.setVisibility(View.VISIBLE);
				addPaytmIcon.setVisibility(View.GONE);
			} else {
				paytmBalanceText.setVisibility(View.GONE);
				addPaytmIcon.setVisibility(View.VISIBLE);
			}
			if (Data.userData.getMobikwikEnabled() == 1) {
				mobikwikBalanceText.setVisibility(View.VISIBLE);
				addMobikwikIcon.setVisibility(View.GONE);
			} else {
				mobikwikBalanceText.setVisibility(View.GONE);
				addMobikwikIcon.setVisibility(View.VISIBLE);
			}
			if (Data.userData.getFreeChargeEnabled() == 1) {
				freeChargeBalanceText.setVisibility(View.VISIBLE);
				addFreeChargeIcon.setVisibility(View.GONE);
			} else {
				freeChargeBalanceText.setVisibility(View.GONE);
				addFreeChargeIcon.setVisibility(View.VISIBLE);
			}

			// The add icon for JUGNOO_PAY hides once the user has a VPA.
			if (Data.getPayData() != null && Data.getPayData().getPay().getHasVpa() == 1) {
				addJugnooPayIcon.setVisibility(View.GONE);
			} else {
				addJugnooPayIcon.setVisibility(View.VISIBLE);
			}

			// Every radio is reset first; the branch below then marks the chosen one, or for a
			// card option with an adapter, that adapter's default card.
			paytmRadio.setImageResource(R.drawable.ic_radio_button_normal);
			stripeRadio.setImageResource(R.drawable.ic_radio_button_normal);
			mobikwikRadio.setImageResource(R.drawable.ic_radio_button_normal);
			freeChargeRadio.setImageResource(R.drawable.ic_radio_button_normal);
			jugnooPayRadio.setImageResource(R.drawable.ic_radio_button_normal);
			cashRadio.setImageResource(R.drawable.ic_radio_button_normal);
			otherModesRadio.setImageResource(R.drawable.ic_radio_button_normal);
			upiRadio.setImageResource(R.drawable.ic_radio_button_normal);
			iciciRadio.setImageResource(R.drawable.ic_radio_button_normal);
			payStackRadio.setImageResource(R.drawable.ic_radio_button_normal);

			if (activity.getPaymentOption() == PaymentOption.PAYTM) {
				paytmRadio.setImageResource(R.drawable.ic_radio_button_selected);
			} else if (activity.getPaymentOption() == PaymentOption.STRIPE_CARDS) {
				if (stripeCardAdapter != null) {
					stripeCardAdapter.selectDefaultCard();
				} else {
					stripeRadio.setImageResource(R.drawable.ic_radio_button_selected);
				}
			} else if (activity.getPaymentOption() == PaymentOption.PAY_STACK_CARD) {
				if (payStackCardAdapter != null) {
					payStackCardAdapter.selectDefaultCard();
				} else {
					payStackRadio.setImageResource(R.drawable.ic_radio_button_selected);
				}
			} else if (activity.getPaymentOption() == PaymentOption.MOBIKWIK) {
				mobikwikRadio.setImageResource(R.drawable.ic_radio_button_selected);
			} else if (activity.getPaymentOption() == PaymentOption.FREECHARGE) {
				freeChargeRadio.setImageResource(R.drawable.ic_radio_button_selected);
			} else if (activity.getPaymentOption() == PaymentOption.JUGNOO_PAY) {
				jugnooPayRadio.setImageResource(R.drawable.ic_radio_button_selected);
			} else if (activity.getPaymentOption() == PaymentOption.RAZOR_PAY) {
				// RAZOR_PAY is shared by the UPI row and the other-modes row; upiSelected tells
				// which one to mark.
				if (upiSelected) {
					upiRadio.setImageResource(R.drawable.ic_radio_button_selected);
				} else {
					otherModesRadio.setImageResource(R.drawable.ic_radio_button_selected);
				}
			} else if (activity.getPaymentOption() == PaymentOption.UPI_RAZOR_PAY) {
				// This also sets upiSelected, so a later RAZOR_PAY pass marks upiRadio instead
				// of otherModesRadio.
				upiSelected = true;
				upiRadio.setImageResource(R.drawable.ic_radio_button_selected);
			} else if (activity.getPaymentOption() == PaymentOption.ICICI_UPI) {
				iciciRadio.setImageResource(R.drawable.ic_radio_button_selected);
			} else {
				cashRadio.setImageResource(R.drawable.ic_radio_button_selected);
			}

			// The VPA input and hint appear only for ICICI_UPI.
			iciciVpaInput.setVisibility(activity.getPaymentOption() == PaymentOption.ICICI_UPI ? View.VISIBLE : View.GONE);
			iciciHintText.setVisibility(activity.getPaymentOption() == PaymentOption.ICICI_UPI ? View.VISIBLE : View.GONE);

			refreshMinOrderState();

		} catch (Exception e) {
			e.printStackTrace();
		}


	}

	/**
	 * The store's mode decides the visible rows for menus/delivery carts, and
	 * getApplicablePaymentMode() decides them for other carts.
	 */
	private void updateSelectedPaymentMode() {
		try {
			if (isMenuOrDeliveryCart()) {
				updatePaymentModeViews(activity.getOpenedVendor().getApplicablePaymentMode());
			} else {
				updatePaymentModeViews(getApplicablePaymentMode());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The discount is the selected coupon's positive discount value. The placeholder, a null or
	 * non-positive value and any exception all give 0.
	 */
	private void updatePromoDiscount() {
		try {
			if (activity.getSelectedPromoCoupon() != null && activity.getSelectedPromoCoupon().getId() > -1) {

				amountDiscount = (activity.getSelectedPromoCoupon().getDiscount() != null && activity.getSelectedPromoCoupon().getDiscount() > 0)
						? activity.getSelectedPromoCoupon().getDiscount() : 0;
			} else {
				amountDiscount = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
			amountDiscount = 0;
		}
	}

	/**
	 * Animates the thumb back to the start and restores the idle colours. The overlay stays opaque
	 * when its tag is "Disabled" and otherwise becomes transparent.
	 */
	private void resetSlider() {
		animateSlider(sliderLayoutParams.getMarginStart(), 0.0f);
		activity.rlSliderContainer.setBackgroundResource(R.drawable.bg_rectangle_gradient_normal);
		activity.relativeLayoutSlider.setBackgroundResource(R.drawable.capsule_slider_color_bg);
		activity.sliderText.setVisibility(View.VISIBLE);
		activity.viewAlpha.setAlpha(activity.viewAlpha.getTag() != null && activity.viewAlpha.getTag().equals("Disabled") ? 1.0f : 0.0f);
	}


	/**
	 * Analytics property maps, one per ordered sub item, cleared in placeOrder and filled by
	 * buildSubItemsJson.
	 */
	ArrayList<HashMap<String, Object>> analyticsItemMaps = new ArrayList<>();

	/**
	 * Serializes each sub item with a quantity above 0 as an object with sub_item_id and quantity.
	 * As a side effect it appends one analytics product and one property map per such item. Each
	 * part has its own try, so a failed analytics entry still leaves the JSON line. Quantities 2
	 * and 0 give an array with one object.
	 */
	private String buildSubItemsJson() {
		JSONArray itemsArray = new JSONArray();
		for (SubItem subItem : subItems) {
			if (subItem.getQuantity() > 0) {
				try {
					JSONObject dataJson = new JSONObject();
					dataJson.put("sub_item_id", subItem.getSubItemId());
					dataJson.put("quantity", subItem.getQuantity());

					itemsArray.put(dataJson);
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					int quantity = subItem.getQuantity();
					int productId = subItem.getSubItemId();
					String productName = subItem.getSubItemName();
					double productPrice = subItem.getPrice();
					com.google.android.gms.analytics.ecommerce.Product product = new com.google.android.gms.analytics.ecommerce.Product()
							.setCategory(productName)
							.setId("" + productId)
							.setName(productName)
							.setPrice(productPrice)
							.setQuantity(quantity);
					analyticsProducts.add(product);


					HashMap<String, Object> hashMap = new HashMap<>();
					hashMap.put("Product Name", productName);
					hashMap.put("Product ID", productId);
					hashMap.put("Quantity", quantity);
					analyticsItemMaps.add(hashMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return itemsArray.toString();
	}

	/**
	 * Walks every category of the menu response: categories with subcategories add only their
	 * subcategories' items, the others their direct items, and addItemsJson writes the selected
	 * lines. With no response or no categories the result is "[]".
	 */
	private String buildCategoriesJson() {
		JSONArray itemsArray = new JSONArray();
		if (activity.getMenuProductsResponse() != null && activity.getMenuProductsResponse().getCategories() != null) {
			for (com.mimevo.retrofit.model.menus.Category category : activity.getMenuProductsResponse().getCategories()) {
				if (category.getSubcategories() != null) {
					for (Subcategory subcategory : category.getSubcategories()) {
						addItemsJson(subcategory.getItems(), itemsArray);
					}
				} else if (category.getItems() != null) {
					addItemsJson(category.getItems(), itemsArray);
				}
			}
		}
		return itemsArray.toString();
	}

	/**
	 * Asks the server for the payment status of the order stored on the activity; a complete reply
	 * goes to handlePaymentStatus. A failed request or no network closes the payment dialog and
	 * marks its request unsuccessful, but polling is not stopped here.
	 */
	private void fetchIciciPaymentStatus() {
		if (MyApplication.getInstance().isOnline()) {
			HashMap<String, String> params = new HashMap<>();
			// An order must already be on the activity, because its id is read without a check.
			params.put("order_id", String.valueOf(activity.getPlaceOrderResponse().getOrderId()));
			params.put("access_token", Data.userData.accessToken);
			// The client id comes from the last opened client, or the default client id when none
			// is saved.
			params.put("client_id", Prefs.with(activity).getString("last_opened_client_id", Config.getDefaultClientId()));
			HomeUtil.putDefaultParams(params);

			if (iciciStatusCallback == null) {
				iciciStatusCallback = new Callback<IciciPaymentRequestStatus>() {
					@Override
					public void success(IciciPaymentRequestStatus iciciPaymentRequestStatus, Response response) {
						if (!SplashNewActivity.handleCommonApiErrors(activity, iciciPaymentRequestStatus.getFlag(),
								iciciPaymentRequestStatus.getError(), iciciPaymentRequestStatus.getMessage())) {
							// Replies with any other flag, after the common error handling, are
							// ignored.
							if (iciciPaymentRequestStatus.getFlag() == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
								handlePaymentStatus(iciciPaymentRequestStatus.getStatus(), iciciPaymentRequestStatus.getToastMessage());
							}
						}
					}

					@Override
					public void failure(RetrofitError error) {
						if (checkoutPaymentDialog != null && checkoutPaymentDialog.isShowing()) {
							checkoutPaymentDialog.dismiss();
							checkoutPaymentDialog.setRequestSuccessful(false);
						}
					}
				};
			}

			if (isMenuOrDeliveryCart()) {
				RestClient.getMenusApiService().getIciciPaymentRequestStatus(params, iciciStatusCallback);
			} else {
				RestClient.getFreshApiService().getIciciPaymentRequestStatus(params, iciciStatusCallback);
			}

		} else {
			if (checkoutPaymentDialog != null && checkoutPaymentDialog.isShowing()) {
				checkoutPaymentDialog.dismiss();
				checkoutPaymentDialog.setRequestSuccessful(false);
			}
			Log.e("TAG", "No net tried to hit get status icici api");
		}
	}

	private boolean isEditingCart;

	/**
	 * An emptied cart resets the changed-at-checkout flag; non-menu carts also zero the activity's
	 * cart totals.
	 */
	private void checkEmptyCart() {
		if (isMenuOrDeliveryCart()) {
			if (cartItems.size() == 0) {
				activity.setCartChangedAtCheckout(false);
			}
		} else {
			if (subItems.size() == 0) {
				activity.updateCartValues(0.0, 0);
				if (activity.isCartChanged()) {
					activity.setCartChangedAtCheckout(false);
				}
				activity.setCartChangedAtCheckout(false);
			}
		}
	}

	/**
	 * Meals carts (2) take the response's charges total, then its menus charges amount, then the
	 * menus cart helper. Other carts use the menus cart helper when it exists, else the fresh cart
	 * helper, which the response's charges total overrides when it is present.
	 */
	private double computeDeliveryCharges() {
		double deliveryCharge;
		if (cartType == 2) {
            deliveryCharge = (activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getCharges().getTotalAmount() != null)?
                    activity.getUserCheckoutResponse().getCharges().getTotalAmount():
                    (activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getMenusCharges() != null
							&& activity.getUserCheckoutResponse().getMenusCharges().getAmount() != null)?
							activity.getUserCheckoutResponse().getMenusCharges().getAmount():
							activity.getMenusCart().getCartHelper().getTotal(cartType, getPayableAmount(false));

		} else {
			if (activity.getMenusCart() != null && activity.getMenusCart().getCartHelper() != null) {
				deliveryCharge = activity.getMenusCart().getCartHelper().getTotal(cartType, getPayableAmount(false));
			} else {
				deliveryCharge = activity.getFreshCart().getCartHelper().getTotal(cartType, getPayableAmount(false));
				if (activity.getUserCheckoutResponse() != null
						&& activity.getUserCheckoutResponse().getCharges().getTotalAmount() != null) {
					deliveryCharge = activity.getUserCheckoutResponse().getCharges().getTotalAmount();
				}
			}
		}
		// This override runs last and beats every total above: when the user has no active
		// subscription and the response offers one with both a description and a price, this
		// total becomes that price, what delivery costs with the plan. It is the bill's delivery
		// charges row; the cart amount is added apart (getTotalAmount). For example, a delivery
		// charge of 30.0 with a plan priced 0.0 yields 0.0.
		if (!Data.userData.isSubscriptionActive() && activity.getUserCheckoutResponse() != null
				&& activity.getUserCheckoutResponse().getSubscriptionInfo() != null
				&& activity.getUserCheckoutResponse().getSubscriptionInfo().getDescription() != null
				&& activity.getUserCheckoutResponse().getSubscriptionInfo().getPrice() != null) {
			deliveryCharge = activity.getUserCheckoutResponse().getSubscriptionInfo().getPrice();
		}
		return deliveryCharge;
	}

	/**
	 * Fetches the wallet balance for the selected location. Success and failure both reset the
	 * option to the default, rebuild and redraw the payment rows and refresh the cart, so the
	 * screen redraws even when the fetch fails.
	 */
	private void fetchWalletBalance() {
		try {
			if (walletBalanceApi == null) {
				walletBalanceApi = new ApiFetchWalletBalance(activity, new ApiFetchWalletBalance.Callback() {
					@Override
					public void onFailure() {
						try {
							activity.setPaymentOption(getCurrentPaymentOption());
							refreshPaymentOptions();
							updatePaymentUi();
							activity.refreshCart();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onRetry(View parent) {

					}

					@Override
					public void onNoRetry(View parent) {

					}

					@Override
					public void onSuccess() {
						try {
							activity.setPaymentOption(getCurrentPaymentOption());
							refreshPaymentOptions();
							updatePaymentUi();
							activity.refreshCart();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {

					}
				});
			}
			walletBalanceApi.fetchBalance(true, false, activity.getSelectedLatLng());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private RelativeLayout rlMain;
	private RelativeLayout rlCharges;
	private TextView tvTotalLabel;
	private TextView tvTotalAmount;
	private ImageView ivHeaderIcon;
	private ImageView ivHeaderArrow;
	private ImageView ivHeaderDivider;
	private LinearLayout llCart;
	private TextView tvCartItemsTitle;
	private NonScrollListView listViewCartItems;
	private LinearLayout llDeliverySlots;
	private RecyclerView recyclerViewMenusCart;
	private TextView tvDeliverySlotTitle;
	private RelativeLayout rlAddress;
	private ImageView ivAddressType;
	private ImageView ivAddressEdit;
	private TextView tvAddress;
	private ImageView ivWalletIcon;
	private ImageView ivCardIcon;
	private ImageView ivCashIcon;
	private TextView tvDeliveryNotes;
	private TextView tvPromoTitle;
	private TextView tvPlaceOrderAmount;
	private LinearLayout llVehicleTypes;
	private TextView tvVehicleTypeTitle;
	private RecyclerView recyclerViewVehicleTypes;
	private int selectedVehicleType;
	private int selectedPaymentPosition;

	/**
	 * -1 means no slot is selected.
	 * -1 means no slot chosen yet. Once set, it holds a slot id.
	 * -1 means no delivery slot selected.
	 */
	private int selectedSlotId = -1;

	// Payment polling
	private long pollIntervalMs = 30000L;
	/**
	 * A refresh runs only when the cart changed while checkout was hidden. Auto-apply is
	 * re-enabled on every resume. FreshActivity calls it when it resumes.
	 */
	public void onResumeCheckout() {
		if(cartChanged){
			refreshCheckout(subscription, false);
		}
		// Until this first runs, autoApplyEnabled is false, so no earlier response auto-applies a
		// coupon.
		autoApplyEnabled = true;

	}

	/**
	 * Missing when the type is empty or the id is 0 or less, so a typed address without a saved id
	 * still counts as missing.
	 */
	public boolean isAddressMissing() {
		return TextUtils.isEmpty(activity.getSelectedAddressType()) || activity.getSelectedAddressId() <= 0;
	}


	/**
	 * Zeroes every line: menus items lose their selections, and sub items get quantity 0 and are
	 * pushed to the activity. refreshMinOrderState runs before the list is emptied, then the list
	 * is redrawn and the empty-cart flags are set.
	 */
	public void clearCart(){
		if(isMenuOrDeliveryCart()) {
			for(Item item: cartItems){
				item.getItemSelectedList().clear();
			}
			refreshMinOrderState();
			cartItems.clear();
			menusCartAdapter.notifyDataSetChanged();
			checkEmptyCart();
		} else{
			for(SubItem subItem : subItems) {
				subItem.setQuantitySelected(0);
				activity.updateCartItem(subItem);
			}
			refreshMinOrderState();
			subItems.clear();
			cartItemsAdapter.notifyDataSetChanged();
			checkEmptyCart();
		}

	}


	public boolean isMenuOrDeliveryCart(){
		return cartType == 4 || cartType == 8;
	}

	public boolean isPriceMismatchShowing() {
		return priceMismatchDialog != null && priceMismatchDialog.isShowing();
	}


	/**
	 * Builds the order request from activity state and sends it to the menus or the fresh service.
	 * The reply either starts a gateway payment, a RAZOR_PAY payment or ICICI_UPI polling, or
	 * completes the order; other flags show the matching dialog.
	 */
	public void placeOrder() {
		try {
			if (MyApplication.getInstance().isOnline()) {
				// Analytics lists are cleared for each attempt; buildSubItemsJson refills them
				// below.
				analyticsProducts.clear();

				DialogPopup.showLoadingDialog(activity, activity.getResources().getString(R.string.loading));

				analyticsParams.clear();
				analyticsItemMaps.clear();
				analyticsParams.put("Payment mode", "" + activity.getPaymentOption());
				analyticsParams.put("Total Amount", "" + getPayableAmount(false));
				analyticsParams.put("Discount Amount", "" + getPromoDiscount());
				// Non-menu carts must have a slot here; the click handler checked for one.
				if(!isMenuOrDeliveryCart()) {
					analyticsParams.put("Start Time", "" + activity.getSelectedSlot().getStartTime());
					analyticsParams.put("End Time", "" + activity.getSelectedSlot().getEndTime());
				}
				analyticsParams.put("City", Data.userData.getCity());


				final HashMap<String, String> params = new HashMap<>();
				params.put("access_token", Data.userData.accessToken);
				params.put("latitude", String.valueOf(Data.latitude));
				params.put("longitude", String.valueOf(Data.longitude));

				params.put("menu_latitude", String.valueOf(activity.getMenuLatLng().latitude));
				params.put("menu_longitude", String.valueOf(activity.getMenuLatLng().longitude));

				params.put("delivery_latitude", String.valueOf(activity.getSelectedLatLng().latitude));
				params.put("delivery_longitude", String.valueOf(activity.getSelectedLatLng().longitude));

				if(vehiclesList != null && !vehiclesList.isEmpty()) {
					if(selectedVehicleIndex != -1) {
						// 2217 is the value onCreateView assigns, and it is never sent.
						if(selectedVehicleTypeId != 2217)
							params.put("vehicle_type", "" + selectedVehicleTypeId);
					}
				}

				// UPI through Razorpay is sent as the plain RAZOR_PAY mode. ICICI UPI keeps its
				// own mode and also sends the VPA typed into iciciVpaInput.
				if (activity.getPaymentOption().getOrdinal() == PaymentOption.UPI_RAZOR_PAY.getOrdinal()) {
					params.put("payment_mode", String.valueOf(PaymentOption.RAZOR_PAY.getOrdinal()));
				} else {
					params.put("payment_mode", String.valueOf(activity.getPaymentOption().getOrdinal()));
					if (activity.getPaymentOption().getOrdinal() == PaymentOption.ICICI_UPI.getOrdinal()) {
						params.put("vpa", iciciVpaInput.getText().toString().trim());
					}
				}

				if(!isMenuOrDeliveryCart()) {
					params.put("delivery_slot_id", String.valueOf(activity.getSelectedSlot()
							.getDeliverySlotId()));
				}
				params.put("delivery_address", String.valueOf(activity.getSelectedAddress()));
				// The address id and type are sent only with a positive id; the text address is
				// always sent.
				if (activity.getSelectedAddressId() > 0) {
					params.put("delivery_address_id", String.valueOf(activity.getSelectedAddressId()));
					params.put("delivery_address_type", String.valueOf(activity.getSelectedAddressType()));
				}
				params.put("delivery_notes", String.valueOf(activity.getDeliveryInstructions()));
				params.put("client_id", Config.getClientId(activity));
				if(isMenuOrDeliveryCart()){
					params.put("cart", buildCategoriesJson());
				} else {
					params.put("cart", buildSubItemsJson());
				}

				// The picked card id is sent unless it is "0", meaning none was stored.
				if(activity.getPaymentOption().getOrdinal() == PaymentOption.STRIPE_CARDS.getOrdinal()){
					String cardId = Prefs.with(activity).getString("selected_stripe_card", "0");
					if(!cardId.equalsIgnoreCase("0")){
						params.put("card_id", cardId);
					}
				}
				if(activity.getPaymentOption().getOrdinal() == PaymentOption.PAY_STACK_CARD.getOrdinal()){
					String cardId = Prefs.with(activity).getString("selected_stripe_card", "0");
					if(!cardId.equalsIgnoreCase("0")){
						params.put("card_id", cardId);
					}
				}

				// A real coupon is sent as account_id when it is a CouponInfo or as order_offer_id
				// when it is a PromotionInfo, along with its referral code if it has one and its
				// master flag.
				if (activity.getSelectedPromoCoupon() != null && activity.getSelectedPromoCoupon().getId() > -1) {
					if (activity.getSelectedPromoCoupon() instanceof CouponInfo) {
						params.put("account_id", String.valueOf(activity.getSelectedPromoCoupon().getId()));
					} else if (activity.getSelectedPromoCoupon() instanceof PromotionInfo) {
						params.put("order_offer_id", String.valueOf(activity.getSelectedPromoCoupon().getId()));
					}
					if (activity.getSelectedPromoCoupon().hasReferralCode()) {
						params.put("refferal_code", activity.getSelectedPromoCoupon().getReferralCode());
					}
					params.put("master_coupon", String.valueOf(activity.getSelectedPromoCoupon()
							.getMasterCoupon()));
					GAUtils.event(activity.getGaCategory(), "Checkout Offer Selected ", activity.getSelectedPromoCoupon().getTitle());
				}

				try {
					// Coupons Used takes the title of whatever is selected, the placeholder
					// included.
					analyticsParams.put("Coupons Used", activity.getSelectedPromoCoupon().getTitle());
				} catch (Exception e) {
					e.printStackTrace();
				}


				// Meals orders need a products response with at least one category holding one sub
				// item, because group_id is taken from the first of each.
				if (cartType == 2) {
					params.put("is_early_bird_discount", activity.isEarlyBirdDiscount() ? "1" : "0");
					params.put("store_id", "2");
					params.put("group_id", "" + activity.getProductsResponse().getCategories().get(0).getSubItems().get(0).getGroupId());
					analyticsParams.put("Type", "Meals");
				}
				else if (cartType == 3) {
					analyticsParams.put("Type", "Grocery");
				}
				else if (cartType == 4) {
					analyticsParams.put("Type", "Menus");
				}
				else if(cartType == 8){
					analyticsParams.put("Type", "Delivery Customer");
				}
				else {
					analyticsParams.put("Type", "Fresh");
				}

				params.put("integrated", "1");

				if(isMenuOrDeliveryCart()){
					params.put("restaurant_id", String.valueOf(activity.getOpenedVendor().getRestaurantId()));
				}

				if(subscription != null) {
					JSONObject object = new JSONObject();
					object.put("subscription_id", subscription.getId());
					params.put("subscription_info", object.toString());
				}

				// the access token is left out of the logged parameters
				HashMap<String, String> loggedParams = new HashMap<>(params);
				loggedParams.remove("access_token");
				Log.i(logTag, "getAllProducts params=" + loggedParams.toString());

				if (activity.getSelectedSlot() != null) {
					GAUtils.event(activity.getGaCategory(), "Checkout Delivery Slot Selected ", activity.getSelectedSlot().getDate() + " " + activity.getSelectedSlot().getDay());
				}
				GAUtils.event(activity.getGaCategory(), "Checkout Wallet Selected ", String.valueOf(activity.getPaymentOption()));
				if (!TextUtils.isEmpty(activity.getDeliveryInstructions()))
					GAUtils.event(activity.getGaCategory(), "Checkout ", "Notes Added ");

				if(cartType == 1){
					params.put("vendor_id", String.valueOf(activity.getOpenedVendorId()));
				}
				if(isMenuOrDeliveryCart()){
					// The reorder key depends on app type 4 versus any other; a stored id other
					// than -1 is sent as prev_order_id.
					int reorderId = Prefs.with(activity).getInt(activity.getAppType() == 4 ? "cart_status_reorder_id"
							: "cart_status_reorder_id_customer_delivery", -1);
					if(reorderId != -1){
						params.put("prev_order_id", String.valueOf(reorderId));
					}
				}

				Callback callback = new Callback<PlaceOrderResponse>() {
					@Override
					public void success(PlaceOrderResponse placeOrderResponse, Response response) {
						// The raw body is reparsed as JSON, so the flag and optional keys such as
						// payment_object can be read directly.
						String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
						Log.i(logTag, "getAllProducts response = " + responseStr);
						// Only the RAZOR_PAY and direct-completion branches clear this. Every
						// other outcome, including gateway and ICICI_UPI starts, resets the slider
						// 200 ms after the loader closes.
						boolean resetSlider = true;
						try {
							JSONObject jObj = new JSONObject(responseStr);

							String message = JSONParser.getServerMessage(jObj);

							if (!SplashNewActivity.handleCommonApiErrors(activity, jObj)) {
								int flag = jObj.getInt("flag");
								if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {

									// payment_object: the response is stored, and after a 3 s
									// loading pause the activity's gateway helper starts the
									// payment.
									if (jObj.has("payment_object")) {
										activity.setPlaceOrderResponse(placeOrderResponse);

										final ProgressDialog progressDialog = DialogPopup.showProgressDialog(activity, activity.getString(R.string.loading));
										activity.getHandler().postDelayed(new Runnable() {
											@Override
											public void run() {
												if (progressDialog != null) {
													progressDialog.dismiss();
												}
												activity.getPaymentGatewayHelper().startPayment(activity,
														activity.getPlaceOrderResponse().getPaymentObject());
											}
										}, 3000L);

									} else if (jObj.has("razorpay_payment_object")) {
										activity.setPlaceOrderResponse(placeOrderResponse);
										activity.startRazorPayPayment(jObj.getJSONObject("razorpay_payment_object"), upiSelected);
										resetSlider = false;
									} else if ((Integer.parseInt(placeOrderResponse.getPaymentMode())) == PaymentOption.ICICI_UPI.getOrdinal()
											&& placeOrderResponse.getUpiPaymentInfo() != null) {
										activity.setPlaceOrderResponse(placeOrderResponse);
										startUpiPayment(placeOrderResponse.getUpiPaymentInfo(), String.valueOf(placeOrderResponse.getOrderId()));
									}

									else {
										// No payment step remains, so the order is complete; the
										// parameters are kept for the purchase log.
										paymentParams = params;
										onOrderPlaced(placeOrderResponse);
										resetSlider = false;
									}

								} else if (ApiResponseFlags.MEALS_PRICE_MISMATCH.getOrdinal() == flag) {
									// A price mismatch refetches with shownLoader true; for meals
									// carts the refreshed data then opens showPriceMismatchDialog.
									refreshCheckout(subscription, true);
								} else if (ApiResponseFlags.USER_IN_DEBT.getOrdinal() == flag) {
									String userDebtMsg = jObj.optString("message", "");
									double userDebt = jObj.optDouble("user_debt", 0);
									Log.e("USER_IN_DEBT message", "=" + userDebtMsg);
									// After the debt is paid, the option resets to the default and
									// checkout data is refreshed through the activity.
									UserDebtDialog dialog = new UserDebtDialog(activity, Data.userData, new UserDebtDialog.Callback() {
										@Override
										public void onDebtPaid(double payable) {
											activity.setPaymentOption(getCurrentPaymentOption());
											updatePaymentUi();
											activity.refreshCheckoutData();
										}
									});
									dialog.showUserDebtDialog(userDebt, userDebtMsg);
								} else if (ApiResponseFlags.INSUFFICIENT_BALANCE.getOrdinal() == flag) {
									// After an insufficient-balance alert, OK refetches the wallet
									// balance.
									DialogPopup.showAlertPopup(activity, "", message, activity.getString(R.string.ok), new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											fetchWalletBalance();
										}
									}, false, false, false);
								} else if (ApiResponseFlags.INVALID_DELIVERY_SLOT.getOrdinal() == flag) {
									DialogPopup.showAlertPopup(activity, "", message, activity.getString(R.string.ok), new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											refreshCheckout(subscription, false);
										}
									}, false, false, false);
								}

								else {
									// A valid_stock_count of 0 or more means stock changed. OK
									// pops back, inclusive, to the meal add-ons screen when a
									// meals cart has add-ons, else to this checkout, with a cart
									// refresh.
									final int validStockCount = jObj.optInt("valid_stock_count", -1);
									if(validStockCount > -1){
										DialogPopup.showAlertPopup(activity, "", message, activity.getString(R.string.ok), new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												try {
													String fragmentName;
													if(validStockCount == 0){
														fragmentName = cartType == 2 && activity.hasMealAddons() ?
																MealAddonItemsFragment.class.getName() : FreshCheckoutMergedFragment.class.getName();
													} else{
														fragmentName = cartType == 2 && activity.hasMealAddons() ?
																MealAddonItemsFragment.class.getName() : FreshCheckoutMergedFragment.class.getName();
													}
													activity.setRefreshCart(true);
													activity.getSupportFragmentManager().popBackStack(fragmentName, FragmentManager.POP_BACK_STACK_INCLUSIVE);
												} catch (Exception e){
													e.printStackTrace();
												}
											}
										}, false, false, false);
									} else {
										// Otherwise an out-of-range menus/delivery cart gets the
										// change-cart dialog. Everyone else gets an alert whose OK
										// clears the cart when empty_cart is 1, clears and goes
										// back for a failed menus order with is_empty 1, or goes
										// back when redirect is 1.
										final int redirect = jObj.optInt("redirect", 0);
										final int isEmpty = jObj.optInt("is_empty", 0);
										final int emptyCart = jObj.optInt("empty_cart", 0);
										int outOfRange = jObj.optInt("out_of_range", 0);
										if (isMenuOrDeliveryCart() && outOfRange == 1) {
											showCartChangeDialog(message);
										} else {
											DialogPopup.showAlertPopup(activity, "", message, activity.getString(R.string.ok), new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													if (emptyCart == 1) {
														resetCheckout(true);
													} else {
														if (isMenuOrDeliveryCart() && ApiResponseFlags.ACTION_FAILED.getOrdinal() == flag && isEmpty == 1) {
															activity.clearCartForApp(activity.getAppType());
															if (activity.getMenusFragment() != null) {
																activity.setRefreshCart(true);
																activity.performBackPressed(false);
															}
															activity.setRefreshCart(true);
															activity.performBackPressed(false);
														} else {
															if (redirect == 1) {
																activity.setRefreshCart(true);
																activity.performBackPressed(false);
																activity.setRefreshCart(true);
																activity.performBackPressed(false);
															}
														}
													}
												}
											}, false, false, false);
										}
									}

								}
							}
						} catch (Exception exception) {
							exception.printStackTrace();
							// A parse error shows a server error whose retry places the order
							// again, through the int overload.
							showErrorDialog(DialogErrorType.SERVER_ERROR, 1);
						}
						DialogPopup.dismissLoadingDialog();
						if (resetSlider) {
							activity.getHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									resetSlider();
								}
							}, 200);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						// A failed request resets the slider and offers a retry that places the
						// order again.
						resetSlider();
						Log.e(logTag, "paytmAuthenticateRecharge error " + error.toString());
						DialogPopup.dismissLoadingDialog();
						showErrorDialog(DialogErrorType.CONNECTION_LOST, 1);
					}
				};

				// Default parameters are added last, after the logged copy was made.
				new HomeUtil().putDefaultParams(params);

				if (isMenuOrDeliveryCart()) {
					RestClient.getMenusApiService().placeOrder(params, callback);
				} else {
					RestClient.getFreshApiService().placeOrder(params, callback);
				}

			} else {
				resetSlider();
				showErrorDialog(DialogErrorType.NO_NET, 1);
			}
		} catch (Exception e) {
			resetSlider();
			e.printStackTrace();
		}
		// Re-enabled as soon as the request has been queued or failed to queue, not when the
		// answer arrives.
		activity.buttonPlaceOrder.setEnabled(true);
	}

    private double baseAmount = 0.0;
    private ImageView minusImg, plusImg;
    private TextView priceOfOneText, discountedPriceOfOne;
    private SubscriptionData.Subscription subscriptionData = null;
    private ImageView paytmIcon;
    private LinearLayout deliveryInstructionsLayout;
    /**
     * Item count from the last updateCartTotals, passed to the price mismatch dialog.
     */
    private int cartItemCount;
    private Tax tax;

    /**
     * Callers reach this through removeCouponIfApplied after cart edits, or from the coupon
     * adapter.
     */
    public void removeCoupon(){
        // Clear coupon from checkout data and refresh.
        activity.setSelectedPromoCoupon(defaultCoupon);
        updatePromoDiscount();
        refreshBill();
        promoCouponsAdapter.notifyDataSetChanged();
        Utils.showToast(activity, activity.getString(R.string.offer_removed_alert));
    }

    /**
     * Reuses one dialog; confirm goes straight to validateAndPlaceOrder with the refreshed numbers
     * and cancel does nothing. It passes cartItemsAdapter, which only non-menu carts create.
     */
    public void showPriceMismatchDialog() {
        if (priceMismatchDialog == null) {
            priceMismatchDialog = CheckoutPriceMismatchDialog.newInstance(activity);
        }
        priceMismatchDialog.setData(
                new CheckoutPriceMismatchDialog.CheckoutPriceMismatchDialogListener() {
                    @Override
                    public void onConfirm() {
                        validateAndPlaceOrder();
                    }

                    @Override
                    public void onCancel() {
                    }
                },
                cartItemsAdapter, chargesAdapter, cartItemCount);
        priceMismatchDialog.show();
    }

    /**
     * With no address text, the last response is replayed first through handleCheckoutResponse,
     * which also refreshes the bill. The row then shows either an add-address prompt with a red
     * arrow and padded warning icon, or the address with a home, work or other icon and label.
     */
    public void updateAddressView() {
        try {
            if(TextUtils.isEmpty(activity.getSelectedAddress())) {
                handleCheckoutResponse(activity.getUserCheckoutResponse());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        addressIcon.setImageResource(R.drawable.ic_loc_other);
        addressIcon.setPaddingRelative(0,0,0,0);
        addressTypeText.setVisibility(View.GONE);
        addressText.setTextColor(activity.getResources().getColor(R.color.text_color));
        if (isAddressMissing() || TextUtils.isEmpty(activity.getSelectedAddress())) {
            addressText.setText(activity.getResources().getString(R.string.add_address));
            addressIcon.setImageResource(R.drawable.ic_exclamation_address);
            // mutate() gives this drawable its own state, so the red tint does not spread to other
            // users of the same resource.
            arrowImage.getDrawable().mutate().setColorFilter(ContextCompat.getColor(activity, R.color.red_alert_no_address), PorterDuff.Mode.SRC_ATOP);

            int padding = activity.getResources().getDimensionPixelSize(R.dimen.dp_2);
            addressIcon.setPaddingRelative(padding,padding,padding,padding);
            addressText.setVisibility(View.GONE);
            addAddressText.setVisibility(View.VISIBLE);
        } else {
            addressText.setVisibility(View.VISIBLE);
            addAddressText.setVisibility(View.GONE);
            // The normal branch loads a fresh arrow drawable, which drops the red tint.
            arrowImage.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_back_pay_selector));
            arrowImage.setVisibility(View.VISIBLE);
            addressText.setText(activity.getSelectedAddress());
            checkCouponFromHome();
            addressIcon.setImageResource(R.drawable.ic_loc_other);
            if (!TextUtils.isEmpty(activity.getSelectedAddressType())) {
                addressTypeText.setVisibility(View.VISIBLE);
                addressText.setTextColor(activity.getResources().getColor(R.color.text_color_light));
                // Matched case-insensitively against the localized home and work strings; any
                // other type is shown as it is.
                if (activity.getSelectedAddressType().equalsIgnoreCase(activity.getString(R.string.home))) {
                    addressIcon.setImageResource(R.drawable.ic_home);
                    addressTypeText.setText(activity.getString(R.string.home));
                } else if (activity.getSelectedAddressType().equalsIgnoreCase(activity.getString(R.string.work))) {
                    addressIcon.setImageResource(R.drawable.ic_work);
                    addressTypeText.setText(activity.getString(R.string.work));
                } else {
                    addressIcon.setImageResource(R.drawable.ic_loc_other);
                    addressTypeText.setText(activity.getSelectedAddressType());
                }
            }
        }
    }

    /**
     * Makes all rows visible and then hides by mode: CASH leaves only cash, ONLINE hides only
     * cash, and BOTH or any other value shows every row.
     */
    private void updatePaymentModeViews(int applicablePaymentMode) {
        upiLayout.setVisibility(View.VISIBLE);
        mobikwikLayout.setVisibility(View.VISIBLE);
        freeChargeLayout.setVisibility(View.VISIBLE);
        jugnooPayLayout.setVisibility(View.VISIBLE);
        paytmLayout.setVisibility(View.VISIBLE);
        cashLayout.setVisibility(View.VISIBLE);
        otherModesLayout.setVisibility(View.VISIBLE);
        iciciUpiLayout.setVisibility(View.VISIBLE);
        stripeCardLayout.setVisibility(View.VISIBLE);
        stripeCardsRecyclerView.setVisibility(View.VISIBLE);
        if (applicablePaymentMode == ApplicablePaymentMode.CASH.getOrdinal()) {
            mobikwikLayout.setVisibility(View.GONE);
            freeChargeLayout.setVisibility(View.GONE);
            jugnooPayLayout.setVisibility(View.GONE);
            paytmLayout.setVisibility(View.GONE);
            otherModesLayout.setVisibility(View.GONE);
            upiLayout.setVisibility(View.GONE);
            iciciUpiLayout.setVisibility(View.GONE);
            stripeCardLayout.setVisibility(View.GONE);
            stripeCardsRecyclerView.setVisibility(View.GONE);
        } else if (applicablePaymentMode == ApplicablePaymentMode.ONLINE.getOrdinal()) {
            cashLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Created on the first successful response only, because it needs the response currency; later
     * responses update the data through setResults.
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

    /**
     * The order-via-chat link and its label show only when asked, while a menus or delivery store
     * is open, and only for app type 8.
     */
    private void setMinOrderLabelVisible(boolean isVisible){
        if (activity.isMenusOrDeliveryOpen() && isVisible && activity.getAppType() == 8) {
            orderViaFatafatText.setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.labelOrMinOrder).setVisibility(View.VISIBLE);
        }else{
            orderViaFatafatText.setVisibility(View.GONE);
            rootView.findViewById(R.id.labelOrMinOrder).setVisibility(View.GONE);
        }
    }


    /**
     * Finishes a placed order: stops wallet broadcasts, marks the screen as navigating away,
     * resets checkout state on the activity, updates promotions, shows the completion or referral
     * dialog, clears the cart and coupon, and logs the purchase.
     */
    private void onOrderPlaced(PlaceOrderResponse placeOrderResponse){

        LocalBroadcastManager.getInstance(activity).unregisterReceiver(checkoutReceiver);

        isNavigatingAway = true;
        activity.setRefreshCart(true);
        activity.setSelectedCategory(null);
        Prefs.with(activity).save("checkBalanceLastTime", 0L);
        activity.resetCheckoutState();
        // Stored promotions are replaced only when the response carries a non-empty list.
        if (placeOrderResponse.getPromotionsData() != null) {
            if (placeOrderResponse.getPromotionsData().getPromotions() != null
                    && placeOrderResponse.getPromotionsData().getPromotions().size() > 0) {
                Data.userData.getPromotionsData().setPromotions(placeOrderResponse.getPromotionsData().getPromotions());
                Data.promoBanner.setTitle(placeOrderResponse.getPromotionsData().getPromoTitle());
                Data.promoBanner.setSubtitle(placeOrderResponse.getPromotionsData().getPromoSubtitle());
            }
        }
        String vendorName = "";
        if (isMenuOrDeliveryCart() && activity.getOpenedVendor() != null) {
            vendorName = activity.getOpenedVendor().getName();
        }
        // showOrderComplete reads the slot only for non-menu carts, so a null slot for menus carts
        // is harmless.
        placeOrderResponse.setSlot(activity.getSelectedSlot());
        placeOrderResponse.setVendorName(vendorName);

        // The dialog type follows whether the response carries referral popup content, which
        // showOrderComplete checks the same way.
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
        showOrderComplete(placeOrderResponse, cartType, activity, orderCompleteDialog);
        activity.clearCartForApp(activity.getAppType());
        activity.setSelectedPromoCoupon(defaultCoupon);


        logPurchaseAnalytics(placeOrderResponse);

        logFbPurchase(paymentParams, placeOrderResponse);

    }


    /**
     * Appends every item with a total quantity above 0 from the menu response to the given list, a
     * new one when null, and returns it. Categories with subcategories add only their
     * subcategories' items. It never clears the list, and the menu response must not be null.
     */
    public static ArrayList<Item> collectCartItems(FreshActivity activity, ArrayList<Item> cartItems) {
        if (cartItems == null) {
            cartItems = new ArrayList<>();
        }
        if (activity.getMenuProductsResponse().getCategories() != null) {
            for (com.mimevo.retrofit.model.menus.Category category : activity.getMenuProductsResponse().getCategories()) {

                if (category.getSubcategories() != null) {
                    for (Subcategory subcategory : category.getSubcategories()) {
                        for (Item item : subcategory.getItems()) {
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


    /**
     * Dropping the plan refetches checkout without it.
     */
    @Override
    public void onSubscriptionRemoved() {
        subscription = null;
        refreshCheckout(subscription, false);
    }

    @Override
    public boolean canAddItem(int parentPosition, SubItem subItem) {
        return activity.canAddItem(parentPosition, subItem);
    }

    /**
     * Marks the cart changed, refreshes the bill, then refetches when the last response asked for
     * it, or else drops a real coupon.
     */
    @Override
    public void onMenusItemChanged(int parentPosition, int storeId) {
        deliveryInstructionsEdit.clearFocus();
        cartChanged = true;
        refreshMinOrderState();
        if (!refreshCheckoutIfRequested()) removeCouponIfApplied();
    }

    /**
     * Syncs item quantities and prices from the refreshed cart response into local adapter data,
     * dropping items that are no longer available.
     */
    private void syncCartItems(UserCheckoutResponse response) {
        if (response.getCartItems() != null) {
            boolean quantityChanged = false;
            for (int i = 0; i < subItems.size(); i++) {
                SubItem subItem = subItems.get(i);
                // Looks up a CartItem built from the sub item id. The match is removed from the
                // response list, so it cannot match twice, and that list empties as a side effect.
                int index = response.getCartItems()
                        .indexOf(response.new CartItem(subItem.getSubItemId()));
                if (index > -1) {
                    UserCheckoutResponse.CartItem cartItem = response.getCartItems()
                            .remove(index);
                    // A negative stock or a non-positive quantity drops the line; i-- keeps the
                    // loop on the element that moved into this index.
                    if (cartItem.getStock() < 0 || cartItem.getQuantity() <= 0) {
                        subItems.remove(i);
                        i--;
                        quantityChanged = true;
                    } else {
                        // Any difference in price, quantity, name or unit counts as a change, and
                        // the server values are then copied in.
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
            // A change is saved to the activity, redrawn and flagged as a cart change at checkout.
            if (quantityChanged) {
                activity.saveSubItems(subItems);
                cartItemsAdapter.notifyDataSetChanged();
                activity.setCartChangedAtCheckout(true);
            }
        }
        handleCheckoutResponse(response);
    }

    private boolean isPlacingOrderFlag = false;

    /**
     * Returns the base amount, optionally adding the subscription charge from the checkout response.
     */
    private double getPayableAmount(boolean includeSubscription) {
        if (includeSubscription) {
            double subscriptionAmount = 0;
            if (!Data.userData.isSubscriptionActive()
                    && activity.getUserCheckoutResponse() != null
                    && activity.getUserCheckoutResponse().getSubscription() != null
                    && activity.getUserCheckoutResponse().getSubscription().getId() != null) {
                // intValue drops the fraction, so an amount of 49.99 adds 49. With an orderAmount of
                // 300 that gives 349. The charge is added only when the user has no active
                // subscription and the response offers one with an id.
                subscriptionAmount = activity.getUserCheckoutResponse().getSubscription().getAmount().intValue();
            }
            return orderAmount + subscriptionAmount;
        }
        return orderAmount;
    }

    public void setVehicleList(List<UserCheckoutResponse.VehiclesList> vehicleList) {
        this.vehiclesList = vehicleList;

        if (vehiclesList != null && !vehiclesList.isEmpty()) {
        // Picks the default vehicle, falling back to the first one.
        for (int i = 0; i < vehicleList.size(); i++) {
            if (vehicleList.get(i).getIsDefault()!=null && vehicleList.get(i).getIsDefault() == 1) {
                selectedVehicleIndex = i;
                break;
            }
            // For [A, B(default)], i = 0 sets 0 and i = 1 finds the default and stops at 1; with
            // no default the index ends at 0.
            selectedVehicleIndex = 0;
        }

        // The type sent with requests follows the chosen index.
        selectedVehicleTypeId = vehiclesList.get(selectedVehicleIndex).getVehicleType();

           // Picking a vehicle stores its position and type and refetches checkout with it.
           if(vehicleTypeAdapter ==null) {
               vehicleTypeAdapter = new VehicleTypeAdapterMenus(activity,
                       vehiclesList, selectedVehicleIndex,
                       new VehicleTypeAdapterMenus.OnItemSelectedListener() {
                           @Override
                           public void onItemSelected(UserCheckoutResponse.VehiclesList vehicle, int position) {
                               selectedVehicleIndex = position;
                               selectedVehicleTypeId = vehiclesList.get(selectedVehicleIndex).getVehicleType();
                               refreshCheckout(subscription, false);
                           }
                       });
           }

           // Set adapter only if first time or need to refresh
                if (vehicleAdapterSetCount == 0) {
                    deliveryVehiclesLayout.setVisibility(View.VISIBLE);
                    vehiclesRecyclerView.setVisibility(View.VISIBLE);
                    vehiclesRecyclerView.setAdapter(vehicleTypeAdapter);
                    vehicleAdapterSetCount++;
                } else {
                    vehiclesRecyclerView.setVisibility(View.VISIBLE);
                    vehicleTypeAdapter.setVehicles(vehiclesList); // Refresh new list
                }

            // The picker stays visible only with more than one vehicle and the vehicle_list_menus
            // resource flag on.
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

        vehiclesRecyclerView.post(new Runnable() {
            @Override
            public void run() {
                vehiclesRecyclerView.scrollToPosition(selectedVehicleIndex);
            }
        });
    }

    /**
     * Menus/delivery carts with a vendor show the store name and the given label, or the vendor's
     * own address when the label is empty; other carts hide the block.
     */
    private void updateAddressLabel(String addrLabel) {
        if(isMenuOrDeliveryCart() && activity.getOpenedVendor() != null){
            deliveryFromLayout.setVisibility(View.VISIBLE);
            restNameView.setText(activity.getOpenedVendor().getName());
            if (TextUtils.isEmpty(addrLabel)) {
                restAddressView.setText(activity.getOpenedVendor().getAddress());
            } else {
                restAddressView.setText(addrLabel);
            }
        }else {
            deliveryFromLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A complete flag replays the stored checkout response and shows the slider confirmed; a
     * failed flag shows the server message and resets it; a parse error shows a connection-lost
     * alert. Other flags are ignored.
     */
    public void handleApiResponse(JSONObject responseObject) {
        try {

            int flag = responseObject.getInt("flag");
            String message = JSONParser.getServerMessage(responseObject);

            if (flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                handleCheckoutResponse(activity.getUserCheckoutResponse());
                setSliderConfirmed();
            } else if (flag == ApiResponseFlags.ACTION_FAILED.getOrdinal()) {
                DialogPopup.showAlertPopup(activity, "", message, activity.getString(R.string.ok), null, true, false, false);
                resetSlider();
            }
        } catch (Exception e) {
            e.printStackTrace();
            DialogPopup.showAlertPopup(activity, "", activity.getString(R.string.connection_lost_please_try_again), activity.getString(R.string.ok), null, true, false, false);
        }
    }


    /**
     * A linked wallet gets the low-balance dialog with the shortfall, and its positive button
     * opens PaymentActivity. Any other option, or an unlinked wallet, opens it directly.
     */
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

            if((paymentModeOption == PaymentOption.PAYTM) && (Data.userData.getPaytmEnabled() == 1)) {

                // The shown value is the shortfall, ceil(ceil(payable) - balance). For example, a
                // balance of 120.4 and a payable of 150.2 give ceil(151 - 120.4) = 31.
                String balance = Utils.getMoneyDecimalFormat().format(Math.ceil(Math.ceil(getPayableAfterWallet())-Data.userData.getPaytmBalance()));
                new FreshWalletBalanceLowDialog(activity, callback).
                        show(R.string.dont_have_enough_paytm_balance, balance, currencyCode, currency, R.drawable.ic_paytm_big);
            }
            else if((paymentModeOption == PaymentOption.MOBIKWIK) && (Data.userData.getMobikwikEnabled() == 1)) {

                String balance = Utils.getMoneyDecimalFormat().format(Math.ceil(Math.ceil(getPayableAfterWallet())-Data.userData.getMobikwikBalance()));
                new FreshWalletBalanceLowDialog(activity, callback).
                        show(R.string.dont_have_enough_mobikwik_balance, balance, currencyCode, currency, R.drawable.ic_mobikwik_big);
            }
            else if((paymentModeOption == PaymentOption.FREECHARGE) && (Data.userData.getFreeChargeEnabled() == 1)) {
                String balance = Utils.getMoneyDecimalFormat().format(Math.ceil(Math.ceil(getPayableAfterWallet())-Data.userData.getFreeChargeBalance()));
                new FreshWalletBalanceLowDialog(activity, callback).
                        show(R.string.dont_have_enough_freecharge_balance, balance, currencyCode, currency, R.drawable.ic_freecharge_big);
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

    /**
     * Handles a decrease on a non-menu cart line, keeping subItems, the activity's cart and the
     * bill in step.
     */
    @Override
    public void onMinusClicked(int position, SubItem subItem) {
        // The "modified" event is logged only while cartChanged is still false, once per batch of
        // edits.
        if(!cartChanged)
            GAUtils.event(activity.getGaCategory(), "Checkout ", "Cart Item Modified ");
        deliveryInstructionsEdit.clearFocus();
        activity.setCartChangedAtCheckout(true);
        cartChanged = true;

        // A line that reached 0 is removed from subItems before the activity is told about the
        // change.
        if (0 == subItem.getQuantity()) {
            subItems.remove(position);
        }
        activity.updateCartItem(subItem);
        checkEmptyCart();
        refreshMinOrderState();
        // Meals carts with dynamic delivery charges refetch after each decrease; other carts
        // refetch only when asked, else drop a real coupon. An emptied cart does neither.
        if (subItems.size() > 0 && cartType == 2
                && activity.getProductsResponse().getDeliveryInfo().getDynamicDeliveryCharges() == 1) {
            refreshCheckout(subscription,false);
        } else if (subItems.size() > 0 && !refreshCheckoutIfRequested()) {
            removeCouponIfApplied();
        }
        GAUtils.event(activity.getGaCategory(), "Checkout ", "Cart Item Decreased ");
    }

    private RelativeLayout relativeLayoutCheckout;
    private ImageView imageViewCheckout;

    private ImageView imageViewSecondary;
    private LinearLayout linearLayoutCheckout;
    private TextView textViewCheckout;
    /**
     * Length of every slider snap, in milliseconds.
     */
    private long animationDuration = 150L;
    /**
     * This formats whole numbers only, with no decimals and no grouping.
     * "#" prints whole numbers with half-even rounding: 12.6 becomes "13" and 12.5 becomes "12".
     */
    private DecimalFormat amountFormat = new DecimalFormat("#");


    /**
     * Animates the thumb from fromX to toX, then moves the real margins there. Example: a reset
     * from 420 animates by -420 px.
     */
    private void animateSlider(int fromX, final float toX) {
        Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, toX - fromX,
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        animation.setDuration(animationDuration);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        // The translation is dropped at the end; onAnimationEnd sets the real margins, so the
        // thumb stays where it landed.
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation endedAnimation) {
                activity.tvSlide.clearAnimation();
                sliderLayoutParams.leftMargin = (int) toX;
                sliderLayoutParams.setMarginStart((int) toX);
                activity.relativeLayoutSlider.updateViewLayout(activity.tvSlide, sliderLayoutParams);
                activity.tvSlide.setEnabled(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        activity.tvSlide.clearAnimation();
        activity.tvSlide.setEnabled(false);
        // Disabled until onAnimationEnd; a disabled view does not deliver touches to its
        // OnTouchListener, so the thumb cannot be dragged during the snap.
        activity.tvSlide.startAnimation(animation);
    }

    @Override
    public PromoCoupon getSelectedCoupon() {
        return activity.getSelectedPromoCoupon();
    }


    /**
     * Checkout pending always ends up false. Only with clearCart set is the current cart cleared
     * and a refresh requested.
     */
    private void resetCheckout(boolean clearCart) {
        if (clearCart) {
            activity.clearCartForApp(activity.getAppType());
        }
        if (activity.getProductsResponse() != null) {
            if (clearCart) {
                activity.setRefreshCart(true);
            }
            activity.setCheckoutPending(false);
        }
        if (activity.getMenuProductsResponse() != null) {
            if (clearCart) {
                activity.setRefreshCart(true);
            }
            activity.setCheckoutPending(false);
        }

        if (clearCart) {
            activity.setRefreshCart(true);
        }
        activity.setCheckoutPending(false);
    }

    // Left position for the slider so that it is centred on the given x
    private float getSliderOffset(float x) {
        // Example: a thumb 100 px wide and x = 300 give 250.
        return x - getSlideWidth() / 2f;
    }


    /**
     * For each item with selections, each selection becomes an object with item_id, quantity,
     * key_notes and, when it has any, customisations as [{id, options:[{id}]}]; a failing
     * selection is skipped. Example: customisation 5 with options 7 and 9 adds {id 5, options [{id
     * 7},{id 9}]}.
     */
    private void addItemsJson(List<Item> items, JSONArray jItems) {
        for (Item item : items) {
            if (item.getItemSelectedList().size() > 0) {
                for (ItemSelected itemSelected : item.getItemSelectedList()) {
                    try {
                        JSONObject jItem = new JSONObject();
                        jItem.put("item_id", itemSelected.getRestaurantItemId());
                        jItem.put("quantity", itemSelected.getQuantity());
                        jItem.put("key_notes", itemSelected.getNotes());

                        JSONArray jCustomisations = new JSONArray();
                        for (CustomizeItemSelected customizeItemSelected : itemSelected.getCustomizeItemSelectedList()) {
                            JSONObject jCustomisation = new JSONObject();
                            jCustomisation.put("id", customizeItemSelected.getCustomizeId());
                            JSONArray jOptions = new JSONArray();
                            for (Integer option : customizeItemSelected.getCustomizeOptions()) {
                                JSONObject jOption = new JSONObject();
                                jOption.put("id", option);
                                jOptions.put(jOption);
                            }
                            jCustomisation.put("options", jOptions);
                            jCustomisations.put(jCustomisation);
                        }
                        if (jCustomisations.length() > 0) {
                            jItem.put("customisations", jCustomisations);
                        }
                        jItems.put(jItem);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Change clears the cart and toasts. Back asks the activity to refresh the cart items and, if
     * it did, sets isPlacingOrder and refetches, else resets the checkout flags without clearing.
     */
    private void showCartChangeDialog(String message) {
        DialogPopup.alertPopupTwoButtonsWithListeners(activity,
                "",
                message,
                activity.getString(R.string.change),
                activity.getString(R.string.back),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        resetCheckout(true);
                        Utils.showToast(activity, activity.getString(R.string.your_cart_has_been_cleared));
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activity.refreshCartItems(true, true)) {
                            isPlacingOrder = true;
                            refreshCheckout(subscription, false);
                        } else {
                            resetCheckout(false);
                        }

                    }
                }, false, false);
    }

    /**
     * Copies the order parameters, the order id, the amount and a product type into a bundle and
     * logs a purchase with the application's events logger.
     */
    private void logFbPurchase(HashMap<String, String> orderParams, PlaceOrderResponse placeOrderResponse) {
        try {
            Bundle bundle = new Bundle();
            if (orderParams != null) {
                for (String key : orderParams.keySet()) {
                    bundle.putString(key, orderParams.get(key));
                }
            }
            bundle.putString("order_id", String.valueOf(placeOrderResponse.getOrderId()));
            bundle.putString("amount", String.valueOf(placeOrderResponse.getAmount()));
            // Grocery (3) gets no product_type.
            if (cartType == 4) {
                bundle.putString("product_type", "Menus");
            } else if (cartType == 2) {
                bundle.putString("product_type", "Meals");
            } else if (cartType == 8) {
                bundle.putString("product_type", "Delivery Customer");
            } else if (cartType == 1) {
                bundle.putString("product_type", "Fresh");
            }
            // The currency is the currency_code string resource, not the response's code; an
            // unknown code throws and is printed.
            MyApplication.getInstance().getAppEventsLogger().logPurchase(BigDecimal.valueOf(placeOrderResponse.getAmount().doubleValue()),
                    Currency.getInstance(getString(R.string.currency_code)), bundle);
            Log.d("FreshCheckout>>>>>>>>", "fb logPurchase bundle>" + bundle.toString());
        } catch (Exception rae) {
            rae.printStackTrace();
        }
    }

    /**
     * The positive button places the order again when errorCode is 1; any other code does nothing.
     */
    private void showErrorDialog(DialogErrorType dialogErrorType, final int errorCode) {
        DialogPopup.showErrorTypeDialog(activity, dialogErrorType, new product.clicklabs.jugnoo.utils.Utils.AlertCallBackWithButtonsInterface() {
            @Override
            public void positiveClick(View btnView) {
                if (errorCode == 1) {
                    placeOrder();
                }
            }

            @Override
            public void negativeClick(View btnView) {
            }
        }, true);
    }

    /**
     * Static, so other screens can show the same completion. It maps cartType to a product type,
     * builds slot time and day text for non-menu carts, and shows the passed dialog only when its
     * type fits the referral content; the screen view is tracked either way.
     */
    public static void showOrderComplete(PlaceOrderResponse placeOrderResponse, Integer cartType, FreshActivity activity, OrderCompletDialog orderCompletDialog) {
        Slot slot = placeOrderResponse.getSlot();
        String successMessage = placeOrderResponse.getSuccessMessage();
        int productType;
        if (cartType == 2) {
            productType = ProductType.MEALS.getOrdinal();
        } else if (cartType == 4) {
            productType = ProductType.MENUS.getOrdinal();
        } else if (cartType == 8) {
            productType = ProductType.DELIVERY_CUSTOMER.getOrdinal();
        } else {
            productType = ProductType.FRESH.getOrdinal();
        }

        String deliverySlot = "";
        String deliveryDay = "";
        boolean slotAvailable = false;
        if (cartType == 4 || cartType == 8) {
            deliverySlot = "";
            deliveryDay = "";
        } else {
            // Non-menu carts need a slot on the response, since it is read without a check.
            deliverySlot = DateOperations.getTimeDisplay(slot.getStartTime(), false) + " - " + DateOperations.getTimeDisplay(slot.getEndTime(), false);
            deliveryDay = slot.getDayName();
            slotAvailable = true;
        }
        if (placeOrderResponse.getReferralPopupContent() == null) {
            if (orderCompletDialog instanceof FreshOrderCompleteDialog) {
                ((FreshOrderCompleteDialog) orderCompletDialog).show(String.valueOf(placeOrderResponse.getOrderId()), deliverySlot,
                        deliveryDay, slotAvailable, successMessage, placeOrderResponse, cartType, "");
            }
            GAUtils.trackScreenView(productType + "Order Placed ");
        } else {
            if (orderCompletDialog instanceof OrderCompleteReferralDialog) {
                ((OrderCompleteReferralDialog) orderCompletDialog).show(true,
                        deliverySlot, deliveryDay,
                        activity.getResources().getString(R.string.thank_you_for_placing_order_menus_format, successMessage),
                        placeOrderResponse.getReferralPopupContent(), -1, placeOrderResponse.getOrderId(), productType);
            }
            GAUtils.trackScreenView(productType + "Order Placed Referral ");
        }

    }

    /**
     * Records the order id, builds a purchase action with the response amount as revenue and zero
     * tax and shipping, logs the purchased event, then sends the products gathered by
     * buildSubItemsJson. Menus orders send an empty product list, because only buildSubItemsJson
     * fills it.
     */
    private void logPurchaseAnalytics(PlaceOrderResponse placeOrderResponse) {
        try {
            analyticsParams.put("Charged ID", placeOrderResponse.getOrderId());
            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE).setTransactionId(
                    String.valueOf(placeOrderResponse.getOrderId())).
                    setTransactionAffiliation("Fresh Store").setTransactionRevenue(placeOrderResponse.getAmount())
                    .setTransactionTax(0).setTransactionShipping(0);
            try {
                AppEventsLogger logger = AppEventsLogger.newLogger(getActivity());
                Bundle parameters = new Bundle();
                parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, getString(R.string.currency_code));
                parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
                parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, String.valueOf(placeOrderResponse.getOrderId()));
                logger.logEvent(AppEventsConstants.EVENT_NAME_PURCHASED, placeOrderResponse.getAmount(), parameters);
            } catch (Exception e) {
            }
            GAUtils.addProducts(4, analyticsProducts);
            GAUtils.logProductAction(analyticsProducts, productAction);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Linked wallets open add-money with the shortfall, unlinked ones open add-wallet, JUGNOO_PAY
     * opens its own MainActivity with go_back 1, and any other option opens the wallet screen.
     */
    private void openPaymentActivity(PaymentOption paymentOption) {
        try {
            Intent intent = new Intent(activity, PaymentActivity.class);
            intent.putExtra("wallet_type", paymentOption.getOrdinal());
            if (paymentOption == PaymentOption.PAYTM) {
                int walletStatus = Data.userData.getPaytmEnabled();
                intent.putExtra("paymentActivityPath",
                        walletStatus == 1 ? PaymentActivityPath.WALLET_ADD_MONEY.getOrdinal()
                                : PaymentActivityPath.ADD_WALLET.getOrdinal());
                // The recharge is the ceiling of payable minus balance: 150 - 120.4 = 29.6 gives
                // 30.
                intent.putExtra("payment_recharge_value", amountFormat.format(Math.ceil(getPayableAfterWallet() - Data.userData.getPaytmBalance())));
            } else if (paymentOption == PaymentOption.MOBIKWIK) {
                int walletStatus = Data.userData.getMobikwikEnabled();
                intent.putExtra("paymentActivityPath",
                        walletStatus == 1 ? PaymentActivityPath.WALLET_ADD_MONEY.getOrdinal()
                                : PaymentActivityPath.ADD_WALLET.getOrdinal());
                intent.putExtra("payment_recharge_value", amountFormat.format(Math.ceil(getPayableAfterWallet() - Data.userData.getMobikwikBalance())));
            } else if (paymentOption == PaymentOption.FREECHARGE) {
                int walletStatus = Data.userData.getFreeChargeEnabled();
                intent.putExtra("paymentActivityPath",
                        walletStatus == 1 ? PaymentActivityPath.WALLET_ADD_MONEY.getOrdinal()
                                : PaymentActivityPath.ADD_WALLET.getOrdinal());
                intent.putExtra("payment_recharge_value", amountFormat.format(Math.ceil(getPayableAfterWallet() - Data.userData.getFreeChargeBalance())));
            } else if (paymentOption == PaymentOption.JUGNOO_PAY) {
                intent.setClass(activity, MainActivity.class);
                intent.putExtra("go_back", 1);
            }else {
                intent.putExtra("paymentActivityPath", PaymentActivityPath.WALLET.getOrdinal());
            }
            activity.startActivity(intent);
            activity.overridePendingTransition(R.anim.right_in, R.anim.right_out);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refills promoCoupons in place from the user's coupons for the product type, after removing
     * the first hidden one. A cash-only mode keeps only coupons whose payment option is CASH; any
     * other mode keeps them all.
     */
    private void loadPromoCoupons(final int applicablePaymentModes, ProductType productType) {
        if (promoCoupons == null) {
            promoCoupons = new ArrayList<>();
        }
        promoCoupons.clear();
        ArrayList<PromoCoupon> allPromoCoupons = Data.userData.getCoupons(productType, activity, false);

        // drop the first hidden coupon from the list
        if (allPromoCoupons != null) {
            for (int i = 0; i < allPromoCoupons.size(); i++) {
                if (allPromoCoupons.get(i).isHidden()) {
                    allPromoCoupons.remove(i);
                    break;
                }
            }
        }
        if (applicablePaymentModes == ApplicablePaymentMode.CASH.getOrdinal()) {
            for (PromoCoupon coupon : allPromoCoupons) {
                if (MyApplication.getInstance().getWalletCore().getCouponPaymentOption(coupon) == PaymentOption.CASH.getOrdinal()) {
                    promoCoupons.add(coupon);
                }
            }
        } else {
            promoCoupons.addAll(allPromoCoupons);
        }
    }

    @Override
    public void onDeliverySlotSelected(int position, Slot slot) {
        // Subscribed meals users trigger a server refetch for the slot; everyone else selects the
        // slot locally and scrolls it into view.
        if (cartType == 2 && activity.getUserCheckoutResponse().getSubscriptionInfo().getMealsSubscribed() == 1) {
            // This stores the slot id, not the list position, and then recomputes checkout.
            selectedSlotId = slot.getSlotId();
            refreshCheckout(subscription, false);
        } else {
            activity.setSelectedSlot(slot);
            deliverySlotsRecyclerView.smoothScrollToPosition(position);
        }
        GAUtils.event(activity.getGaCategory(), "Checkout Delivery Slot Modified ", slot.getDayName() + " " + slot.getTimeSlotDisplay());
    }

	private RelativeLayout paymentLayout;
	private ImageView cashImg, paytmImg, mobikwikImg, freeChargeImg, walletImg, iciciImg, stripeImg;
	private TextView paytmBalance;

	private ImageView cardIcon;
	private boolean vehiclesShown;
	/**
	 * Currency code from the last successful response, used with currency for amounts; empty until
	 * then.
	 */
	private String currencyCode = "";
	private boolean useDeliveryLatLng = false;




	/**
	 * Fetching checkout details and parsing the response
	 */
	public void fetchCheckoutDetails(final SubscriptionData.Subscription subscription, final boolean showLoader, final String referralCode) {
		try {
			if (MyApplication.getInstance().isOnline()) {
				// A loader is shown only when none is already showing, and only that case is
				// dismissed later, so a caller's own loader stays up.
				boolean showLoaderTemp = false;
				if (!DialogPopup.isLoadingShown()) {
					DialogPopup.showLoadingDialog(activity, activity.getResources().getString(R.string.loading));
					showLoaderTemp = true;
				}

				final boolean finalShowLoader = showLoaderTemp;
				HashMap<String, String> params = new HashMap<>();
				params.put("access_token", Data.userData.accessToken);

				if (useDeliveryLatLng){
					params.put("latitude", String.valueOf(activity.getSelectedLatLng().latitude));
					params.put("longitude", String.valueOf(activity.getSelectedLatLng().longitude));
				} else {
					params.put("latitude", String.valueOf(activity.getSelectedLatLng().latitude));
					params.put("longitude", String.valueOf(activity.getSelectedLatLng().longitude));
				}

				params.put("current_latitude", String.valueOf(Data.latitude));
				params.put("current_longitude", String.valueOf(Data.longitude));

				String referralCodeTemp = referralCode;

				// Without an explicit code, a selected referral coupon's code is resent, so the
				// server keeps applying it.
				if(referralCodeTemp == null){
					if(getSelectedCoupon()!=null) {
						if (getSelectedCoupon().isReferralCoupon()) {
							referralCodeTemp = getSelectedCoupon().getCouponCode();
						}
					}
				}

				if (referralCodeTemp != null) {
					params.put("refferal_code", referralCodeTemp);
				}

				// The same rule as in placeOrder: a chosen vehicle, a non-empty list and a type
				// other than 2217.
				if (vehiclesList != null && !vehiclesList.isEmpty() && selectedVehicleIndex!=-1 && selectedVehicleTypeId!=2217) {
					params.put("vehicle_type", "" + selectedVehicleTypeId);
				}

				if(isMenuOrDeliveryCart()) {
					params.put("cart", buildCategoriesJson());
				} else {
					params.put("cart", buildSubItemsJson());
				}

				// order_amount is the cart amount without any subscription charge.
				params.put("order_amount", Utils.getDecimalFormat().format(getPayableAmount(false)));
				if (cartType == 2) {
					params.put("store_id", "2");
					params.put("group_id", "" + activity.getProductsResponse().getCategories().get(0).getGroupId());
				} else if(isMenuOrDeliveryCart()){
					params.put("restaurant_id", String.valueOf(activity.getOpenedVendor().getRestaurantId()));
					Gson gson = new Gson();
					params.put("restaurant_data", gson.toJson(activity.getOpenedVendor(), MenusResponse.Vendor.class));
				}

				params.put("integrated", "1");
				params.put("client_id", Config.getClientId(activity));
				// A slot chosen by a subscribed meals user is sent as user_selected_slot.
				if(this.selectedSlotId != -1) {
					params.put("user_selected_slot", String.valueOf(this.selectedSlotId));
				}

				if(subscription != null){
					JSONObject subscriptionInfo = new JSONObject();
					subscriptionInfo.put("subscription_id", subscription.getId());
					params.put("subscription_info", subscriptionInfo.toString());
				}

				if (cartType == 1) {
					params.put("vendor_id", String.valueOf(activity.getOpenedVendorId()));
				}

				Log.i(logTag, "getAllProducts params=" + params.toString());

				final String finalReferralCode = referralCodeTemp;
				final Callback<UserCheckoutResponse> callback = new Callback<UserCheckoutResponse>() {
					@Override
					public void success(UserCheckoutResponse userCheckoutResponse, Response response) {
						String responseStr = new String(((TypedByteArray) response.getBody()).getBytes());
						try {
							JSONObject jsonObject = new JSONObject(responseStr);
							String message = JSONParser.getServerMessage(jsonObject);
							if (!SplashNewActivity.handleCommonApiErrors(activity, jsonObject)) {
								int flag = jsonObject.getInt("flag");
								if (ApiResponseFlags.ACTION_COMPLETE.getOrdinal() == flag) {

									// The currency is stored before any adapter or bill uses it.
									FreshCheckoutMergedFragment.this.currencyCode = userCheckoutResponse.getCurrencyCode();
									FreshCheckoutMergedFragment.this.currency = userCheckoutResponse.getCurrency();
									// Both adapters are created only on the first response;
									// setupChargesAdapter ignores later calls.
									setupCartAdapter(userCheckoutResponse);
									setupChargesAdapter(userCheckoutResponse.getCurrencyCode(), userCheckoutResponse.getCurrency());
									// For fresh carts with a city id, isCityChanged decides. When
									// it returns true this response is dropped, and its callbacks
									// later either refetch or leave, popping back to FreshFragment
									// when present, else past this screen.
									if (cartType != 1 || userCheckoutResponse.getCityId() == null ||
											!activity.isCityChanged(userCheckoutResponse.getCityId(), new FreshActivity.CityChangeCallback() {
												@Override
												public void continueCheckout() {
													refreshCheckout(FreshCheckoutMergedFragment.this.subscription, false);

												}

												@Override
												public void leaveCheckout() {
													activity.refreshOnCityChange = true;
													if (activity.getFreshFragment() != null) {
														activity.getSupportFragmentManager().popBackStack(FreshFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
													} else {
														activity.getSupportFragmentManager().popBackStack(FreshCheckoutMergedFragment.class.getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
													}
												}
											})) {


										// Stored on the activity before any of the updates below
										// read it.
										activity.setUserCheckoutResponse(userCheckoutResponse);
										// A requested plan that the response did not attach shows
										// "could not be added".
										if(subscription != null && activity.getUserCheckoutResponse() != null && activity.getUserCheckoutResponse().getSubscriptionInfo() != null
												&& activity.getUserCheckoutResponse().getSubscriptionInfo().getSubscription()==null){
											Utils.showToast(activity, activity.getString(R.string.star_could_not_be_added, getString(R.string.app_name)));
										}

										// Menus/delivery carts update their adapters and cart
										// info; other carts sync their lines, which also replays
										// the response.
										showBecomeStarSection();



										if(isMenuOrDeliveryCart()){
											updateCartAdapters(userCheckoutResponse);
											if(userCheckoutResponse.getCartInfo()!=null){
												activity.getCartManager().updateCartInfo(userCheckoutResponse.getCartInfo());
											}
										} else {
											syncCartItems(userCheckoutResponse);
										}



										activity.buttonPlaceOrder.setText(getActivity().getResources().getString(R.string.place_order));
										Log.d(logTag, userCheckoutResponse.getDeliveryData().getSummary() + "");

										handleDeliveryCharges(userCheckoutResponse);

										// Vehicles, slots, address and the chat link follow the
										// new response in that order.
										setVehicleList(userCheckoutResponse.getVehiclesList());
										updateDeliverySlots();
										updateAddressView();
										setMinOrderLabelVisible(userCheckoutResponse.getShowMinOrder() == 1);
										if(isMenuOrDeliveryCart() && userCheckoutResponse.getStoreAddress() != null
												&& !TextUtils.isEmpty(userCheckoutResponse.getStoreAddress().getAddress())){
											updateAddressLabel(userCheckoutResponse.getStoreAddress().getAddress());
										}



										// Each cart type's cached coupon list is cleared and
										// refilled with promotions first, then coupons.
										if (FreshCheckoutMergedFragment.this.cartType == 2) {
											if(Data.getMealsData().getPromoCoupons() == null) {
												Data.getMealsData().setPromoCoupons(new ArrayList<PromoCoupon>());
											}
											Data.getMealsData().getPromoCoupons().clear();
											if(userCheckoutResponse.getPromotions() != null) {
												Data.getMealsData().getPromoCoupons().addAll(userCheckoutResponse.getPromotions());
											}
											if(userCheckoutResponse.getCoupons() != null){
												Data.getMealsData().getPromoCoupons().addAll(userCheckoutResponse.getCoupons());
											}


											boolean edgeDayPickup = false;
											if(userCheckoutResponse.getPickupInfo() != null && userCheckoutResponse.getPickupInfo().isEdgeDay()){
												edgeDayPickup = true;
											}

											// A change in edge-day pickup is recorded and forces a
											// cart refresh; the alert is skipped for the
											// price-mismatch refetch.
											if(edgeDayPickup != activity.isEdgeDayPickup()) {
												if(!showLoader) {
													DialogPopup.showAlertPopup(activity, "", userCheckoutResponse.getEdgeDayMessage(edgeDayPickup), activity.getString(R.string.ok), null, true, false, false);
												}
												activity.setEdgeDayPickup(edgeDayPickup);
												activity.setRefreshCart(true);
											}

											// The refetch after a price mismatch opens the
											// mismatch dialog.
											if(showLoader){
												showPriceMismatchDialog();
											}
										} else if (FreshCheckoutMergedFragment.this.cartType == 3) {
											if(Data.getGroceryData().getPromoCoupons() == null) {
												Data.getGroceryData().setPromoCoupons(new ArrayList<PromoCoupon>());
											}
											Data.getGroceryData().getPromoCoupons().clear();
											if(userCheckoutResponse.getPromotions() != null) {
												Data.getGroceryData().getPromoCoupons().addAll(userCheckoutResponse.getPromotions());
											}
											if(userCheckoutResponse.getCoupons() != null){
												Data.getGroceryData().getPromoCoupons().addAll(userCheckoutResponse.getCoupons());
											}

										} else if (isMenusCart()) {
											if(Data.getMenusData().getPromoCoupons() == null) {
												Data.getMenusData().setPromoCoupons(new ArrayList<PromoCoupon>());
											}
											Data.getMenusData().getPromoCoupons().clear();
											if(userCheckoutResponse.getPromotions() != null) {
												Data.getMenusData().getPromoCoupons().addAll(userCheckoutResponse.getPromotions());
											}
											if(userCheckoutResponse.getCoupons() != null){
												Data.getMenusData().getPromoCoupons().addAll(userCheckoutResponse.getCoupons());
											}

										} else if (FreshCheckoutMergedFragment.this.cartType == 8) {
											if(Data.getDeliveryCustomerData().getPromoCoupons() == null) {
												Data.getDeliveryCustomerData().setPromoCoupons(new ArrayList<PromoCoupon>());
											}
											Data.getDeliveryCustomerData().getPromoCoupons().clear();
											if(userCheckoutResponse.getPromotions() != null) {
												Data.getDeliveryCustomerData().getPromoCoupons().addAll(userCheckoutResponse.getPromotions());
											}
											if(userCheckoutResponse.getCoupons() != null){
												Data.getDeliveryCustomerData().getPromoCoupons().addAll(userCheckoutResponse.getCoupons());
											}

										} else {
											if(Data.getFreshData().getPromoCoupons() == null) {
												Data.getFreshData().setPromoCoupons(new ArrayList<PromoCoupon>());
											}
											Data.getFreshData().getPromoCoupons().clear();
											if(userCheckoutResponse.getPromotions() != null) {
												Data.getFreshData().getPromoCoupons().addAll(userCheckoutResponse.getPromotions());
											}
											if(userCheckoutResponse.getCoupons() != null){
												Data.getFreshData().getPromoCoupons().addAll(userCheckoutResponse.getCoupons());
											}

										}

										// Coupons load before the bill is redrawn, and the payment
										// UI comes last; it refreshes the bill again.
										loadPromoCoupons();
										refreshMinOrderState();
										updatePaymentUi();
										updateSelectedPaymentMode();


										try {
											// After cart edits the coupon list scrolls to the
											// selected coupon; indexOf gives -1 when it is absent,
											// which is ignored.
											if (cartChanged) {
												scrollToPromoCoupon(promoCoupons.indexOf(activity.getSelectedPromoCoupon()));
											}
										} catch (Exception e) {
											e.printStackTrace();
										}

										// The edit batch ends once a response has been shown.
										cartChanged = false;
									}

									// Cached checkout charges for this app type go to the
									// activity; setupChargesAdapter has effect only if no adapter
									// exists yet.
									if (Data.getCheckoutCharges(activity.getAppType()) != null) {
										activity.setCheckoutCharges(Data.getCheckoutCharges(activity.getAppType()));
										setupChargesAdapter(Data.getCheckoutCharges(activity.getAppType()).getTitle(),
												String.valueOf(Data.getCheckoutCharges(activity.getAppType()).getAmount()));
									}
								} else {

									// A non-complete flag resets the slider and sets the button to
									// the connection-lost text, so the next tap retries the fetch.
									resetSlider();

									int redirect = jsonObject.optInt("redirect", 0),
											emptyCart = jsonObject.optInt("empty_cart", 0),
											outOfRange = jsonObject.optInt("out_of_range", 0);


									// Out-of-range menus carts get the change-cart dialog;
									// otherwise OK clears the cart for empty_cart 1 or goes back
									// for redirect 1.
									if(isMenuOrDeliveryCart()){
										if (outOfRange == 1) {
											showCartChangeDialog(message);
										} else {
											DialogPopup.showAlertPopup(activity, "", message, activity.getString(R.string.ok), new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													if (emptyCart == 1) {
														resetCheckout(true);
													} else {
														if (redirect == 1) {
															if (activity.getMenusFragment() != null) {
																activity.performBackPressed(false);
															}
															activity.performBackPressed(false);
														}
													}
												}
											}, false, false, false);
										}
									}else{
										DialogPopup.showAlertPopup(activity, "", message, activity.getString(R.string.ok), new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if (emptyCart == 1) {
													resetCheckout(true);
												} else {
													if (redirect == 1) {
														if (activity.getMenusFragment() != null) {
															activity.performBackPressed(false);
														}
														activity.performBackPressed(false);
													}
												}
											}
										}, false, false, false);
									}

									activity.buttonPlaceOrder.setText(activity.getString(R.string.connection_lost_try_again));
								}
							}
						} catch (Exception exception) {
							exception.printStackTrace();
							// Processing errors offer a retry with the same referral code.
							showErrorDialog(DialogErrorType.SERVER_ERROR, finalReferralCode);
						}


						// Only a loader this call showed is dismissed.
						if (finalShowLoader) {
							DialogPopup.dismissLoadingDialog();
						}

						mainContentLayout.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
						// The slot named by the delivery info is selected; without delivery info
						// the vehicle picker is hidden.
						if (userCheckoutResponse.getDeliveryInfo() != null) {
							selectDeliverySlot(userCheckoutResponse.getDeliveryInfo());
						} else {
							chooseVehicleView.setVisibility(View.GONE);
							deliveryVehiclesLayout.setVisibility(View.GONE);
							vehiclesRecyclerView.setVisibility(View.GONE);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Log.e(logTag, "paytmAuthenticateRecharge error" + error.toString());
						if (finalShowLoader) {
							DialogPopup.dismissLoadingDialog();
						}
						showErrorDialog(DialogErrorType.CONNECTION_LOST, finalReferralCode);
					}
				};

				new HomeUtil().putDefaultParams(params);

				if(isMenuOrDeliveryCart()){
					RestClient.getMenusApiService().userCheckoutData(params, callback);
				}else {
					RestClient.getFreshApiService().userCheckoutData(params, callback);
				}
			} else {
				// No network: the dialog offers a retry with the same referral code.
				showErrorDialog(DialogErrorType.NO_NET, referralCode);
			}
		} catch (Exception e) {
			// Nothing was sent: the loader goes and the retry dialog comes, as for a failed answer.
			e.printStackTrace();
			DialogPopup.dismissLoadingDialog();
			showErrorDialog(DialogErrorType.SERVER_ERROR, referralCode);
		}
	}

	/**
	 * Builds the charges adapter only once. Later calls are ignored, so the first currency code
	 * and currency stay on screen.
	 */
	private void setupChargesAdapter(String currencyCode, String currency){
		if(chargesAdapter == null) {
			chargesAdapter = new CheckoutChargesAdapter(activity, taxes, currencyCode, currency);
			chargesListView.setAdapter(chargesAdapter);
		}
	}

	/**
	 * Refresh the checkout data
	 */
	public void refreshCheckout(SubscriptionData.Subscription subscription, final boolean shownLoader) {
		// A null referral code lets fetchCheckoutDetails fall back to the selected referral
		// coupon's code.
		fetchCheckoutDetails(subscription, shownLoader, null);
	}

	/**
	 * Selects the first slot in the response's delivery data whose id equals the delivery info's
	 * slot id; with no match the selection is left unchanged.
	 */
	private void selectDeliverySlot(UserCheckoutResponse.DeliveryInfo deliveryInfo){
		if(deliveryInfo!=null){
			for(DeliverySlot deliverySlot:activity.getUserCheckoutResponse().getDeliveryData().getSlots()){
				for(Slot slot:deliverySlot.getSlots()){
					if(slot.getSlotId().equals(deliveryInfo.getSlotId())){
						activity.setSelectedSlot(slot);
						return;
					}
				}
			}
		}
	}

	/**
	 * The retry refetches checkout with the same referral code and the current subscription.
	 */
	private void showErrorDialog(DialogErrorType dialogErrorType, final String referralCode){
		DialogPopup.showErrorTypeDialog(activity, dialogErrorType, new product.clicklabs.jugnoo.utils.Utils.AlertCallBackWithButtonsInterface() {
			@Override
			public void positiveClick(View v) {
				fetchCheckoutDetails(subscription, false, referralCode);
			}

			@Override
			public void negativeClick(View v) {

			}
		}, Data.getCheckoutCharges(activity.getAppType())==null);
	}

	/**
	 * Applies only to users offered subscriptions without one active, when the response shows star
	 * subscriptions. A plan in the response hides the become-star card, no plan shows it, and in
	 * all other cases it is hidden.
	 */
	private void updateCartAdapters(UserCheckoutResponse userCheckoutResponse) {
		if (Data.userData.getShowSubscriptionData() == 1 && !Data.userData.isSubscriptionActive()
				&& userCheckoutResponse.getShowStarSubscriptions().intValue() == 1) {
			if (userCheckoutResponse.getSubscriptionInfo() != null && userCheckoutResponse.getSubscriptionInfo().getSubscription() != null) {
				if (isMenuOrDeliveryCart()) {
					menusCartAdapter.setResults(cartItems, userCheckoutResponse.getSubscriptionInfo(),
							userCheckoutResponse.getCurrencyCode(), userCheckoutResponse.getCurrency());
				} else {
					cartItemsAdapter.setResults(subItems, userCheckoutResponse.getSubscriptionInfo(),
							userCheckoutResponse.getCurrencyCode(), userCheckoutResponse.getCurrency());
				}
				becomeStarCard.setVisibility(View.GONE);
			} else {
				if (isMenuOrDeliveryCart()) {
					menusCartAdapter.setResults(cartItems, userCheckoutResponse.getSubscriptionInfo(),
							userCheckoutResponse.getCurrencyCode(), userCheckoutResponse.getCurrency());
				} else {
					cartItemsAdapter.setResults(subItems, null,
							userCheckoutResponse.getCurrencyCode(), userCheckoutResponse.getCurrency());
				}
				becomeStarCard.setVisibility(View.VISIBLE);
			}
		} else {
			becomeStarCard.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles a menus line change; refreshMinOrderState runs before any removal, reading the
	 * activity's subtotal.
	 */
	@Override
	public void removeCartItem(int position, int quantity) {
		deliveryInstructionsEdit.clearFocus();
		cartChanged = true;
		refreshMinOrderState();

		// A 0 quantity drops the line at that position, then the empty-cart check runs.
		if (quantity == 0) {
			cartItems.remove(position);
			checkEmptyCart();
		}
		if (cartItems.size() > 0) {
			if(!refreshCheckoutIfRequested()){
				removeCouponIfApplied();
			}
		}
	}

	/**
	 * Pushes the sub item to the activity, flags the change and refreshes the bill.
	 */
	@Override
	public void onCartItemChanged(int quantity, SubItem subItem) {
		if (!cartChanged)
			GAUtils.event(activity.getGaCategory(), "Checkout ", "Cart Item Modified ");

		activity.updateCartItem(subItem);
		activity.setCartChangedAtCheckout(true);

		deliveryInstructionsEdit.clearFocus();
		cartChanged = true;
		refreshMinOrderState();
		// Meals carts with refresh-on-change refetch; others refetch only when asked, else drop a
		// real coupon.
		if (cartType == 2 && activity.getProductsResponse().getCartSettings().getRefreshOnChange() == 1) {
			refreshCheckout(subscription, false);
		} else {
			if(!refreshCheckoutIfRequested()){
				removeCouponIfApplied();
			}
		}
		GAUtils.event(activity.getGaCategory(), "Checkout ", "Cart Item Increased ");
	}

	/**
	 * Payment dialog timeout, four minutes by default; startUpiPayment replaces it with the
	 * server's value.
	 */
	private long iciciPollTimeoutMs = 4 * 60000;


	/**
	 * An out-of-range position selects the placeholder right away. An invalid coupon shows its
	 * message, or a terms prompt, and applies nothing; a valid one is applied only when the wallet
	 * core accepts it for the current option. Returns whether it was applied.
	 */
	@Override
	public boolean selectPromoCoupon(int pos) {
		final PromoCoupon promoCoupon;
		if (promoCoupons != null && pos > -1 && pos < promoCoupons.size()) {
			promoCoupon = promoCoupons.get(pos);
		} else {
			promoCoupon = defaultCoupon;
			activity.setSelectedPromoCoupon(promoCoupon);
		}

		boolean promoApplied = false;

		if(promoCoupon.getIsValid() == 0){
			String warningMessage = activity.getString(R.string.please_check_tnc);
			if(!TextUtils.isEmpty(promoCoupon.getInvalidMessage())){
				warningMessage = promoCoupon.getInvalidMessage();
			}
			DialogPopup.showAlertPopup(activity, "", warningMessage, activity.getString(R.string.ok), null, true, false, false);
		} else {
			// The discount and the bill are recomputed for any valid coupon, applied or not.
			if (MyApplication.getInstance().getWalletCore().isCouponValidForPaymentOption(activity, activity.getPaymentOption().getOrdinal(), promoCoupon)) {
				activity.setSelectedPromoCoupon(promoCoupon);
				promoApplied = true;
			}
			updatePromoDiscount();
			refreshBill();

			if (activity.getSelectedPromoCoupon() != null) {
				GAUtils.event(activity.getGaCategory(), "Checkout Offer Modified ", activity.getSelectedPromoCoupon().getTitle());
			}

		}

		return promoApplied;
	}

	/**
	 * A typed code is sent as refferal_code on a fresh checkout fetch.
	 */
	@Override
	public void onCouponSubmitted(String couponCode) {
		fetchCheckoutDetails(subscription, false, couponCode);
	}

	/**
	 * Updates the tax values and the cart item count
	 * @param cartValues total amount and number of items in the cart
	 */
	private void updateCartTotals(Pair<Double, Integer> cartValues) {
		// The subtotal row includes any offered subscription amount. totalTax gets the raw cart
		// value here, and refreshBill overwrites it right after within refreshMinOrderState.
		subTotalTax.setValue(getPayableAmount(true));
		cartItemCount = cartValues.second;
		cartItemsText.setText(activity.getString(R.string.cart_items_format, String.valueOf(cartValues.second)));
		totalTax.setValue(cartValues.first);
		if (chargesAdapter != null) {
			chargesAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Reports a payment result for the placed order, with an optional message. Complete finishes
	 * the order; failed offers a retry that places a new order; anything else retries this call.
	 */
	public void submitOrderMessage(final MessageRequest request) {
		try {

			if (MyApplication.getInstance().isOnline()) {
				DialogPopup.showLoadingDialog(activity, "");

				HashMap<String, String> params = new HashMap<>();
				// The placed order must carry payment data, whose order id is read without a
				// check.
				params.put("order_id", String.valueOf(activity.getPlaceOrderResponse().getOrderId()));
				params.put("pay_order_id", String.valueOf(activity.getPlaceOrderResponse().getPayment().getOrderId()));
				params.put("access_token", Data.userData.accessToken);
				params.put("client_id", Prefs.with(activity).getString("last_opened_client_id", Config.getDefaultClientId()));

				if (request != null) {
					params.put("message", request.toString());
				}

				Callback<SendMoneyCallbackResponse> callback = new Callback<SendMoneyCallbackResponse>() {
					@Override
					public void success(SendMoneyCallbackResponse sendMoneyCallbackResponse, Response response) {
						DialogPopup.dismissLoadingDialog();
						try {
							int flag = sendMoneyCallbackResponse.getFlag();

							if (flag == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
								onOrderPlaced(activity.getPlaceOrderResponse());
							} else if (flag == ApiResponseFlags.ACTION_FAILED.getOrdinal()) {
								new OrderCheckoutFailureDialog(getActivity(), new OrderCheckoutFailureDialog.Callback() {
									@Override
									public void onCancelClicked() {

									}

									@Override
									public void onRetryClicked() {
										placeOrder();
									}
								}).show(sendMoneyCallbackResponse.getMessage());
							} else {
								showErrorWithRetry(DialogErrorType.SERVER_ERROR, request);
							}
						} catch (Exception exception) {
							exception.printStackTrace();
							showErrorWithRetry(DialogErrorType.SERVER_ERROR, request);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						DialogPopup.dismissLoadingDialog();
						showErrorWithRetry(DialogErrorType.CONNECTION_LOST, request);
					}
				};

				new HomeUtil().putDefaultParams(params);

				if (isMenuOrDeliveryCart()) {
					RestClient.getMenusApiService().sendPaymentCallback(params, callback);
				} else {
					RestClient.getFreshApiService().sendPaymentCallback(params, callback);
				}
			} else {
				showErrorWithRetry(DialogErrorType.NO_NET, request);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Shows an error dialog that lets the user resend the message
	 *
	 * @param errType The kind of error to show
	 * @param request The message to send again on retry
	 */
	private void showErrorWithRetry(DialogErrorType errType, final MessageRequest request) {
		DialogPopup.showErrorTypeDialog(activity, errType, new product.clicklabs.jugnoo.utils.Utils.AlertCallBackWithButtonsInterface() {
			@Override
			public void positiveClick(View v) {
				submitOrderMessage(request);
			}
			@Override
			public void negativeClick(View v) { }
		}, true);
	}

	public void setPlacingOrder(boolean b){
		isPlacingOrder = b;
	}

	/**
	 * Computes one menus charge, recursing into the charges it depends on by id. Subtotal level: a
	 * percentage applies to the base plus dependents, and a fixed value adds the dependents. Item
	 * level: sums each cart item's matching tax, then adds the dependents scaled by getPercentage.
	 * Other types give 0.
	 */
	private Double computeChargeAmount(Charges chargeObject, List<Charges> allChargesList) {
		double totalCharge = orderAmount - (chargeObject.getAfterDiscount() == 1 ? getTotalDiscount() : 0);

		double currentChildChargeTotal = 0; // total of the dependent charges
		for(Integer childIdInt : chargeObject.getDependentChargeIds()){
			try{
				// A dependent id missing from the list makes indexOf return -1, get throws, and
				// that id is skipped.
				Charges individualChildCharge = allChargesList.get(allChargesList.indexOf(new Charges(childIdInt)));
				currentChildChargeTotal += computeChargeAmount(individualChildCharge, allChargesList);
			} catch (Exception ex){
				continue;
			}
		}

		if(chargeObject.getType() == Charges.ChargeType.SUBTOTAL_LEVEL.getOrdinal()){
			if(chargeObject.getIsPercentage() == 1){
				totalCharge += currentChildChargeTotal; // add nested charges
				// Example: orderAmount 400, discount 40 with after_discount 1, value "5" and one
				// dependent of 20 give (360 + 20) × 0.05 = 19.
				totalCharge *= (Double.parseDouble(chargeObject.getValue()) / 100.0f); // parent charge applied by percentage
				return totalCharge;

			} else {
				// Example: value "25" with one dependent of 20 gives 45.
				return Double.parseDouble(chargeObject.getValue()) + currentChildChargeTotal;
			}
		} else if (chargeObject.getType() == Charges.ChargeType.ITEM_LEVEL.getOrdinal()) {
			double computatedCharge = 0;
			for (Item chargedItem : cartItems) {
				// match by charge to tax to apply
				Tax appliedTax = null;

				// the full list of taxes applied to item
				for (Tax taxToMatch : chargedItem.getTaxes()) {
					// An item tax matches when its key equals the charge value, ignoring case.
					if (taxToMatch.getKey().equalsIgnoreCase(chargeObject.getValue())) {
						appliedTax = taxToMatch;
						break;
					}
				}

				if (appliedTax != null) {
					if (chargeObject.getIsPercentage() == 1) {
						// Percentage: total price 250 at 5 adds 12.5. Fixed: quantity 3 at 2 adds
						// 6.
						computatedCharge += (chargedItem.getTotalPrice() * (appliedTax.getValue() / 100));
					} else {
						computatedCharge += (chargedItem.getTotalQuantity() * appliedTax.getValue());
					}
				}
			}
			if(chargeObject.getIsPercentage() == 1) {
				currentChildChargeTotal *= (chargeObject.getPercentage() / 100.0f);
			}
			computatedCharge += currentChildChargeTotal;
			return computatedCharge;
		}

		return 0d;
	}

	/**
	 * Reuses one dialog. Cancel sends a cancel request whose success counts as CANCELLED; the
	 * timer end stops polling and checks once more; a manual check polls once.
	 */
	private void showPaymentRequestDialog(String title, long timeOutMs, ArrayList<String> tagList, Long startTimestamp) {
		if (checkoutPaymentDialog == null) {
			checkoutPaymentDialog = CheckoutRequestPaymentDialog.init(activity);
		}

		checkoutPaymentDialog.setData(title, startTimestamp, timeOutMs, tagList, new CheckoutRequestPaymentDialog.CheckoutRequestPaymentListener() {
			@Override
			public void onCancelOrder(final String pickedReason) {
				if (activity.getPlaceOrderResponse() != null) {
					if (apiCancelOrder == null) {
						apiCancelOrder = new ApiCancelOrder(getActivity(), new ApiCancelOrder.Callback() {
							@Override
							public void onSuccess(String msg) {
								handlePaymentStatus(IciciPaymentOrderStatus.CANCELLED, msg);
							}

							@Override
							public void onFailure() {

							}

							@Override
							public void onRetry(View v) {

							}

							@Override
							public void onNoRetry(View v) {

							}
						});
					}
					apiCancelOrder.cancelOrder(activity.getPlaceOrderResponse().getOrderId(),
							Prefs.with(activity).getString("last_opened_client_id", Config.getDefaultClientId()),
							-1, (isMenuOrDeliveryCart() ? ProductType.MENUS : ProductType.FRESH).getOrdinal(), pickedReason, "");
				}
			}

			@Override
			public void onTimerComplete() {
				isCheckoutPolling = false;
				activity.getHandler().removeCallbacks(pollingRunnable);
				fetchIciciPaymentStatus();
			}

			@Override
			public void onCheckStatus() {
				fetchIciciPaymentStatus();
			}
		}, merchantVpa);
		checkoutPaymentDialog.showDialog();
	}

	/**
	 * Clears the last status, turns polling on with the server's timeout and interval, stamps a
	 * start time when none came, saves the order as a pending UPI order, shows the dialog and
	 * schedules the first poll one interval later.
	 */
	private void startUpiPayment(PlaceOrderResponse.IciciUpi upiPaymentInfo, String dialogTitle) {
		iciciOrderStatus = null;
		isCheckoutPolling = true;
		iciciPollTimeoutMs = upiPaymentInfo.getTimeoutMillis();
		pollIntervalMs = upiPaymentInfo.getPollingInterval();

		// A missing start time becomes the current time, giving the dialog timer a base.
		upiPaymentInfo.setStartTime(upiPaymentInfo.getStartTime() == null ? System.currentTimeMillis() : upiPaymentInfo.getStartTime());


		if (activity.getPlaceOrderResponse() != null) {
			activity.getPlaceOrderResponse().setDeliveryAddress(activity.getSelectedAddress());
			String primaryMerchantName = "";
			if(isMenuOrDeliveryCart() && activity.getOpenedVendor()!= null){
				primaryMerchantName = activity.getOpenedVendor().getName();
			}

			activity.getPlaceOrderResponse().setVendorName(primaryMerchantName);
		}

		Data.savePendingUpiOrder(activity.getPlaceOrderResponse(), activity.getAppType());
		showPaymentRequestDialog(dialogTitle, iciciPollTimeoutMs, upiPaymentInfo.getCancellationReasons(), upiPaymentInfo.getStartTime() == null ? System.currentTimeMillis() : upiPaymentInfo.getStartTime());
		// The first poll waits one interval; the runnable then re-posts itself.
		activity.getHandler().postDelayed(pollingRunnable, pollIntervalMs);
	}

	/**
	 * Acts only when the status differs from the last one. Failure, expiry or cancel stop polling,
	 * close the dialog, toast the message and clear the pending order; success, processed or
	 * completed do the same but finish the order instead of toasting. status must not be null,
	 * because a switch on null throws.
	 */
	private void handlePaymentStatus(IciciPaymentOrderStatus status, String statusMessage) {
		if (iciciOrderStatus == null || status != iciciOrderStatus) {
			switch (status) {
				case FAILURE:
				case EXPIRED:
				case CANCELLED:

					isCheckoutPolling = false;
					activity.getHandler().removeCallbacks(pollingRunnable);

					if (checkoutPaymentDialog != null && checkoutPaymentDialog.isShowing()) {
						checkoutPaymentDialog.dismiss();
					}

					Toast.makeText(activity, statusMessage, Toast.LENGTH_SHORT).show();
					Data.clearPendingUpiOrder(activity.getAppType());
					break;

				case SUCCESSFUL:
				case PROCESSED:
				case COMPLETED:
					isCheckoutPolling = false;
					activity.getHandler().removeCallbacks(pollingRunnable);

					if (checkoutPaymentDialog != null && checkoutPaymentDialog.isShowing()) {
						checkoutPaymentDialog.dismiss();
					}


					onOrderPlaced(activity.getPlaceOrderResponse());
					Data.clearPendingUpiOrder(activity.getAppType());
					break;
				default:
			}
		}
		// Stored after the switch, so two SUCCESSFUL results in a row finish the order once.
		iciciOrderStatus = status;
	}

	/**
	 * Builds a text summary of the cart and hands it, with the vendor's contact data, to the
	 * activity, then switches to the chat client.
	 */
	public static void sendOrderViaChat(Context context, ArrayList<Item> list, ArrayList<SubItem> subList,
										FreshActivity activity, Double orderAmount, String currencyCode, String currency) {
		// The current app type is remembered before switching clients.
		activity.lastAppType = activity.getAppType();
		StringBuilder builder = new StringBuilder();
		if (activity.isMenusOrDeliveryOpen()) {
			int count = 0;
			for (Item item : list) {
				for (ItemSelected selected : item.getItemSelectedList()) {
					if (selected.getQuantity() > 0) {
						builder.append(selected.getQuantity());
						builder.append(" X ");
						builder.append(item.getItemName() + "\n(" + item.getCategoryName() + ")");
						// Applies the selection to the item before its customise text is read.
						item.applyItemSelected(selected);

						if (!TextUtils.isEmpty(selected.getCustomizeText())) {
							builder.append("\n");
							builder.append(selected.getCustomizeText());
						}
						if (!TextUtils.isEmpty(selected.getSpecialInstructions())) {
							builder.append("\n");
							builder.append(context.getString(R.string.special_instructions));
							builder.append(": ");
							builder.append("\n");
							builder.append(selected.getSpecialInstructions());
						}
						builder.append("\n");
						builder.append("\n");
						count++;
					}
				}
			}
			if (count > 0) {
				// Drops one of the two newlines after the last line.
				builder.setLength(builder.length() - 1);
			}
		} else {
			for (SubItem subItem : subList) {
				builder.append(subItem.getSubItemQuantitySelected());
				builder.append(" X ");
				builder.append(subItem.getSubItemName());
				builder.append("\n");
			}
		}

		// An approximate amount line closes the text, formatted in the given currency.
		builder.append("\n");
		builder.append(context.getString(R.string.approx_order_amount));
		builder.append(": ");
		builder.append(Utils.formatCurrencyAmount(orderAmount, currencyCode, currency));
		String result = null;
		if (builder.length() > 0) {
			result = builder.toString().trim();
		}
		// getOpenedVendor() must be non-null here, because its fields are read without a check.
		activity.setOrderViaChatData(new FreshActivity.OrderViaChatData(activity.getOpenedVendor().getPhoneNo(),
				activity.getOpenedVendor().getImage(), activity.getOpenedVendor().getName(),
				result, activity.getOpenedVendor().getRestaurantId()));
		// Switching clients happens after the chat data is set.
		activity.switchClient(Config.getChatClientId());
	}

	private void clearState() {
		// The order attempt has been made, so a pending reorder no longer marks one in progress.
		isPlacingOrder = false;
		deliveryInstructionsEdit.clearFocus();
	}

	/**
	 * Shows a checkout response on the cart list (its currency and the star plan line) and the bill
	 * again. Nothing happens before the first response arrives.
	 */
	private void handleCheckoutResponse(UserCheckoutResponse userCheckoutResponse) {
		if (userCheckoutResponse == null) {
			return;
		}
		if (isMenuOrDeliveryCart()) {
			if (menusCartAdapter != null) {
				menusCartAdapter.setResults(cartItems, userCheckoutResponse.getSubscriptionInfo(),
						userCheckoutResponse.getCurrencyCode(), userCheckoutResponse.getCurrency());
			}
		} else if (cartItemsAdapter != null) {
			cartItemsAdapter.setResults(subItems, userCheckoutResponse.getSubscriptionInfo(),
					userCheckoutResponse.getCurrencyCode(), userCheckoutResponse.getCurrency());
		}
		refreshMinOrderState();
	}

	/**
	 * Keeps the delivery charge the response's delivery rules waive for the current order amount
	 * (the whole charge once the amount reaches free_delivery_above, else 0).
	 */
	private void handleDeliveryCharges(UserCheckoutResponse userCheckoutResponse) {
		deliveryCharges = userCheckoutResponse.getDeliveryInfo() != null
				? userCheckoutResponse.getDeliveryInfo().calculateCharges(orderAmount) : 0.0;
	}

	/**
	 * Scrolls the coupon list to the given coupon. -1 (not in the list) is ignored.
	 */
	private void scrollToPromoCoupon(int position) {
		if (position > -1) {
			couponsRecyclerView.scrollToPosition(position);
		}
	}
}
