/*
 * Tests two restaurant-cart flows of FreshActivity against the fixture's server. In the first,
 * "order via chat" builds the cart into a chat message and opens ChatActivity with it. In the
 * second, an order paid by another mode is reported through the payment callback endpoint. The
 * server answers that the order is unpaid, and the app shows a failure alert whose positive button
 * places the order again. The test pays that retried order itself with OrderEndpoints.markPaid and
 * then feeds a success message to the checkout fragment.
 */
package com.mimevo.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;

import com.jugnoo.pay.models.MessageRequest;
import com.mimevo.fatafatchatpay.ChatActivity;
import com.mimevo.home.CheckoutFixture;
import com.mimevo.home.FreshActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import product.clicklabs.jugnoo.config.Config;
import product.clicklabs.jugnoo.utils.Prefs;
import production.green.rider.R;
import production.green.rider.ServerFixture;
import stub.OrderEndpoints;

import static com.mimevo.fragments.PlaceOrderTest.lastAlert;
import static com.mimevo.fragments.PlaceOrderTest.message;
import static com.mimevo.fragments.PlaceOrderTest.placeWithButton;
import static com.mimevo.fragments.PlaceOrderTest.readyToOrder;
import static com.mimevo.home.CheckoutFixture.checkout;
import static com.mimevo.home.CheckoutFixture.idle;
import static com.mimevo.home.CheckoutFixture.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A restaurant order sent through the chat, and the payment callback that tells
 * the server how an order's payment went; the stand-in holds an order unpaid unless the test paid
 * it.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentCallbackTest extends ServerFixture {

    /**
     * The callback endpoint whose last form shows which order and payment id the app reported.
     */
    private static final String CALLBACK = "/menus/send_payment_callback";
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void orderViaChatTakesTheCartToTheRestaurantsChat() {
        FreshActivity activity = CheckoutFixture.start(CheckoutFixture.menusCart(context));
        activity.findViewById(R.id.tv_order_via_fatafaat).performClick();

        // The chat data is read straight from the activity after the tap. No server call is waited
        // for.
        FreshActivity.OrderViaChatData chat = activity.getOrderViaChatData();
        assertEquals("Green Kitchen", chat.getName());
        assertEquals("+911234567890", chat.getPhoneNo());
        assertEquals(11, chat.getRestaurantId().intValue());
        // Each line of the message is "quantity X name", then the category in parentheses and a
        // blank line, in cart order. The Paneer Roll, with quantity 0, is left out.
        assertTrue(chat.getText().startsWith("1 X Veg Thali\n(Mains)\n\n2 X Lassi\n(Drinks)\n\n"));
        assertEquals(Config.getChatClientId(), Prefs.with(activity).getString("last_opened_client_id", ""));

        // Builds the chat screen from the intent the tap started, so the title shows name, phone
        // and message together.
        ChatActivity chatScreen = Robolectric.buildActivity(ChatActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("Green Kitchen\n+911234567890\n\n" + chat.getText(),
                ((TextView) chatScreen.findViewById(R.id.textViewTitle)).getText().toString());
    }

    @Test
    public void unpaidOrderFailsAndIsRetriedUntilPaid() {
        FreshActivity activity = readyToOrder(CheckoutFixture.menusCart(context));
        // Picks the other-modes payment so placing goes through the gateway and then the callback,
        // not straight to a completed order.
        activity.findViewById(R.id.rlOtherModesToPay).performClick();
        idle(5);
        placeWithButton(activity, server);

        // the gateway stand-in answers unpaid; the server holds the order unpaid
        idleUntil(() -> server.lastForm(CALLBACK) != null);
        idle(10);
        Map<String, String> sent = server.lastForm(CALLBACK);
        assertEquals("1001", sent.get("order_id"));
        // The gateway order id sent with order 1001. The later success message uses 501002 for
        // order 1002.
        assertEquals("501001", sent.get("pay_order_id"));
        assertTrue(sent.get("message").contains("UNPAID"));
        AlertDialog failure = lastAlert();
        assertEquals("We did not receive the payment for this order", message(failure));

        failure.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Retrying places a new order, 1002, and waits for its callback. Order 1001 stays unpaid.
        idleUntil(() -> "1002".equals(server.lastForm(CALLBACK).get("order_id")));
        idle(10);

        // The order must be paid on the server before the success message. Otherwise the callback
        // would again report it unpaid.
        OrderEndpoints.markPaid(server, 1002);
        checkout(activity).submitOrderMessage(new MessageRequest("txn-7", "501002", "SUCCESS", "00"));
        idle(15);
        assertTrue(message(lastAlert()).startsWith("Order ID: 1002"));
        // After the completed order, the cart is emptied: the first item's quantity drops from 1
        // to 0.
        assertEquals(0, activity.getMenuProductsResponse().getCategories().get(0).getItems().get(0).getTotalQuantity());
    }
}
