package com.mimevo.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.jugnoo.pay.activities.MainActivity;
import com.mimevo.adapters.DeliverySlotsAdapter;
import com.mimevo.adapters.FreshCartItemsAdapter;
import com.mimevo.adapters.MenusCartItemsAdapter;
import com.mimevo.analytics.GAAction;
import com.mimevo.analytics.GAUtils;
import com.mimevo.datastructure.ApplicablePaymentMode;
import com.mimevo.dialogs.OrderCompleteReferralDialog;
import com.mimevo.home.FreshActivity;
import com.mimevo.home.FreshOrderCompleteDialog;
import com.mimevo.home.OrderCompletDialog;
import com.mimevo.retrofit.model.PlaceOrderResponse;
import com.mimevo.retrofit.model.Slot;
import com.mimevo.retrofit.model.menus.CustomizeItemSelected;
import com.mimevo.retrofit.model.menus.Item;
import com.mimevo.retrofit.model.menus.ItemSelected;
import com.mimevo.utils.Utils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.datastructure.DialogErrorType;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.datastructure.ProductType;
import product.clicklabs.jugnoo.datastructure.PromoCoupon;
import product.clicklabs.jugnoo.datastructure.SubscriptionData;
import product.clicklabs.jugnoo.home.dialogs.PromoCouponDialog;
import product.clicklabs.jugnoo.utils.DateOperations;
import product.clicklabs.jugnoo.utils.DialogPopup;
import product.clicklabs.jugnoo.utils.Log;
import product.clicklabs.jugnoo.wallet.PaymentActivity;
import product.clicklabs.jugnoo.wallet.models.PaymentActivityPath;

import production.green.rider.R;

/**
 * This is the checkout screen for fresh, meals, menus and delivery-customer carts. It handles slot
 * selection, coupons, wallet top-ups and post-order analytics.
 */
public class FreshCheckoutMergedFragment extends Fragment implements GAAction, DeliverySlotsAdapter.Callback, FreshCartItemsAdapter.Callback, PromoCouponDialog.Callback, MenusCartItemsAdapter.Callback {

    private FreshActivity activity;
    private RelativeLayout relativeLayoutCheckout;
    private ImageView imageViewCheckout;

    private int cartType;

    private ImageView imageViewSecondary;
    private RelativeLayout.LayoutParams sliderLayoutParams;
    private MenusCartItemsAdapter menusCartItemsAdapter;
    private LinearLayout linearLayoutCheckout;
    private TextView textViewCheckout;
    private RecyclerView cartRecycler;

    private ArrayList<PromoCoupon> promoCoupons = new ArrayList<>();


    private List<Product> analyticsProducts = new ArrayList<>();
    /**
     * -1 means no slot chosen yet. Once set, it holds a slot id.
     */
    private int selectedSlotIndex = -1;
    private SubscriptionData.Subscription subscription = null;
    private long animationDuration = 150L;

    HashMap<String, Object> analyticsParams = new HashMap<>();
    /**
     * This formats whole numbers only, with no decimals and no grouping.
     */
    private DecimalFormat amountFormat = new DecimalFormat("#");
    private boolean isPlacingOrder = false;


    private void animateSlider(int fromX, final float toX) {
        Animation animation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, toX - fromX,
                Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f);
        animation.setDuration(animationDuration);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setFillAfter(false);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation endedAnimation) {
                activity.tvSlide.clearAnimation();
                // The animation runs with fillAfter off, so the view snaps back when it ends.
                // Moving the margins to toX keeps it at the target. For example, fromX 100 and toX
                // 340 slide it 240 px, then leave leftMargin at 340.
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
        // The slider stays disabled while it moves, so it takes no input until onAnimationEnd
        // enables it again.
        activity.tvSlide.setEnabled(false);
        activity.tvSlide.startAnimation(animation);
    }

    @Override
    public PromoCoupon getSelectedCoupon() {
        // The coupon selection is owned by the activity. This fragment only reads it for the
        // coupon dialog.
        return activity.getSelectedPromoCoupon();
    }


    /**
     * Checkout pending always ends up false. Only with animate set is the current cart cleared and
     * a refresh requested.
     */
    private void resetCheckout(boolean animate) {
        if (animate) {
            activity.clearCart(activity.getCurrentCart());
        }
        if (activity.getPrimaryCartData() != null) {
            if (animate) {
                activity.setRefreshCart(true);
            }
            activity.setCheckoutPending(false);
        }
        if (activity.getSecondaryCartData() != null) {
            if (animate) {
                activity.setRefreshCart(true);
            }
            activity.setCheckoutPending(false);
        }

        if (animate) {
            activity.setRefreshCart(true);
        }
        activity.setCheckoutPending(false);
    }

    // Left position for the slider so that it is centred on the given x
    private float getSliderOffset(float x) {
        // For example, x = 200 with a slider 80 wide gives 160.
        return x - getSliderWidth() / 2f;
    }


    private void addItemsJson(List<Item> items, JSONArray jItems) {
        for (Item item : items) {
            // Each ItemSelected becomes its own JSON entry, so the same item with different
            // customisations is sent as separate lines. Items with nothing selected add no entry.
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
                        // The customisations key is left out entirely when the item has none,
                        // instead of being sent as an empty array.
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

    private void showCartChangeDialog(String message) {
        DialogPopup.alertPopupTwoButtonsWithListeners(activity,
                "",
                message,
                activity.getString(R.string.change),
                activity.getString(R.string.back),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This is the change choice: it empties the current cart and marks the
                        // cart for refresh.
                        resetCheckout(true);
                        Utils.showToast((Context) activity, activity.getString(R.string.your_cart_has_been_cleared));
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the refreshed cart is still usable, checkout is retried as an order
                        // in progress. Otherwise checkout is reset without clearing the cart.
                        if (activity.refreshCartItems(true, true)) {
                            isPlacingOrder = true;
                            refreshCheckout(subscription, false);
                        } else {
                            resetCheckout(false);
                        }

                    }
                }, false, false);
    }

    private void logFbPurchase(HashMap<String, String> jugnooStatus, PlaceOrderResponse placeOrderResponse) {
        try {
            Bundle b = new Bundle();
            if (jugnooStatus != null) {
                // Status keys are copied first, so order_id, amount and product_type below replace
                // any keys with the same name.
                for (String key : jugnooStatus.keySet()) {
                    b.putString(key, jugnooStatus.get(key));
                }
            }
            b.putString("order_id", String.valueOf(placeOrderResponse.getOrderId()));
            b.putString("amount", String.valueOf(placeOrderResponse.getAmount()));
            // Cart types 4, 2, 8 and 1 map to a product label. Any other type is logged without
            // product_type.
            if (cartType == 4) {
                b.putString("product_type", "Menus");
            } else if (cartType == 2) {
                b.putString("product_type", "Meals");
            } else if (cartType == 8) {
                b.putString("product_type", "Delivery Customer");
            } else if (cartType == 1) {
                b.putString("product_type", "Fresh");
            }
            MyApplication.getInstance().getAppEventsLogger().logPurchase(BigDecimal.valueOf(placeOrderResponse.getAmount().doubleValue()),
                    Currency.getInstance(getString(R.string.currency_code)), b);
            Log.b("FreshCheckout>>>>>>>>", "fb logPurchase bundle>" + b.toString());
        } catch (Exception rae) {
            rae.printStackTrace();
        }
    }

    private void showErrorDialog(DialogErrorType dialogErrorType, final int errorCode) {
        DialogPopup.dialogErrorPopup(activity, dialogErrorType, new product.clicklabs.jugnoo.utils.Utils.AlertCallBackWithButtonsInterface() {
            @Override
            public void positiveClick(View btnView) {
                // Only error code 1 retries placing the order. Other codes just dismiss the
                // dialog.
                if (errorCode == 1) {
                    placeOrder();
                }
            }

            @Override
            public void negativeClick(View btnView) {
            }
        });
    }

    public static void showOrderComplete(PlaceOrderResponse placeOrderResponse, Integer cartType, FreshActivity activity, OrderCompletDialog orderCompletDialog) {
        Slot slot = placeOrderResponse.getSlot();
        String jugnooCashFallbackMsg = placeOrderResponse.getSuccessMessage();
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
        String deliverySlotDisplay = "";
        boolean slotAvailable = false;
        // Carts 4 and 8 have no delivery slot, so slot is not read for them. Every other cart type
        // needs a slot on the response.
        if (cartType == 4 || cartType == 8) {
            deliverySlot = "";
            deliverySlotDisplay = "";
        } else {
            deliverySlot = DateOperations.getTimeDisplay(slot.getStartTime(), false) + " - " + DateOperations.getTimeDisplay(slot.getEndTime(), false);
            deliverySlotDisplay = slot.getDayName();
            slotAvailable = true;
        }
        // With no referral content, the plain completion dialog is used. Otherwise the referral
        // dialog is used. If the passed dialog is the other type, nothing is shown, but the screen
        // is still logged.
        if (placeOrderResponse.getReferralPopupContent() == null) {
            if (orderCompletDialog instanceof FreshOrderCompleteDialog) {
                ((FreshOrderCompleteDialog) orderCompletDialog).show(String.valueOf(placeOrderResponse.getOrderId()), deliverySlot,
                        deliverySlotDisplay, slotAvailable, jugnooCashFallbackMsg, placeOrderResponse, cartType, "");
            }
            // The screen name begins with the numeric ordinal, for example "0Order Placed ".
            GAUtils.logScreen(productType + "Order Placed ");
        } else {
            if (orderCompletDialog instanceof OrderCompleteReferralDialog) {
                ((OrderCompleteReferralDialog) orderCompletDialog).show(true,
                        deliverySlot, deliverySlotDisplay,
                        activity.getResources().getString(R.string.thank_you_for_placing_order_menus_format, jugnooCashFallbackMsg),
                        placeOrderResponse.getReferralPopupContent(), -1, placeOrderResponse.getOrderId(), productType);
            }
            GAUtils.logScreen(productType + "Order Placed Referral ");
        }

    }

    private void logPurchaseAnalytics(PlaceOrderResponse placeOrderResponse) {
        try {
            analyticsParams.put("Charged ID", placeOrderResponse.getOrderId());
            ProductAction productAction = new ProductAction(ProductAction.ACTION_PURCHASE).setTransactionId(
                    String.valueOf(placeOrderResponse.getOrderId())).
                    setTransactionAffiliation("Fresh Store").setTransactionRevenue(placeOrderResponse.getAmount())
                    .setTransactionTax(0).setTransactionShipping(0);
            // This has its own try, so a failure in the event logger still lets the GA product
            // action below run.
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

    private void openPaymentActivity(PaymentOption paymentOption) {
        try {
            Intent intent = new Intent(activity, PaymentActivity.class);
            intent.putExtra("wallet_type", paymentOption.getOrdinal());
            if (paymentOption == PaymentOption.PAYTM) {
                // A status of 1 opens the add-money flow for the linked wallet. Any other status
                // opens the flow to add the wallet.
                int walletStatus = Data.userData.getPaytmEnabled();
                intent.putExtra("paymentActivityPath",
                        walletStatus == 1 ? PaymentActivityPath.WALLET_ADD_MONEY.getOrdinal()
                                : PaymentActivityPath.ADD_WALLET.getOrdinal());
                // The top-up is the shortfall rounded up to a whole unit. For example, 250.40
                // payable with a balance of 100 gives ceil(150.40) = 151, sent as "151".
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
                // This sends the same intent to a different screen. The wallet_type extra set
                // above goes along with it.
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

    private void loadPromoCoupons(final int applicablePaymentModes, ProductType productType) {
        if (promoCoupons == null) {
            promoCoupons = new ArrayList<>();
        }
        // The list is rebuilt from scratch on every call, so coupons from an earlier load never
        // linger.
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
        // With cash-only payment, a coupon is kept only when the wallet core maps it to the cash
        // option. Otherwise every remaining coupon is offered.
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
        if (cartType == 2 && activity.getCheckoutResponse().getSubscriptionInfo().getMealsSubscribed() == 1) {
            // This stores the slot id, not the list position, and then recomputes checkout. The
            // field name says index, but the value is an id.
            selectedSlotIndex = slot.getSlotId();
            refreshCheckout(subscription, false);
        } else {
            activity.setSelectedSlot(slot);
            // For carts that are not subscribed meals, the slot is kept on the activity instead of
            // triggering a recompute.
            cartRecycler.h(position);
        }
        GAUtils.logEvent(activity.getGaCategory(), "Checkout Delivery Slot Modified ", slot.getDayName() + " " + slot.getTimeSlotDisplay());
    }
}
