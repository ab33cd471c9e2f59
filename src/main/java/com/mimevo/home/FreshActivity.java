/*
 * Hosts a delivery checkout opened on its own and keeps the cart and checkout state it uses.
 * onCreate decodes the Intent's JSON extras into store products or a restaurant menu, builds one
 * Cart and counts it. On a fresh start it then fetches rider data; success opens
 * FreshCheckoutMergedFragment. The checkout keeps its address, slot, coupon, payment option and
 * server answers here through getters and setters. The app type picks which cart is live: 4 or 8
 * means the restaurant menu, anything else the store's products.
 */
package com.mimevo.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.jugnoo.pay.models.MessageRequest;
import com.mimevo.datastructure.Cart;
import com.mimevo.datastructure.CartHelper;
import com.mimevo.datastructure.CartManager;
import com.mimevo.datastructure.CheckoutSaveData;
import com.mimevo.datastructure.MenuCharges;
import com.mimevo.fatafatchatpay.ChatActivity;
import com.mimevo.fragments.FreshCheckoutMergedFragment;
import com.mimevo.fragments.FreshFragment;
import com.mimevo.retrofit.model.Category;
import com.mimevo.retrofit.model.PlaceOrderResponse;
import com.mimevo.retrofit.model.ProductsResponse;
import com.mimevo.retrofit.model.Slot;
import com.mimevo.retrofit.model.SubItem;
import com.mimevo.retrofit.model.UserCheckoutResponse;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.MenusResponse;
import com.squareup.otto.Bus;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.JSONParser;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.ApiResponseFlags;
import product.clicklabs.jugnoo.datastructure.CheckoutCharges;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SearchResult;
import product.clicklabs.jugnoo.home.HomeUtil;
import product.clicklabs.jugnoo.retrofit.RestClient;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.utils.Prefs;
import production.green.rider.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

/**
 * The delivery checkout's screen. It is started with the cart to check out in its Intent: the app
 * type (EXTRA_APP_TYPE) and, as JSON, the store's products with the quantities chosen
 * (EXTRA_PRODUCTS_RESPONSE) or the restaurant's menu with the items chosen (EXTRA_MENUS_RESPONSE),
 * plus the store or restaurant (EXTRA_VENDOR), a restaurant's bill charges (EXTRA_MENU_CHARGES)
 * and a store's delivery charge with the amount from which delivery is free
 * (EXTRA_DELIVERY_CHARGES, EXTRA_FREE_DELIVERY_ABOVE). It holds the cart and the checkout's state
 * and shows FreshCheckoutMergedFragment above the place-order button and the pay slider.
 */
public class FreshActivity extends AppCompatActivity {

    private static final String TAG = FreshActivity.class.getSimpleName();

    /**
     * All extras except the app type and the two delivery amounts carry JSON that onCreate decodes
     * with Gson.
     */
    public static final String EXTRA_APP_TYPE = "app_type";
    public static final String EXTRA_PRODUCTS_RESPONSE = "products_response";
    public static final String EXTRA_MENUS_RESPONSE = "menus_response";
    public static final String EXTRA_VENDOR = "vendor";
    public static final String EXTRA_MENU_CHARGES = "menu_charges";
    public static final String EXTRA_DELIVERY_CHARGES = "delivery_charges";
    public static final String EXTRA_FREE_DELIVERY_ABOVE = "free_delivery_above";

    /**
     * Pay view widgets, public so other classes can drive the button and the slider directly.
     */
    public Button buttonPlaceOrder;
    public TextView tvSlide, sliderText;
    public View viewAlpha, llPayViewContainer;
    public RelativeLayout relativeLayoutSlider, rlSliderContainer;

    public boolean refreshRestaurants;
    public boolean refreshOnCityChange;
    public int lastAppType;

    /**
     * Set once in onCreate from the Intent, and copied into Data.appType and preferences.
     */
    private int appType;
    private ProductsResponse productsResponse;
    private MenusResponse menuProductsResponse;
    private MenusResponse.Vendor vendor;
    /**
     * Stays an empty MenuCharges when no charges extra is passed.
     */
    private MenuCharges menuCharges = new MenuCharges();
    private Cart cart;
    private final CartManager cartManager = new CartManager();

    /**
     * Latest checkout answer; null before the first one and again after resetCheckoutState.
     */
    private UserCheckoutResponse userCheckoutResponse;
    private PlaceOrderResponse placeOrderResponse;
    private FreshCheckoutMergedFragment checkoutMergedFragment;
    /**
     * One instance for the activity's life, handed out by reference, so changes made through
     * getCheckoutSaveData stick.
     */
    private final CheckoutSaveData checkoutSaveData = new CheckoutSaveData();

    private PaymentOption paymentOption;
    private PromoCoupon selectedPromoCoupon;
    private Slot selectedSlot;
    private String specialInstructions = "";

    private String selectedAddress = "";
    private String selectedAddressType = "";
    private int selectedAddressId;
    /**
     * Null until an address is chosen; getSelectedLatLng then falls back to the user's position.
     */
    private LatLng selectedLatLng;
    private LatLng lastCartLatLng;
    private SearchResult searchResult;

    /**
     * Null until the first checkout answer passes through isCityChanged.
     */
    private Integer cityId;
    private boolean cartChanged, edgeDayPickup;
    /**
     * Piece count from the last refreshCart; refreshCartItems reports whether it is above zero.
     */
    private int cartItemsCount;
    private OrderViaChatData orderViaChatData;
    private PaymentGatewayHelper paymentGatewayHelper;
    private AddressesHelper deliveryAddressesHelper;

    /**
     * Otto bus private to this activity; AddressesHelper posts AddressAdded on it after a choice.
     */
    private final Bus bus = new Bus();
    /**
     * Bound to the looper of the thread that creates the activity, the main thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fresh);
        buttonPlaceOrder = findViewById(R.id.buttonPlaceOrder);
        tvSlide = findViewById(R.id.tvSlide);
        sliderText = findViewById(R.id.sliderText);
        viewAlpha = findViewById(R.id.viewAlpha);
        relativeLayoutSlider = findViewById(R.id.relativeLayoutSlider);
        rlSliderContainer = findViewById(R.id.rlSliderContainer);
        llPayViewContainer = findViewById(R.id.llPayViewContainer);

        Intent intent = getIntent();
        Gson gson = new Gson();
        // Without the extra the type is 1, which isMenusOrDeliveryOpen treats as a store cart.
        appType = intent.getIntExtra(EXTRA_APP_TYPE, 1);
        if (intent.hasExtra(EXTRA_PRODUCTS_RESPONSE)) {
            productsResponse = gson.fromJson(intent.getStringExtra(EXTRA_PRODUCTS_RESPONSE), ProductsResponse.class);
        }
        if (intent.hasExtra(EXTRA_MENUS_RESPONSE)) {
            menuProductsResponse = gson.fromJson(intent.getStringExtra(EXTRA_MENUS_RESPONSE), MenusResponse.class);
        }
        if (intent.hasExtra(EXTRA_VENDOR)) {
            vendor = gson.fromJson(intent.getStringExtra(EXTRA_VENDOR), MenusResponse.Vendor.class);
        }
        if (intent.hasExtra(EXTRA_MENU_CHARGES)) {
            // Replaces the empty default only when the extra is present.
            menuCharges = gson.fromJson(intent.getStringExtra(EXTRA_MENU_CHARGES), MenuCharges.class);
        }
        // Both amounts default to 0 when their extras are missing. This single Cart serves as
        // either the store or the restaurant cart; see getMenusCart and getFreshCart.
        cart = new Cart(new CartHelper(intent.getDoubleExtra(EXTRA_DELIVERY_CHARGES, 0),
                intent.getDoubleExtra(EXTRA_FREE_DELIVERY_ABOVE, 0)));
        // The fragment reads the cart type from here.
        Data.appType = appType;
        // Also persisted under the key sp_apptype.
        Prefs.with(this).saveInt("sp_apptype", appType);
        // Counts the decoded cart before any screen reads the count.
        refreshCart();

        // On recreation the fragment manager restores the checkout fragment itself, so fetching
        // and adding it again would stack a second one.
        if (savedInstanceState == null) {
            fetchUserData();
        }
    }

    /**
     * Fills Data.userData from the server as the home screen does, then opens the checkout.
     */
    private void fetchUserData() {
        HashMap<String, String> params = new HashMap<>();
        HomeUtil.putDefaultParams(params);
        RestClient.getApiService().fetchRiderData(params, new Callback<Response>() {
            @Override
            public void success(Response response, Response raw) {
                try {
                    // The body is read as raw bytes and parsed as JSON. A cast or parse failure
                    // lands in the catch and is only logged, leaving no checkout open.
                    JSONObject jObj = new JSONObject(new String(((TypedByteArray) response.getBody()).getBytes()));
                    // Only ACTION_COMPLETE opens the checkout; any other flag shows the server's
                    // message instead.
                    if (jObj.optInt("flag") == ApiResponseFlags.ACTION_COMPLETE.getOrdinal()) {
                        JSONParser.parseRiderData(FreshActivity.this, jObj);
                        // Taken after the rider data is parsed and before the checkout opens, so
                        // the checkout starts with a payment option set.
                        paymentOption = MyApplication.getInstance().getWalletCore().getDefaultPaymentOption();
                        openCheckout();
                    } else {
                        DialogPopup.showAlertPopup(FreshActivity.this, "", JSONParser.getServerMessage(jObj),
                                getString(R.string.ok), null, true, false, false);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "rider data: " + e);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A network failure is only logged, and the screen stays without a checkout.
                Log.e(TAG, "rider data: " + error);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back on the checkout: it refreshes if the cart changed meanwhile, and offers auto-apply.
        if (checkoutMergedFragment != null) {
            // The field stays null until openCheckout has run, so a resume before rider data
            // arrives does nothing.
            checkoutMergedFragment.onResumeCheckout();
        }
    }

    private void openCheckout() {
        // commitNowAllowingStateLoss runs the add synchronously rather than queueing it, and
        // tolerates a saved state because the network callback can arrive late. The field used on
        // the next line is set only through setCheckoutMergedFragment.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.relativeLayoutContainer, new FreshCheckoutMergedFragment(),
                        FreshCheckoutMergedFragment.class.getName())
                .commitNowAllowingStateLoss();
        checkoutMergedFragment.onResumeCheckout();
    }

    // ---- registration and UI state ----

    public void setCheckoutMergedFragment(FreshCheckoutMergedFragment fragment) {
        this.checkoutMergedFragment = fragment;
    }

    /** The pay view belongs to the checkout: it shows while the checkout is on top. */
    public void setupFragmentUi(Fragment fragment) {
        setPayViewVisible(fragment instanceof FreshCheckoutMergedFragment);
    }

    public Fragment getTopFragment() {
        // The fragment in relativeLayoutContainer, where openCheckout adds the checkout.
        return getSupportFragmentManager().findFragmentById(R.id.relativeLayoutContainer);
    }

    /**
     * This and the next two setters keep no state in this activity; calls to them have no effect
     * here.
     */
    public void setRefreshCart(boolean refreshCart) {
    }

    public void setCheckoutActive(boolean active) {
    }

    public void setCheckoutPending(boolean pending) {
    }

    public void setPayViewVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the hidden pay view frees its space.
        llPayViewContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public boolean isPayViewVisible() {
        return llPayViewContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * A disabled pay view takes no order: the button is off and the slider is greyed out, which
     * viewAlpha's "Disabled" tag keeps through the slider's resets.
     */
    public void setPlaceOrderEnabled(boolean enabled) {
        buttonPlaceOrder.setEnabled(enabled);
        tvSlide.setEnabled(enabled);
        viewAlpha.setTag(enabled ? null : "Disabled");
        // Enabled leaves viewAlpha fully transparent over green. Disabled makes it opaque in the
        // checkout_radio colour, covering the slider.
        viewAlpha.setBackgroundResource(enabled ? R.color.slider_green : R.color.checkout_radio);
        viewAlpha.setAlpha(enabled ? 0f : 1f);
    }

    public String getGaCategory() {
        // Both values end in a space, ready for an event name to be appended.
        return isMenusOrDeliveryOpen() ? "Menus " : "Fresh ";
    }

    public Bus getBus() {
        return bus;
    }

    public Handler getHandler() {
        return handler;
    }

    public void performBackPressed(boolean fromBackButton) {
        // Pops one back stack entry if there is one; otherwise the checkout is the root screen, so
        // the activity finishes. fromBackButton does not change this.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    /** The checkout is opened on its own here, so no menus or store screen lies beneath it. */
    public Fragment getMenusFragment() {
        return null;
    }

    public FreshFragment getFreshFragment() {
        return null;
    }

    public int getAppType() {
        return appType;
    }

    // ---- checkout data ----

    public UserCheckoutResponse getUserCheckoutResponse() {
        return userCheckoutResponse;
    }

    public void setUserCheckoutResponse(UserCheckoutResponse userCheckoutResponse) {
        this.userCheckoutResponse = userCheckoutResponse;
    }

    public UserCheckoutResponse.SubscriptionInfo getSubscriptionInfo() {
        // Null-safe: no checkout answer means no subscription info.
        return userCheckoutResponse == null ? null : userCheckoutResponse.getSubscriptionInfo();
    }

    public PlaceOrderResponse getPlaceOrderResponse() {
        return placeOrderResponse;
    }

    public void setPlaceOrderResponse(PlaceOrderResponse placeOrderResponse) {
        this.placeOrderResponse = placeOrderResponse;
    }

    public void setCheckoutCharges(CheckoutCharges checkoutCharges) {
    }

    public CheckoutSaveData getCheckoutSaveData() {
        return checkoutSaveData;
    }

    /** A checkout answer that doesn't match the cart any more is not shown again. */
    public void resetCheckoutState() {
        // Slot, address and payment option are kept; only the answer and the coupon applied
        // against it are dropped.
        userCheckoutResponse = null;
        selectedPromoCoupon = null;
    }

    public void refreshCheckoutData() {
        if (checkoutMergedFragment != null) {
            // Without a registered checkout fragment there is nothing to refresh.
            checkoutMergedFragment.refreshCheckout(null, false);
        }
    }

    // ---- cart ----

    public ProductsResponse getProductsResponse() {
        return productsResponse;
    }

    public MenusResponse getMenuProductsResponse() {
        return menuProductsResponse;
    }

    public Object getDeliveryStoreData() {
        return null;
    }

    /** The store's products the user has in the cart (quantity above zero). */
    public ArrayList<SubItem> getSubItemsInCart() {
        // Null category or product lists are skipped, and products come out in category order.
        ArrayList<SubItem> subItems = new ArrayList<>();
        if (productsResponse != null && productsResponse.getCategories() != null) {
            for (Category category : productsResponse.getCategories()) {
                if (category.getSubItems() == null) continue;
                for (SubItem subItem : category.getSubItems()) {
                    if (subItem.getQuantitySelected() > 0) {
                        subItems.add(subItem);
                    }
                }
            }
        }
        return subItems;
    }

    /**
     * Takes the checkout's copy of the cart as the cart: a product missing from it is no longer
     * in the cart.
     */
    public void saveSubItems(ArrayList<SubItem> subItems) {
        // Each store product is looked up by id in the checkout's list. Example: cart holds ids 5
        // and 7, the list has only 7, so product 5 drops to quantity 0 and 7 keeps its selection.
        if (productsResponse != null && productsResponse.getCategories() != null) {
            for (Category category : productsResponse.getCategories()) {
                if (category.getSubItems() == null) continue;
                for (SubItem subItem : category.getSubItems()) {
                    SubItem saved = findSubItem(subItems, subItem.getSubItemId());
                    if (saved == null) {
                        subItem.setQuantitySelected(0);
                    } else if (saved != subItem) {
                        subItem.setQuantity(saved.getQuantity());
                        subItem.setPrice(saved.getPrice());
                        subItem.setName(saved.getName());
                        subItem.setUnit(saved.getUnit());
                    }
                }
            }
        }
        // Recounts, since quantities may have dropped to zero.
        refreshCart();
    }

    private static SubItem findSubItem(ArrayList<SubItem> subItems, Integer subItemId) {
        for (SubItem subItem : subItems) {
            // equals compares the Integer ids by value; == would compare boxed objects.
            if (subItem.getSubItemId().equals(subItemId)) {
                return subItem;
            }
        }
        return null;
    }

    /** A product's quantity changed at checkout: the store's copy follows it. */
    public void updateCartItem(SubItem changed) {
        if (productsResponse != null && productsResponse.getCategories() != null) {
            for (Category category : productsResponse.getCategories()) {
                if (category.getSubItems() == null) continue;
                for (SubItem subItem : category.getSubItems()) {
                    // The changed object itself is skipped. Any other copy with the same id, such
                    // as one product listed under two categories, takes its selected quantity.
                    if (subItem != changed && subItem.getSubItemId().equals(changed.getSubItemId())) {
                        subItem.setQuantitySelected(changed.getQuantitySelected());
                    }
                }
            }
        }
        refreshCart();
    }

    public void updateCartValues(double total, int count) {
        // Only the count is stored; the total is not kept by this activity.
        cartItemsCount = count;
    }

    public boolean canAddItem(int parentPosition, SubItem subItem) {
        return true;
    }

    public boolean isCartChanged() {
        return cartChanged;
    }

    public void setCartChangedAtCheckout(boolean cartChanged) {
        this.cartChanged = cartChanged;
    }

    /** Recomputes the cart's total and item count. */
    public void refreshCart() {
        // Restaurant menu subtotal for app types 4 and 8, store products otherwise.
        Pair<Double, Integer> subtotal = isMenusOrDeliveryOpen() ? getMenusCartSubtotal() : getFreshCartSubtotal();
        updateCartValues(subtotal.first, subtotal.second);
    }

    /** @return whether anything is left in the cart */
    public boolean refreshCartItems(boolean refresh, boolean keepCheckout) {
        // The flags are not read; the answer comes from the fresh count alone.
        refreshCart();
        return cartItemsCount > 0;
    }

    /** Empties the cart of the given app. */
    public void clearCartForApp(int appType) {
        // Store quantities and restaurant selections are both cleared, whichever cart is open.
        if (productsResponse != null && productsResponse.getCategories() != null) {
            for (Category category : productsResponse.getCategories()) {
                if (category.getSubItems() == null) continue;
                for (SubItem subItem : category.getSubItems()) {
                    subItem.setQuantitySelected(0);
                }
            }
        }
        if (menuProductsResponse != null) {
            // collectCartItems with null gives the restaurant items in the cart. Emptying each
            // item's selected list takes it out of the cart.
            for (Item item : FreshCheckoutMergedFragment.collectCartItems(this, null)) {
                item.getItemSelectedList().clear();
            }
        }
        refreshCart();
    }

    /** The delete-cart icon: the cart is emptied and the checkout left. */
    public void deleteCart() {
        // The fragment clears its side first, then the activity's data is emptied, and last the
        // screen is popped or finished.
        if (checkoutMergedFragment != null) {
            checkoutMergedFragment.clearCart();
        }
        clearCartForApp(appType);
        performBackPressed(false);
    }

    /** Sum of price times quantity, and the number of pieces, of the store cart. */
    public Pair<Double, Integer> getFreshCartSubtotal() {
        // Example: price 40 x 2 plus price 15 x 3 gives total 125 and count 5.
        double total = 0;
        int count = 0;
        for (SubItem subItem : getSubItemsInCart()) {
            total += subItem.getPrice() * subItem.getQuantitySelected();
            count += subItem.getQuantitySelected();
        }
        return new Pair<>(total, count);
    }

    /** Sum of price times quantity, and the number of pieces, of the restaurant cart. */
    public Pair<Double, Integer> getMenusCartSubtotal() {
        double total = 0;
        int count = 0;
        if (menuProductsResponse != null) {
            for (Item item : FreshCheckoutMergedFragment.collectCartItems(this, null)) {
                // Each item supplies its own total price and quantity, so nothing is multiplied
                // here.
                total += item.getTotalPrice();
                count += item.getTotalQuantity();
            }
        }
        return new Pair<>(total, count);
    }

    /** The restaurant cart; null while a store's cart is checked out. */
    public Cart getMenusCart() {
        // The one Cart from onCreate is returned by exactly one of these two getters, chosen by
        // app type.
        return isMenusOrDeliveryOpen() ? cart : null;
    }

    public Cart getFreshCart() {
        return isMenusOrDeliveryOpen() ? null : cart;
    }

    public CartManager getCartManager() {
        return cartManager;
    }

    public MenuCharges getMenuCharges() {
        return menuCharges;
    }

    public double getCartSubTotal() {
        // Same choice of cart as refreshCart, returning only the amount.
        return (isMenusOrDeliveryOpen() ? getMenusCartSubtotal() : getFreshCartSubtotal()).first;
    }

    public void onCartItemClick() {
    }

    /** The order is placed and its dialog closed: the checkout is done. */
    public void onOrderCompleteDismiss() {
        // Placing an order ends the whole checkout activity.
        finish();
    }

    public void setSelectedCategory(com.mimevo.retrofit.model.menus.Category category) {
    }

    // ---- vendor ----

    public MenusResponse.Vendor getOpenedVendor() {
        return vendor;
    }

    public int getOpenedVendorId() {
        // 0 stands for no vendor or a vendor without a restaurant id.
        return vendor == null || vendor.getRestaurantId() == null ? 0 : vendor.getRestaurantId();
    }

    /** 1: the store's minimum order is checked at checkout. */
    public int getMinOrderCheckType() {
        // 0 whenever no store products were passed or their minimum is zero or less.
        return productsResponse != null && productsResponse.getMinimumOrderAmount() > 0 ? 1 : 0;
    }

    /** Menus (4) and delivery (8) carts are a restaurant's. */
    public boolean isMenusOrDeliveryOpen() {
        // The default app type 1 is neither, so the store cart is used.
        return appType == 4 || appType == 8;
    }

    public boolean hasMealAddons() {
        return false;
    }

    public boolean isEarlyBirdDiscount() {
        return false;
    }

    public boolean isEdgeDayPickup() {
        return edgeDayPickup;
    }

    public void setEdgeDayPickup(boolean edgeDayPickup) {
        this.edgeDayPickup = edgeDayPickup;
    }

    /**
     * The checkout's first answer sets the city. When a later answer is for another city, the user
     * chooses to continue there or to leave the checkout; true means the answer waits for that.
     */
    public boolean isCityChanged(Integer cityId, final CityChangeCallback callback) {
        // Example: the first answer brings city 3, which is stored and returns false; a later 3
        // also returns false; a 5 opens the dialog and returns true.
        if (this.cityId == null || this.cityId.equals(cityId)) {
            this.cityId = cityId;
            return false;
        }
        // The stored city changes only when the user taps continue; leaving keeps the old one and
        // calls leaveCheckout.
        DialogPopup.alertPopupTwoButtonsWithListeners(this, "", getString(R.string.checkout_screen_city_changed),
                getString(R.string.checkout_screen_continue), getString(R.string.checkout_screen_leave),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FreshActivity.this.cityId = cityId;
                        callback.continueCheckout();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.leaveCheckout();
                    }
                }, false, false);
        return true;
    }

    // ---- address and location ----

    public String getSelectedAddress() {
        return selectedAddress;
    }

    public void setSelectedAddress(String selectedAddress) {
        this.selectedAddress = selectedAddress;
    }

    public String getSelectedAddressType() {
        return selectedAddressType;
    }

    public void setSelectedAddressType(String selectedAddressType) {
        this.selectedAddressType = selectedAddressType;
    }

    public int getSelectedAddressId() {
        return selectedAddressId;
    }

    public void setSelectedAddressId(int selectedAddressId) {
        this.selectedAddressId = selectedAddressId;
    }

    public void setAddressFromReorder(boolean addressFromReorder) {
    }

    /** Where the order goes: the chosen address, else where the user is. */
    public LatLng getSelectedLatLng() {
        // While no address is chosen, a new LatLng is built from Data.latitude and Data.longitude
        // on each call.
        return selectedLatLng != null ? selectedLatLng : new LatLng(Data.latitude, Data.longitude);
    }

    public void setSelectedLatLng(LatLng selectedLatLng) {
        this.selectedLatLng = selectedLatLng;
    }

    public LatLng getMenuLatLng() {
        // The cart's last location, when set, wins over the chosen address.
        return lastCartLatLng != null ? lastCartLatLng : getSelectedLatLng();
    }

    public void setLastCartLatLng(LatLng latLng) {
        lastCartLatLng = latLng;
    }

    public AddressesHelper getDeliveryAddressesHelper() {
        // Created on first use; one helper serves the activity.
        if (deliveryAddressesHelper == null) {
            deliveryAddressesHelper = new AddressesHelper();
        }
        return deliveryAddressesHelper;
    }

    public SearchResult getSearchResult() {
        return searchResult;
    }

    public void setSearchResult(SearchResult searchResult) {
        this.searchResult = searchResult;
    }

    public String getDeliveryInstructions() {
        return specialInstructions;
    }

    public void setSpecialInstructions(String specialInstructions) {
        this.specialInstructions = specialInstructions;
    }

    // ---- slot, coupon and payment ----

    public Slot getSelectedSlot() {
        return selectedSlot;
    }

    public void setSelectedSlot(Slot selectedSlot) {
        this.selectedSlot = selectedSlot;
    }

    public PromoCoupon getSelectedPromoCoupon() {
        return selectedPromoCoupon;
    }

    public void setSelectedPromoCoupon(PromoCoupon selectedPromoCoupon) {
        this.selectedPromoCoupon = selectedPromoCoupon;
    }

    public PaymentOption getPaymentOption() {
        return paymentOption;
    }

    public void setPaymentOption(PaymentOption paymentOption) {
        this.paymentOption = paymentOption;
    }

    /**
     * The payment gateways the order is handed to; what they answer goes to the server as the
     * order's payment callback.
     */
    public PaymentGatewayHelper getPaymentGatewayHelper() {
        if (paymentGatewayHelper == null) {
            // Created once and kept. A result that arrives while no checkout fragment is
            // registered is not passed on.
            paymentGatewayHelper = new PaymentGatewayHelper(new PaymentGatewayHelper.Callback() {
                @Override
                public void onPaymentResult(MessageRequest result) {
                    if (checkoutMergedFragment != null) {
                        checkoutMergedFragment.submitOrderMessage(result);
                    }
                }
            });
        }
        return paymentGatewayHelper;
    }

    public void startRazorPayPayment(JSONObject options, boolean isUpi) {
        getPaymentGatewayHelper().startRazorPayPayment(this, options, isUpi);
    }

    // ---- order via chat ----

    public void setOrderViaChatData(OrderViaChatData orderViaChatData) {
        this.orderViaChatData = orderViaChatData;
    }

    public OrderViaChatData getOrderViaChatData() {
        return orderViaChatData;
    }

    /** The next screens are the given client's: the chat's opens on the order sent via chat. */
    public void switchClient(String clientId) {
        // Saved before the check, so the client id is recorded even when no chat opens.
        Prefs.with(this).save("last_opened_client_id", clientId);
        // Only the chat client opens a screen here. It reads orderViaChatData, so
        // setOrderViaChatData must have been called first.
        if (Config.getChatClientId().equals(clientId)) {
            startActivity(new Intent(this, ChatActivity.class).putExtra("name", orderViaChatData.getName())
                    .putExtra("phone_no", orderViaChatData.getPhoneNo()).putExtra("text", orderViaChatData.getText()));
        }
    }

    /**
     * Answer of the isCityChanged dialog; each button press calls one of the two methods.
     */
    public interface CityChangeCallback {
        void continueCheckout();

        void leaveCheckout();
    }

    /**
     * An order sent as a chat message to the store: its phone, image and name, and the text.
     */
    public static class OrderViaChatData {
        /**
         * Fields are final and set only in the constructor. switchClient passes only name, phone
         * and text to the chat.
         */
        private final String phoneNo, image, name, text;
        private final Integer restaurantId;

        public OrderViaChatData(String phoneNo, String image, String name, String text, Integer restaurantId) {
            this.phoneNo = phoneNo;
            this.image = image;
            this.name = name;
            this.text = text;
            this.restaurantId = restaurantId;
        }

        public String getPhoneNo() {
            return phoneNo;
        }

        public String getImage() {
            return image;
        }

        public String getName() {
            return name;
        }

        public String getText() {
            return text;
        }

        public Integer getRestaurantId() {
            return restaurantId;
        }
    }
}
