/*
 * Tests that an order paid by ICICI UPI waits in a payment request dialog until the app learns the
 * request's outcome. The outcome comes from the status endpoint, from a status broadcast, or from
 * the request timing out or being cancelled. Each test configures the UPI timeout and polling
 * interval in the server data through upi() before placing the order with placeUpiOrder(). It then
 * finds the dialog by its timer view and steps the main looper's clock with poll(), so each status
 * request made by the app can be observed. The pending order kept in Prefs under
 * "pending_upi_order_1" is checked while the request waits and again after it ends.
 */
package com.mimevo.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.mimevo.home.CheckoutFixture;
import com.mimevo.home.FreshActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import product.clicklabs.jugnoo.utils.Prefs;
import production.green.rider.R;
import production.green.rider.ServerFixture;
import stub.OrderEndpoints;

import static com.mimevo.fragments.PlaceOrderTest.lastAlert;
import static com.mimevo.fragments.PlaceOrderTest.message;
import static com.mimevo.fragments.PlaceOrderTest.placeWithButton;
import static com.mimevo.fragments.PlaceOrderTest.readyToOrder;
import static com.mimevo.home.CheckoutFixture.idle;
import static com.mimevo.home.CheckoutFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An order paid with ICICI UPI waits in the payment request dialog, whose timer
 * runs while the app asks the stand-in for the request's status; the status (or the status
 * broadcast for the same order) ends it. Only the test marks an order paid.
 */
@RunWith(RobolectricTestRunner.class)
public class IciciUpiPaymentTest extends ServerFixture {

    /**
     * Status endpoint path. poll() and the wallet test detect a new status request by comparing
     * the map from lastForm by reference, before and after.
     */
    private static final String STATUS = "/fresh/get_icici_payment_request_status";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void offerIciciUpi() {
        // this rider can pay with ICICI UPI
        JsonObject icici = new JsonObject();
        // The checkout must send this option number back as payment_mode, which
        // paidRequestCompletesTheOrder asserts as "17".
        icici.addProperty("payment_option", 17);
        icici.addProperty("enabled", 1);
        icici.addProperty("display_name", "ICICI UPI");
        icici.addProperty("merchant_vpa", "greenrider@icici");
        // Runs before every test and appends to the server's payment config, so the checkout can
        // show the ICICI UPI row that placeUpiOrder taps.
        server.data.getAsJsonObject("rides").getAsJsonArray("payment_mode_config_data").add(icici);
    }

    @Test
    public void paidRequestCompletesTheOrder() {
        // A 60 s timeout with a 1 s polling interval means each poll() below sees exactly one new
        // status request while the request is still far from expiring.
        upi(60000, 1000);
        FreshActivity activity = placeUpiOrder();
        assertEquals("17", server.lastForm("/fresh/place_order").get("payment_mode"));
        assertEquals("rider@okbank", server.lastForm("/fresh/place_order").get("vpa"));
        Dialog request = requestDialog();
        // The timer may already have ticked once when this runs, so both the full 01:00 and any
        // 00:5x are accepted.
        assertTrue(((TextView) request.findViewById(R.id.textViewTimer)).getText().toString().matches("01:00|00:5\\d"));
        assertTrue(((TextView) request.findViewById(R.id.textViewMessage)).getText().toString().contains("greenrider@icici"));

        // polled one interval later: still pending, the rider can still pay or cancel
        poll();
        // The first order the server creates gets id 1001, and the status request carries that id.
        assertEquals("1001", server.lastForm(STATUS).get("order_id"));
        assertTrue(request.isShowing());
        // While the request waits, the order is kept in Prefs. It must be gone once the order
        // completes.
        assertFalse(Prefs.with(activity).getString("pending_upi_order_1", "").isEmpty());

        // Only after this does the next status answer report the order as paid.
        OrderEndpoints.markPaid(server, 1001);
        poll();
        assertFalse(request.isShowing());
        assertTrue(message(lastAlert()).startsWith("Order ID: 1001"));
        assertEquals("", Prefs.with(activity).getString("pending_upi_order_1", ""));
    }

    @Test
    public void requestLeftToExpireOrCancelledClearsTheOrder() throws Exception {
        // The timeout is 1.5 s and the interval 60 s, so no status request can end the wait first.
        // The sleep advances real time past the timeout and idleFor advances the looper's clock
        // past it, whichever clock the timer reads.
        upi(1500, 60000);
        FreshActivity activity = placeUpiOrder();
        Dialog request = requestDialog();
        Thread.sleep(1600);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        idleUntil(() -> !request.isShowing());
        assertEquals("The payment request expired and the order was not placed", ShadowToast.getTextOfLatestToast());
        assertEquals("", Prefs.with(activity).getString("pending_upi_order_1", ""));

        // The new settings apply to the next order. It is 1002 because the server counts ids up
        // from 1001.
        upi(60000, 60000);
        placeWithButton(activity, server);
        Dialog second = requestDialog();
        second.findViewById(R.id.buttonCancelOrder).performClick();
        idleUntil(() -> !second.isShowing());
        assertEquals("Your order has been cancelled", ShadowToast.getTextOfLatestToast());
        // The cancel button must reach the server: order 1002 is marked cancelled there with the
        // recorded reason.
        JsonObject cancelled = server.data.getAsJsonObject("orders").getAsJsonObject("1002");
        assertTrue(cancelled.get("cancelled").getAsBoolean());
        assertEquals("Changed my mind", cancelled.get("cancellation_reason").getAsString());
    }

    @Test
    public void statusBroadcastOfTheSameOrderEndsIt() {
        upi(60000, 60000);
        FreshActivity activity = placeUpiOrder();
        Dialog request = requestDialog();
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(activity);
        // Order 999 is not the one waiting (1001), so this failure broadcast must leave the dialog
        // open.
        broadcasts.sendBroadcast(new Intent("INTENT_ICICI_PAYMENT_STATUS_UPDATE")
                .putExtra("order_status", 4).putExtra("order_id", 999).putExtra("message", "Other order failed"));
        idle(5);
        assertTrue(request.isShowing());

        // A broadcast with status 1 for the waiting order ends the wait as a successful order.
        broadcasts.sendBroadcast(new Intent("INTENT_ICICI_PAYMENT_STATUS_UPDATE")
                .putExtra("order_status", 1).putExtra("order_id", 1001));
        idle(10);
        assertFalse(request.isShowing());
        assertTrue(message(lastAlert()).startsWith("Order ID: 1001"));
    }

    /** A wallet update while the request waits refreshes the screen but keeps one poll an interval. */
    @Test
    public void walletUpdateWhileWaitingKeepsOnePollAnInterval() {
        // Example with a 120 s interval. Say the order is placed at t and the wallet update
        // arrives at u > t. The refresh polls at u+1 s and next at u+121 s. A poll still timed
        // from the order would fall at t+120 s, which is before u+120.5 s.
        upi(600000, 120000);
        FreshActivity activity = placeUpiOrder();
        requestDialog();
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("INTENT_ACTION_WALLET_UPDATE"));
        // The update time on the looper's clock. The later idle is measured from it.
        long updated = SystemClock.uptimeMillis();
        // the refresh polls 1 s later, and then one interval after that, not also at the interval
        // counted from the order
        poll();
        // The poll caused by the refresh. poll() returns only after it has happened.
        Map<String, String> refreshed = server.lastForm(STATUS);
        // Idles up to 120.5 s after the update, past where a poll timed from the order would fall
        // but before u+121 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(updated + 120500 - SystemClock.uptimeMillis()));
        idle(10);
        // assertSame checks that no further status request replaced this form, because lastForm
        // returns a new map per request.
        assertSame(refreshed, server.lastForm(STATUS));
        // This step reaches u+121.5 s and requires the refreshed schedule's poll. The request must
        // still be waiting afterwards.
        poll();
        assertTrue(requestDialog().isShowing());
    }

    /**
     * Writes the timeout and polling interval into the server's upi_payment data. Each test calls
     * it before placing the order these values should govern.
     */
    private void upi(long timeoutMillis, long pollingInterval) {
        JsonObject upi = server.data.getAsJsonObject("upi_payment");
        upi.addProperty("timeout_millis", timeoutMillis);
        upi.addProperty("polling_interval", pollingInterval);
    }

    private FreshActivity placeUpiOrder() {
        // Cart with tomatoes and onions, the Work address and cash, then switched to UPI below.
        FreshActivity activity = readyToOrder(CheckoutFixture.freshCart(context));
        activity.findViewById(R.id.rlIciciUpi).performClick();
        ((EditText) activity.findViewById(R.id.edtIciciVpa)).setText("rider@okbank");
        // Lets the row tap and the typed VPA be applied before the button reads them. Both go to
        // place_order as payment_mode and vpa.
        idle(5);
        placeWithButton(activity, server);
        return activity;
    }

    /** The payment request dialog: the one with the timer. */
    private static Dialog requestDialog() {
        // Scans every dialog shown so far and returns the first still showing that has a timer
        // view. An earlier dismissed request dialog is skipped by the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.textViewTimer) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no payment request dialog");
    }

    /** One polling interval on the app's clock, until the stand-in's answer is handled. */
    private void poll() {
        java.util.Map<String, String> before = server.lastForm(STATUS);
        // One second on the looper's clock reaches the next poll when the interval is 1 s, or the
        // 1 s refresh poll. It then waits until lastForm returns a different map and lets the
        // answer be handled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idleUntil(() -> server.lastForm(STATUS) != before);
        idle(10);
    }
}
