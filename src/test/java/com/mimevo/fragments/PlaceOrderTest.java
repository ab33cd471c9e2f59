/*
 * Tests placing orders from FreshActivity's checkout against the fixture's server. The cases cover
 * the button and the pay slider, the client-side checks that stop an order before any call, and
 * the server's non-order answers (debt, short wallet, closed slot, changed prices). They also
 * cover wallets that send the rider to PaymentActivity. readyToOrder, placeWithButton, lastAlert
 * and message are package-level helpers that the UPI and callback tests also use. readyToOrder
 * must run first so the address, slot and payment mode are set. placeWithButton detects the server
 * call by a change in the map returned by lastForm.
 */
package com.mimevo.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mimevo.home.CheckoutFixture;
import com.mimevo.home.FreshActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import product.clicklabs.jugnoo.Data;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.wallet.PaymentActivity;
import product.clicklabs.jugnoo.wallet.models.PaymentActivityPath;
import production.green.rider.R;
import production.green.rider.ServerFixture;
import stub.StubServer;

import static com.mimevo.home.CheckoutFixture.checkout;
import static com.mimevo.home.CheckoutFixture.idle;
import static com.mimevo.home.CheckoutFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Placing an order from FreshActivity's checkout against the server stand-in,
 * with the button and with the pay slider, the checks before the call and the server's outcomes.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaceOrderTest extends ServerFixture {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void ordersArePlacedWithTheButton() {
        FreshActivity activity = readyToOrder(CheckoutFixture.freshCart(context));
        placeWithButton(activity, server);

        Map<String, String> sent = server.lastForm("/fresh/place_order");
        // Cash is chosen by readyToOrder. Slot 2 is the checkout's own slot and the address is the
        // rider's Work address picked in the address dialog.
        assertEquals("1", sent.get("payment_mode"));
        assertEquals("2", sent.get("delivery_slot_id"));
        assertEquals("Plot 5, IT Park, Chandigarh", sent.get("delivery_address"));
        // the rider's first order: the completion dialog asks for referrals; the cart is cleared
        AlertDialog referral = lastAlert();
        assertTrue(referral.isShowing());
        assertTrue(message(referral).contains("Order ID: 1001"));
        assertTrue(message(referral).contains("Invite your friends"));
        assertEquals(0, activity.getSubItemsInCart().size());
        // Dismissing the completion dialog finishes the activity, so the next order needs a new
        // one.
        referral.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(5);
        assertTrue(activity.isFinishing());

        // Worked total: 1 tomato at 40 + 2 onions at 35 + 1 potato at 50 = 160, plus 30 delivery
        // (the free-delivery threshold is 500) gives the ₹190 asserted.
        FreshActivity second = readyToOrder(CheckoutFixture.freshCart(context, 1, 2, 1));
        placeWithButton(second, server);
        AlertDialog complete = lastAlert();
        assertEquals("Order ID: 1002\nDelivery: Today, 6:00 PM - 8:00 PM\n\nYour order of ₹190 is placed",
                message(complete));
        complete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(5);
        assertTrue(second.isFinishing());
    }

    @Test
    public void sliderPlacesTheOrderOnlyWhenSwipedFarEnough() {
        // The slider is only visible when the rider's data enables it, so this must be set before
        // the checkout starts.
        server.data.getAsJsonObject("rides").getAsJsonObject("rider").addProperty("slide_checkout_pay_enabled", 1);
        FreshActivity activity = readyToOrder(CheckoutFixture.freshCart(context));
        assertEquals(View.VISIBLE, activity.rlSliderContainer.getVisibility());
        // Robolectric does not lay views out by itself. Without this the widths below would be 0.
        layout(activity);
        int track = activity.relativeLayoutSlider.getWidth(), thumb = activity.tvSlide.getWidth();

        // Drags from just inside the thumb to halfway along the track. The thumb must snap back to
        // margin 0 and nothing is placed.
        swipe(activity, thumb / 2f + 1, 0.5f * (track - thumb / 2f));
        assertEquals(0, ((RelativeLayout.LayoutParams) activity.tvSlide.getLayoutParams()).getMarginStart());
        assertNull(server.lastForm("/fresh/place_order"));

        // Drags to one pixel short of the track's end less half a thumb, far enough that the order
        // is sent with no confirm dialog.
        swipe(activity, thumb / 2f + 1, track - thumb / 2f - 1);
        idleUntil(() -> server.lastForm("/fresh/place_order") != null);
        idleUntil(() -> lastAlert() != null && message(lastAlert()).contains("Order ID: 1001"));
    }

    @Test
    public void checksRunInTheirOrderBeforeAnyCall() {
        Intent cart = CheckoutFixture.menusCart(context);
        JsonObject vendor = JsonParser.parseString(cart.getStringExtra(FreshActivity.EXTRA_VENDOR)).getAsJsonObject();
        // 250 is above this cart's sub total of 200 (120 + 2 × 40), so the minimum order check
        // fires first.
        vendor.addProperty("minimum_order_amount", 250);
        FreshActivity restaurant = CheckoutFixture.start(cart.putExtra(FreshActivity.EXTRA_VENDOR, vendor.toString()));
        restaurant.buttonPlaceOrder.performClick();
        assertEquals(restaurant.getString(R.string.minimum_order_amount_is_format, "250"), ShadowToast.getTextOfLatestToast());

        FreshActivity activity = CheckoutFixture.start(CheckoutFixture.freshCart(context));
        // With the connection-lost text, the button reloads the checkout instead of ordering. The
        // loop waits until the reload replaces that text.
        activity.buttonPlaceOrder.setText(R.string.connection_lost_try_again);
        activity.buttonPlaceOrder.performClick();
        idleUntil(() -> !activity.buttonPlaceOrder.getText().toString()
                .equals(activity.getString(R.string.connection_lost_try_again)));

        // The slot check comes before the address check. This activity was started without
        // readyToOrder, so the address is still unset after a slot is chosen.
        activity.setSelectedSlot(null);
        activity.buttonPlaceOrder.performClick();
        assertEquals(activity.getString(R.string.please_select_a_delivery_slot), ShadowToast.getTextOfLatestToast());
        tapSlot(activity);
        activity.buttonPlaceOrder.performClick();
        assertEquals(activity.getString(R.string.please_select_a_delivery_address), ShadowToast.getTextOfLatestToast());
        // Each check stops the order before either place_order endpoint is called.
        assertNull(server.lastForm("/fresh/place_order"));
        assertNull(server.lastForm("/menus/place_order"));
    }

    @Test
    public void serverOutcomesOtherThanAnOrder() {
        FreshActivity activity = readyToOrder(CheckoutFixture.freshCart(context));
        JsonObject rider = server.data.getAsJsonObject("rides").getAsJsonObject("rider");

        // A debt on the rider makes the server answer with the amount due instead of an order. It
        // is removed so the next attempt is not blocked by it.
        rider.addProperty("user_debt", 120);
        placeWithButton(activity, server);
        assertTrue(message(lastAlert()).contains("Amount due: 120"));
        rider.remove("user_debt");

        // Paytm: enough on the phone, not at the server; the wallet is fetched again after the alert
        activity.findViewById(R.id.relativeLayoutPaytm).performClick();
        idle(5);
        // Only the server's copy of the balance drops to 10. The balance held by the app still
        // allows the order, so the server is the one that refuses it.
        rider.addProperty("paytm_balance", 10);
        placeWithButton(activity, server);
        AlertDialog shortWallet = lastAlert();
        assertTrue(message(shortWallet).startsWith("Your wallet balance is not enough"));
        shortWallet.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(5);
        // The refetch after the alert brings the app's copy down to the server's 10.
        idleUntil(() -> Data.userData.getPaytmBalance() == 10);
        assertEquals(0, server.data.getAsJsonObject("orders").size());
    }

    @Test
    public void closedSlotGivesWayToTheFirstOpenOne() {
        FreshActivity activity = readyToOrder(CheckoutFixture.freshCart(context));
        // Closes the second slot of the first day, which is the one readyToOrder's order used
        // (slot 2), after the checkout has already loaded it.
        server.data.getAsJsonObject("catalogue").getAsJsonObject("fresh").getAsJsonArray("delivery_slots").get(0)
                .getAsJsonObject().getAsJsonArray("slots").get(1).getAsJsonObject().addProperty("is_active_slot", 0);
        // Kept to detect the checkout reload triggered by the alert's positive button.
        Map<String, String> before = server.lastForm("/fresh/user_checkout_data");
        placeWithButton(activity, server);
        AlertDialog slotGone = lastAlert();
        assertEquals("This delivery slot is no longer available, please choose another", message(slotGone));
        slotGone.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> server.lastForm("/fresh/user_checkout_data") != before);
        idle(10);

        // After the reload, the checkout moves to the first open slot, id 3, and the order goes
        // through with it.
        assertEquals(3, activity.getSelectedSlot().getSlotId().intValue());
        placeWithButton(activity, server);
        assertEquals("3", server.lastForm("/fresh/place_order").get("delivery_slot_id"));
        assertEquals(1, server.data.getAsJsonObject("orders").size());
    }

    /** A customised line costs what the checkout shows: the item's price times its quantity. */
    @Test
    public void customisedLineIsOrderedAtTheCheckoutsPrice() {
        Intent cart = CheckoutFixture.menusCart(context);
        JsonObject menus = JsonParser.parseString(cart.getStringExtra(FreshActivity.EXTRA_MENUS_RESPONSE)).getAsJsonObject();
        JsonArray items = menus.getAsJsonArray("categories").get(0).getAsJsonObject().getAsJsonArray("items");
        // Empties the lassis and gives the Paneer Roll (80) one customised line. The thali stays
        // at 120.
        items.get(1).getAsJsonObject().add("item_selected_list", new JsonArray());
        items.get(2).getAsJsonObject().add("item_selected_list", JsonParser.parseString("[{\"restaurant_item_id\": 502, \"quantity\": 1,"
                + " \"customize_item_selected_list\": [{\"customize_id\": 1, \"customize_options\": [9001]}]}]"));
        FreshActivity activity = readyToOrder(cart.putExtra(FreshActivity.EXTRA_MENUS_RESPONSE, menus.toString()));
        // Worked total: 120 + 80 = 200, plus the 25 delivery charge from the menu charges = ₹225.
        // This is the slider's label and the amount the server stores.
        assertEquals("Pay ₹225", activity.tvSlide.getText().toString());

        placeWithButton(activity, server);
        assertTrue(server.lastForm("/menus/place_order").get("cart").contains("9001"));
        assertEquals(225, server.data.getAsJsonObject("orders").getAsJsonObject("1001").get("amount").getAsDouble(), 0);
    }

    @Test
    public void mealsPriceChangeIsShownBeforeTheOrder() {
        FreshActivity meals = readyToOrder(CheckoutFixture.freshCart(context).putExtra(FreshActivity.EXTRA_APP_TYPE, 2));
        // Raises the onion's server price from 35 to 38 after the checkout loaded. In the meals
        // app type, the server then answers with a price alert instead of an order.
        server.data.getAsJsonObject("catalogue").getAsJsonObject("fresh").getAsJsonArray("sub_items").get(1)
                .getAsJsonObject().addProperty("price", 38);
        placeWithButton(meals, server);
        AlertDialog mismatch = lastAlert();
        assertEquals("Prices have changed", String.valueOf(shadowOf(mismatch).getTitle()));
        assertEquals(0, server.data.getAsJsonObject("orders").size());
        // confirmed: the order goes through the checks again and is placed at the new prices
        mismatch.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(5);
        // The confirm dialog of the repeated checks must be accepted again before the order is
        // placed.
        lastAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> server.data.getAsJsonObject("orders").size() == 1);
    }

    @Test
    public void shortOrUnlinkedWalletOpensTheWalletsScreen() {
        // Worked shortfall: payable 115 + 30 delivery = 145, minus the balance of 20, gives the
        // ₹125 asserted below.
        server.data.getAsJsonObject("rides").getAsJsonObject("rider").addProperty("paytm_balance", 20);
        FreshActivity activity = readyToOrder(CheckoutFixture.freshCart(context));
        activity.findViewById(R.id.relativeLayoutPaytm).performClick();
        idle(5);
        activity.buttonPlaceOrder.performClick();
        idle(5);
        AlertDialog low = lastAlert();
        assertEquals("You need ₹125 more in your Paytm wallet", message(low));
        low.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(5);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(9, next.getIntExtra("wallet_type", 0));
        assertEquals(PaymentActivityPath.WALLET_ADD_MONEY.getOrdinal(), next.getIntExtra("paymentActivityPath", -1));
        // The recharge prefilled is the shortfall, 125, not the full payable.
        assertEquals("125", next.getStringExtra("payment_recharge_value"));
        assertNull(server.lastForm("/fresh/place_order"));

        // a wallet not linked yet opens the screen that adds it, with the payable to prefill
        activity.findViewById(R.id.relativeLayoutMobikwik).performClick();
        idle(5);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(11, next.getIntExtra("wallet_type", 0));
        assertEquals(PaymentActivityPath.ADD_WALLET.getOrdinal(), next.getIntExtra("paymentActivityPath", -1));
        // For a wallet not linked yet, the prefill is the whole payable, 145. The selected mode
        // stays Paytm because the tap only opened the add screen.
        assertEquals("145", next.getStringExtra("payment_recharge_value"));
        assertEquals(PaymentOption.PAYTM, activity.getPaymentOption());
    }

    /** The checkout with the cart, the rider's Work address, the checkout's own slot and cash. */
    static FreshActivity readyToOrder(Intent cart) {
        FreshActivity activity = CheckoutFixture.start(cart);
        // The address dialog's item 1 is the rider's Work address.
        activity.findViewById(R.id.relativeLayoutDeliveryAddress).performClick();
        shadowOf(lastAlert()).clickOnItem(1);
        activity.findViewById(R.id.relativeLayoutCash).performClick();
        idle(5);
        return activity;
    }

    /** The place-order button, confirmed in its dialog, until the server's answer is handled. */
    static void placeWithButton(FreshActivity activity, StubServer server) {
        // Menus and delivery carts post to the menus endpoint, all others to the fresh one. before
        // detects the new request by reference.
        String path = activity.isMenusOrDeliveryOpen() ? "/menus/place_order" : "/fresh/place_order";
        Map<String, String> before = server.lastForm(path);
        activity.buttonPlaceOrder.performClick();
        // The button opens a confirm dialog. Its positive button sends the order.
        lastAlert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleUntil(() -> server.lastForm(path) != before);
        // Lets the answer's dialogs and cart updates settle before the caller checks them.
        idle(25);
    }

    /** The alert shown last that is still showing (not a loading dialog). */
    static AlertDialog lastAlert() {
        // Walked from the newest dialog back. ProgressDialog is excluded because it is itself an
        // AlertDialog.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing()) {
                return (AlertDialog) shown.get(i);
            }
        }
        return null;
    }

    static String message(AlertDialog dialog) {
        // String.valueOf turns a missing message into the text "null" rather than failing.
        return String.valueOf(shadowOf(dialog).getMessage());
    }

    private static void tapSlot(FreshActivity activity) {
        // Picks the first slot of the second delivery day, a slot other than the checkout's
        // preselected one.
        activity.setSelectedSlot(activity.getUserCheckoutResponse().getCheckoutData().getDeliverySlots().get(1).getSlots().get(0));
    }

    private static void layout(FreshActivity activity) {
        View root = activity.getWindow().getDecorView();
        // Measures and lays out the whole window at 720 × 1280 so the slider views get real
        // widths.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
    }

    private static void swipe(FreshActivity activity, float fromX, float toX) {
        long now = SystemClock.uptimeMillis();
        // A down, a move 50 ms later and an up at 100 ms, all at y = 10 inside the thumb.
        activity.tvSlide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        activity.tvSlide.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, 10, 0));
        activity.tvSlide.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 10, 0));
        idle(10);
    }
}
