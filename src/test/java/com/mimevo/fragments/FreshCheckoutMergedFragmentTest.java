/*
 * Opens FreshActivity on fresh and menus carts built by CheckoutFixture and checks the bill,
 * coupons, slots, vehicles, address, payment modes and cart edits against the answers routed by
 * the inherited server field. Each test starts from a cart intent, acts on views, and then uses
 * idle or idleUntil so that requests and answers finish before it asserts. server.lastForm gives
 * the fields of the last form posted to a path, and later tests compare those fields with what the
 * screen shows. The helpers at the end read the bill list, text and image resources, and lay out
 * recycler lists so view holders exist before rows are tapped.
 */
package com.mimevo.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.mimevo.home.CheckoutFixture;
import com.mimevo.home.FreshActivity;
import com.mimevo.retrofit.model.menus.Tax;
import com.mimevo.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import product.clicklabs.jugnoo.MyApplication;
import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.datastructure.PaymentOption;
import product.clicklabs.jugnoo.utils.Prefs;
import product.clicklabs.jugnoo.wallet.models.PaymentModeConfigData;
import production.green.rider.R;
import production.green.rider.ServerFixture;

import static com.mimevo.home.CheckoutFixture.checkout;
import static com.mimevo.home.CheckoutFixture.idle;
import static com.mimevo.home.CheckoutFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The checkout (loading, promo coupons, slot, vehicle and address, payment modes, cart editing)
 * from FreshActivity against the server stand-in, then the rules it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class FreshCheckoutMergedFragmentTest extends ServerFixture {

    /**
     * The application context is used for the cart intents, the Prefs keys and the client id.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    // ---- the checkout loads ----

    @Test
    public void freshCartLoadsItsBill() {
        FreshActivity activity = CheckoutFixture.start(CheckoutFixture.freshCart(context));

        // The default fresh cart comes to 115; GST is 5% of that, 5.75. The expected total of 145
        // is 115 plus the delivery charge of 30, without the GST line added on top.
        assertEquals(List.of("Sub total 115", "GST (5%) 5.75", "Delivery charges 30", "TOTAL 145"), bill(activity));
        assertEquals("Pay ₹145", activity.tvSlide.getText().toString());
        // The slide text and the place-order button must show the same payable.
        assertEquals(activity.tvSlide.getText().toString(), activity.buttonPlaceOrder.getText().toString());
        assertEquals("3 items", text(activity, R.id.textViewCartItems));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_min_order).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.cvStarSavings).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cvBecomeStar).getVisibility());
        assertEquals("Become a Star", text(activity, R.id.tvStarOffer));
        // no star plan was asked for, so none is reported missing
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menusCartLoadsItsBill() {
        FreshActivity activity = CheckoutFixture.start(CheckoutFixture.menusCart(context));

        // 5% of 200 gives a GST line of 10, and the total of 225 is 200 plus the delivery charge
        // of 25.
        assertEquals(List.of("Sub total 200", "GST (5%) 10", "Delivery charges 25", "TOTAL 225"), bill(activity));
        assertEquals("Pay ₹225", activity.tvSlide.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cvStarSavings).getVisibility());
        assertEquals("You will get ₹10 cashback on this order", text(activity, R.id.tvStarSavingsValue));
        assertEquals("Green Kitchen", text(activity, R.id.tvRestName));
        assertEquals("12 Market Road", text(activity, R.id.tvRestAddress));
    }

    /** The star plan is charged once: in the payable, with its free delivery in the bill. */
    @Test
    public void starPlanIsCountedOnce() {
        // The three counts set the lines of this cart. The same counts give a 260 sub total in
        // editedCartGetsItsOffersAgain; here, after the plan is added, the sub total reads 359.
        FreshActivity activity = CheckoutFixture.start(CheckoutFixture.freshCart(context, 4, 0, 2));
        activity.findViewById(R.id.btnAddStar).performClick();
        // Wait until a checkout request carrying subscription_info has been posted, then idle so
        // its answer is applied to the bill.
        idleUntil(() -> server.lastForm("/fresh/user_checkout_data").containsKey("subscription_info"));
        idle(10);

        assertEquals(List.of("Sub total 359", "GST (5%) 13", "Delivery charges 0", "TOTAL 359"), bill(activity));
    }

    // ---- promo coupons ----

    @Test
    public void couponIsChosenTypedAndRemoved() {
        FreshActivity activity = CheckoutFixture.start(CheckoutFixture.menusCart(context));
        RecyclerView coupons = activity.findViewById(R.id.listViewOffers);
        // promotions first, then coupons, then the code entry
        assertEquals(List.of("₹25 off on orders above ₹300", "10% off up to ₹50"), couponTitles(coupons));

        // Row 1 is "10% off up to ₹50": 10% of 200 is 20, under the cap, so 225 − 20 = 205 is to
        // pay.
        tapRow(coupons, 1);
        assertEquals(1, activity.getSelectedPromoCoupon().getId());
        assertTrue(bill(activity).contains("Discount 20"));
        assertEquals("Pay ₹205", activity.tvSlide.getText().toString());

        submitCode(coupons, "FLAT40");
        // The code is sent with the next checkout request, and its answer selects coupon id 2.
        idleUntil(() -> activity.getSelectedPromoCoupon().getId() == 2);
        // The form key keeps the spelling "refferal_code" that the request sends.
        assertEquals("FLAT40", server.lastForm("/menus/user_checkout_data").get("refferal_code"));
        assertTrue(bill(activity).contains("Discount 40"));

        // Tapping the selected coupon again clears it, so the id goes back to -1 and the payable
        // to 225.
        tapRow(coupons, couponTitles(coupons).indexOf("FLAT40: ₹40 off above ₹200"));
        assertEquals(-1, activity.getSelectedPromoCoupon().getId());
        assertEquals("Pay ₹225", activity.tvSlide.getText().toString());
    }

    @Test
    public void couponSavedOnHomeIsApplied() {
        String clientId = Config.getClientId(context);
        // The per-client keys hold an offer saved earlier, here coupon id 1 marked as a coupon.
        Prefs.with(context).saveInt("sp_use_coupon_" + clientId, 1);
        Prefs.with(context).saveBoolean("sp_use_coupon_is_coupon_" + clientId, true);

        FreshActivity activity = CheckoutFixture.start(CheckoutFixture.freshCart(context));

        // Coupon 1 is the 10% offer, and 10% of the 115 sub total is 11.5.
        assertEquals(1, activity.getSelectedPromoCoupon().getId());
        assertTrue(bill(activity).contains("Discount 11.5"));
        // tried once: the saved offer is forgotten
        assertEquals(-1, Prefs.with(context).getInt("sp_use_coupon_" + clientId, 0));
    }

    @Test
    public void badCouponCodeIsRefused() {
        FreshActivity activity = CheckoutFixture.start(CheckoutFixture.freshCart(context));
        submitCode(activity.findViewById(R.id.listViewOffers), "NOSUCH");
        // A code the server refuses ends in a dialog, and no coupon is selected.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());

        assertEquals(-1, activity.getSelectedPromoCoupon().getId());
        // Afterwards the place-order button shows the connection-lost text in place of the
        // payable.
        assertEquals(activity.getString(R.string.connection_lost_try_again), activity.buttonPlaceOrder.getText().toString());
    }

    // ---- delivery slot, vehicle and address ----

    @Test
    public void slotVehicleAndAddressAreChosen() {
        FreshActivity activity = CheckoutFixture.start(CheckoutFixture.freshCart(context));
        // the first open slot is taken
        assertEquals(2, activity.getSelectedSlot().getSlotId().intValue());
        // Tapping the third slot row selects slot id 3, replacing the slot id 2 picked at load.
        tapRow(activity.findViewById(R.id.recyclerViewDeliverySlots), 2);
        assertEquals(3, activity.getSelectedSlot().getSlotId().intValue());

        // A second activity on a menus cart shows the vehicle list, with two vehicles here.
        FreshActivity restaurant = CheckoutFixture.start(CheckoutFixture.menusCart(context));
        RecyclerView vehicles = restaurant.findViewById(R.id.rvVehicles);
        assertEquals(View.VISIBLE, vehicles.getVisibility());
        assertEquals(2, vehicles.getAdapter().getItemCount());
        tapRow(vehicles, 1);
        // A vehicle tap sends a new checkout request that carries vehicle type "2".
        idleUntil(() -> "2".equals(server.lastForm("/menus/user_checkout_data").get("vehicle_type")));

        restaurant.findViewById(R.id.relativeLayoutDeliveryAddress).performClick();
        AlertDialog places = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the saved-places dialog is the "Work" address, which the address card then
        // shows.
        shadowOf(places).clickOnItem(1);
        idle(5);
        assertEquals("Plot 5, IT Park, Chandigarh", text(restaurant, R.id.textViewAddressValue));
        assertEquals("Work", text(restaurant, R.id.textViewAddressName));
        submitCode(restaurant.findViewById(R.id.listViewOffers), "FLAT40");
        // Submitting a code posts one more request, which must carry both the new address's
        // coordinates and the chosen vehicle.
        Map<String, String> sent = server.lastForm("/menus/user_checkout_data");
        assertEquals(List.of("30.727", "76.846", "2"), List.of(sent.get("latitude"), sent.get("longitude"), sent.get("vehicle_type")));
    }

    // ---- payment modes ----

    @Test
    public void paymentModesFollowTheWalletConfig() {
        FreshActivity activity = CheckoutFixture.start(CheckoutFixture.freshCart(context));
        ViewGroup modes = activity.findViewById(R.id.linearLayoutWalletContainer);
        List<Integer> rows = new ArrayList<>();
        for (int i = 0; i < modes.getChildCount(); i++) {
            rows.add(modes.getChildAt(i).getId());
        }
        // The children of the wallet container, taken by id, must come in this order, cards list
        // and card row included.
        assertEquals(List.of(R.id.relativeLayoutPaytm, R.id.relativeLayoutMobikwik, R.id.relativeLayoutFreeCharge,
                R.id.relativeLayoutCash, R.id.rvStripeCards, R.id.relativeLayoutStripeCard, R.id.rlOtherModesToPay), rows);
        assertEquals("₹250.5", text(activity, R.id.textViewPaytmValue));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageViewAddMobikwik).getVisibility());

        // Choosing cash sets the payment option and moves the selected radio from Paytm to cash.
        activity.findViewById(R.id.relativeLayoutCash).performClick();
        idle(5);
        assertEquals(PaymentOption.CASH, activity.getPaymentOption());
        assertEquals(R.drawable.ic_radio_button_selected, imageRes(activity, R.id.imageViewCashRadio));
        assertEquals(R.drawable.ic_radio_button_normal, imageRes(activity, R.id.imageViewPaytmRadio));

        // the card row chooses the rider's card, which is marked
        activity.findViewById(R.id.relativeLayoutStripeCard).performClick();
        idle(5);
        assertEquals(PaymentOption.STRIPE_CARDS, activity.getPaymentOption());
        RecyclerView cards = activity.findViewById(R.id.rvStripeCards);
        layout(cards);
        // Each card row is a single TextView whose start drawable is the radio, so the selected
        // card is read from that drawable's resource.
        TextView card = (TextView) cards.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("VISA **** 4242", card.getText().toString());
        assertEquals(R.drawable.ic_radio_button_selected, shadowOf(card.getCompoundDrawables()[0]).getCreatedFromResId());

        // the wallet config gains ICICI UPI: typing a UPI id chooses it
        MyApplication.getInstance().getWalletCore().getPaymentModeConfigDatas().add(new Gson().fromJson(
                "{\"payment_option\":17,\"enabled\":1,\"display_name\":\"UPI\",\"merchant_vpa\":\"shop@icici\"}",
                PaymentModeConfigData.class));
        // The broadcast makes the activity read the grown wallet config again, which brings up the
        // UPI row.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("INTENT_ACTION_WALLET_UPDATE"));
        idle(20);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlIciciUpi).getVisibility());
        ((EditText) activity.findViewById(R.id.edtIciciVpa)).setText("rider@icici");
        idle(5);
        assertEquals(PaymentOption.ICICI_UPI, activity.getPaymentOption());
        assertEquals(R.drawable.ic_radio_button_selected, imageRes(activity, R.id.ivRadioIciciUpi));
        assertEquals(R.drawable.ic_radio_button_normal, imageRes(activity, R.id.imageViewCashRadio));
    }

    // ---- cart editing ----

    @Test
    public void cartLinesAreEdited() {
        FreshActivity activity = CheckoutFixture.start(CheckoutFixture.freshCart(context));
        ListView cart = activity.findViewById(R.id.listViewCart);

        row(cart, 0).findViewById(R.id.textViewItemPlus).performClick();
        idle(5);
        assertEquals(3, activity.getProductsResponse().getCategories().get(0).getSubItems().get(0).getQuantitySelected());
        assertTrue(bill(activity).contains("Sub total 155"));

        row(cart, 1).findViewById(R.id.textViewItemMinus).performClick();
        idle(5);
        assertEquals(1, cart.getAdapter().getCount());
        assertEquals("3 items", text(activity, R.id.textViewCartItems));
        assertTrue(bill(activity).contains("Sub total 120"));

        // Remove clears the last line, which leaves both the adapter and the cart empty.
        row(cart, 0).findViewById(R.id.textViewItemRemove).performClick();
        idle(5);
        assertEquals(0, cart.getAdapter().getCount());
        assertEquals(0, activity.getSubItemsInCart().size());
    }

    /** An edited cart is quoted again: its offers' validity and discounts follow the new sub total. */
    @Test
    public void editedCartGetsItsOffersAgain() {
        // The lines here come to 4 × 40 + 2 × 50 = 260. With the 10% offer that is 260 + 30
        // delivery − 26 = 264 to pay.
        FreshActivity activity = CheckoutFixture.start(CheckoutFixture.freshCart(context, 4, 0, 2));
        RecyclerView coupons = activity.findViewById(R.id.listViewOffers);
        tapRow(coupons, couponTitles(coupons).indexOf("10% off up to ₹50"));
        assertEquals("Pay ₹264", activity.tvSlide.getText().toString());

        // Row 1 is the 50 line, since the zero-count item has no row; one more raises the order to
        // 310, and 310 + 30 − 31 = 309.
        row(activity.findViewById(R.id.listViewCart), 1).findViewById(R.id.textViewItemPlus).performClick();
        idleUntil(() -> "310".equals(server.lastForm("/fresh/user_checkout_data").get("order_amount")));
        idle(10);
        assertEquals(1, activity.getSelectedPromoCoupon().getId());
        assertEquals("Pay ₹309", activity.tvSlide.getText().toString());
        // At 310 the first offer, ₹25 off above ₹300, qualifies and can be chosen as id 7.
        tapRow(coupons, 0);
        assertEquals(7, activity.getSelectedPromoCoupon().getId());
    }

    @Test
    public void deletedCartLeavesTheCheckout() {
        FreshActivity activity = CheckoutFixture.start(CheckoutFixture.menusCart(context));
        activity.findViewById(R.id.imageViewDeleteCart).performClick();
        // Deleting the cart brings the menus sub total to 0 and closes the checkout.
        assertEquals(0, activity.getMenusCartSubtotal().second.intValue());
        assertTrue(activity.isFinishing());
    }

    // ---- rules ----

    /**
     * A cart under the store's minimum shows the minimum and takes no order, also when the
     * checkout's answer never comes.
     */
    @Test
    public void cartUnderTheMinimumTakesNoOrder() {
        // One item at 40 is under the minimum of 100.
        FreshActivity activity = CheckoutFixture.start(CheckoutFixture.freshCart(context, 1, 0, 0));

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_min_order).getVisibility());
        assertFalse(activity.buttonPlaceOrder.isEnabled());

        // Every checkout request now fails, so the activity built next never gets an answer; it is
        // built directly with Robolectric and then left to idle.
        server.route("/fresh/user_checkout_data", form -> {
            throw new IllegalStateException("no answer");
        });
        FreshActivity unanswered = Robolectric.buildActivity(FreshActivity.class, CheckoutFixture.freshCart(context, 1, 0, 0)).setup().get();
        idle(50);
        assertNull(unanswered.getUserCheckoutResponse());
        // The minimum, and the disabled button, must come from the vendor data alone.
        assertEquals("Minimum order is 100", text(unanswered, R.id.tv_min_order_label));
        assertEquals(View.VISIBLE, unanswered.findViewById(R.id.layout_min_order).getVisibility());
        assertFalse(unanswered.buttonPlaceOrder.isEnabled());
    }

    /** A line beyond the store's stock is cut to what the store has, in the cart and the bill. */
    @Test
    public void cartFollowsTheStoresStock() {
        // Nine of the third item are asked for, but the store holds 5: 2 × 40 + 1 × 35 + 5 × 50 =
        // 365.
        FreshActivity activity = CheckoutFixture.start(CheckoutFixture.freshCart(context, 2, 1, 9));

        assertEquals(5, activity.getProductsResponse().getCategories().get(0).getSubItems().get(2).getQuantitySelected());
        assertEquals("Sub total 365", bill(activity).get(0));
    }

    /** An empty cart is priced at nothing: no lines, nothing to pay. */
    @Test
    public void emptyCart() {
        FreshActivity activity = CheckoutFixture.start(CheckoutFixture.freshCart(context, 0, 0, 0));

        assertEquals(0, ((ListView) activity.findViewById(R.id.listViewCart)).getAdapter().getCount());
        // The empty cart is still quoted, with an order amount of "0".
        assertEquals("0", server.lastForm("/fresh/user_checkout_data").get("order_amount"));
        assertFalse(activity.buttonPlaceOrder.isEnabled());
    }

    /** An offer the cart doesn't qualify for says why and is not applied. */
    @Test
    public void invalidOfferIsNotApplied() {
        FreshActivity activity = CheckoutFixture.start(CheckoutFixture.freshCart(context));
        // Row 0 is "₹25 off on orders above ₹300", and the 115 cart is 300 − 115 = 185 short of
        // it.
        tapRow(activity.findViewById(R.id.listViewOffers), 0);

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Add items worth 185 more to use this offer", shadowOf(alert).getMessage().toString());
        assertEquals(-1, activity.getSelectedPromoCoupon().getId());
        assertEquals("Pay ₹145", activity.tvSlide.getText().toString());
    }

    /** A store that takes cash only gets cash, and its online modes are hidden. */
    @Test
    public void cashOnlyStoreHidesOnlineModes() {
        // putExtra replaces the fixture's vendor extra with one whose applicable_payment_mode is
        // 0, the cash-only store of this test.
        FreshActivity activity = CheckoutFixture.start(CheckoutFixture.menusCart(context)
                .putExtra(FreshActivity.EXTRA_VENDOR, "{\"restaurant_id\":11,\"name\":\"Green Kitchen\","
                        + "\"minimum_order_amount\":150,\"applicable_payment_mode\":0}"));

        assertEquals(PaymentOption.CASH, activity.getPaymentOption());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.relativeLayoutCash).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.relativeLayoutPaytm).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rlOtherModesToPay).getVisibility());
    }

    // ---- helpers ----

    private static List<String> bill(FreshActivity activity) {
        // Each row is a Tax shown as its name, a space and its value in the app's money format,
        // which the expected strings rely on ("145", "5.75", "11.5").
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.listViewCharges)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Tax tax = (Tax) adapter.getItem(i);
            rows.add(tax.getName() + " " + Utils.getMoneyDecimalFormat().format(tax.getValue()));
        }
        return rows;
    }

    private static String text(FreshActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int imageRes(FreshActivity activity, int id) {
        Drawable drawable = ((ImageView) activity.findViewById(id)).getDrawable();
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static View row(ListView list, int position) {
        // getView with a null convertView builds a new row, whose buttons carry the adapter's
        // click listeners even though the row is not on screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static List<String> couponTitles(RecyclerView coupons) {
        layout(coupons);
        List<String> titles = new ArrayList<>();
        // The last item is the code entry, so the loop leaves it out and keeps only offer titles,
        // in the order they are listed.
        for (int i = 0; i < coupons.getAdapter().getItemCount() - 1; i++) {
            titles.add(((TextView) coupons.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.textViewCouponTitle)).getText().toString());
        }
        return titles;
    }

    private static void submitCode(RecyclerView coupons, String code) {
        layout(coupons);
        // The code entry is always the last adapter position.
        View entry = coupons.findViewHolderForAdapterPosition(coupons.getAdapter().getItemCount() - 1).itemView;
        ((EditText) entry.findViewById(R.id.editTextPromoCode)).setText(code);
        entry.findViewById(R.id.buttonApplyPromoCode).performClick();
        idle(5);
    }

    private static void tapRow(RecyclerView list, int position) {
        layout(list);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle(5);
    }

    private static void layout(RecyclerView list) {
        // An exact width with a height of at most 4000 lays out every row, so each position has a
        // view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 2000, list.getMeasuredHeight());
    }
}
