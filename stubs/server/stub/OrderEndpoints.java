// Stand-in for the back end's order and payment calls.
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Map;

/**
 * Stand-in for the back end's order calls (part of the back-end stand-in, see StubServer): placing
 * an order on the fresh and menus services, the status of an ICICI UPI payment request, the
 * payment callback, cancelling an order and the rider's wallet balances. placeOrder checks the
 * posted cart (priced again with CheckoutEndpoints.priceCart against the quote of the last
 * checkout call), the delivery slot, the address and the payment mode against its data, keeps the
 * order under "orders" in the server's data and answers from that state (a rider's first order
 * also brings the referral invitation).
 * Payment is billing and is not rebuilt: no money moves, wallets are not charged, and an order
 * paid online stays unpaid (an ICICI UPI request pending until its time is up) unless the test
 * itself calls markPaid.
 */
public class OrderEndpoints {

    /**
     * Answer flags the app reads: every answer here carries one of them under "flag". Answers
     * built by flag() pair it with a "message", while the INVALID_ACCESS_TOKEN answer pairs it
     * with an "error".
     */
    static final int ACTION_COMPLETE = 143, ACTION_FAILED = 144, INVALID_ACCESS_TOKEN = 101,
            INSUFFICIENT_BALANCE = 160, MEALS_PRICE_MISMATCH = 161, USER_IN_DEBT = 162, INVALID_DELIVERY_SLOT = 163;
    // payment modes (PaymentOption) and what a store takes (ApplicablePaymentMode)
    static final int CASH = 1, PAYTM = 9, MOBIKWIK = 11, FREECHARGE = 12, JUGNOO_PAY = 13, RAZOR_PAY = 14,
            ICICI_UPI = 17, STRIPE_CARDS = 18, PAY_STACK_CARD = 20;
    /**
     * Values of a store's applicable_payment_mode as placeOrder compares them: 0 admits cash
     * alone, and 1 admits every mode but cash. Any other value passes both checks.
     */
    static final int STORE_CASH_ONLY = 0, STORE_ONLINE_ONLY = 1;
    // ICICI payment statuses (IciciPaymentOrderStatus)
    static final int PENDING = 0, SUCCESSFUL = 1, EXPIRED = 5, CANCELLED = 6;

    /**
     * Seeds the shared data: the UPI request settings copied into each UPI order, the first-order
     * referral content, an empty order map and the order id counter. It then binds place_order,
     * the UPI status and the payment callback under both /fresh and /menus, and cancel and wallet
     * balance once. placeOrder also reads the "catalogue" and "quotes" that
     * CheckoutEndpoints.register adds.
     */
    static void register(StubServer s) {
        JsonObject upi = new JsonObject();
        // A UPI request stays pending for 240000 ms (four minutes) before paymentRequestStatus
        // reports it expired. polling_interval goes out with it as 30000 ms.
        upi.addProperty("timeout_millis", 240000);
        upi.addProperty("polling_interval", 30000);
        JsonArray reasons = new JsonArray();
        reasons.add("Changed my mind");
        reasons.add("Payment app not working");
        reasons.add("Want to pay another way");
        upi.add("cancellation_reasons", reasons);
        s.data.add("upi_payment", upi);
        JsonObject referral = new JsonObject();
        referral.addProperty("text", "Invite your friends: they get 50 off their first order, and so do you");
        referral.addProperty("button_text", "Invite friends");
        referral.addProperty("share_text", "Use my code GREEN50 for 50 off your first order");
        s.data.add("referral", referral);
        s.data.add("orders", new JsonObject());
        s.data.addProperty("next_order_id", 1001);
        // The enhanced-for variable is a fresh variable on each pass, so each lambda captures its
        // own menus value: false for /fresh and true for /menus.
        for (boolean menus : new boolean[]{false, true}) {
            String service = menus ? "/menus" : "/fresh";
            s.route(service + "/place_order", form -> placeOrder(s.data, form, menus));
            s.route(service + "/get_icici_payment_request_status", form -> paymentRequestStatus(s.data, form));
            s.route(service + "/send_payment_callback", form -> paymentCallback(s.data, form));
        }
        s.route("/cancel_order", form -> cancelOrder(s.data, form));
        s.route("/fetch_wallet_balance", form -> walletBalance(s.data, form));
    }

    /** The test's own call: the rider paid the order (no endpoint of the app can do this). */
    public static void markPaid(StubServer s, int orderId) {
        // Holds the server's monitor while editing the shared data. An order id that is not in
        // "orders" gives null from getAsJsonObject and so a NullPointerException.
        synchronized (s) {
            s.data.getAsJsonObject("orders").getAsJsonObject(String.valueOf(orderId)).addProperty("paid", true);
        }
    }

    /**
     * Runs its checks in a fixed order and returns the first failure: token, known restaurant,
     * non-empty cart, quoted price, debt, slot (fresh only), address, store payment rule, wallet
     * balance, UPI id, known mode. Only after all of them pass does it take an order id and store
     * the order, so a refused attempt uses up no id.
     */
    static JsonObject placeOrder(JsonObject data, Map<String, String> form, boolean menus) {
        // rider() gives an empty object when the data has no "rides", so the debt and wallet
        // checks then see no debt and no enabled wallet.
        JsonObject rider = rider(data);
        if (!tokenValid(data, form)) {
            return sessionExpired();
        }
        CheckoutEndpoints.PricedCart priced = CheckoutEndpoints.priceCart(data.getAsJsonObject("catalogue"), form, menus);
        if (priced == null) {
            JsonObject answer = failed("This restaurant is not delivering right now");
            answer.addProperty("redirect", 1);
            return answer;
        }
        // A sub total of 0 covers an empty cart and a cart whose lines all name items the
        // catalogue lacks, since priceCart skips those. The empty-cart key differs by service:
        // is_empty for menus, empty_cart for fresh.
        if (priced.subTotal <= 0) {
            JsonObject answer = failed("Your cart is empty");
            answer.addProperty(menus ? "is_empty" : "empty_cart", 1);
            return answer;
        }
        // The quote is what the last checkout call stored for this token, so placing without a
        // checkout, or after the cart changed, gives MEALS_PRICE_MISMATCH. The 0.001 tolerance
        // absorbs floating-point noise, such as 0.1 + 0.2 against 0.3.
        JsonElement quote = data.getAsJsonObject("quotes").get(form.get("access_token"));
        if (quote == null || Math.abs(quote.getAsDouble() - priced.subTotal) > 0.001) {
            return flag(MEALS_PRICE_MISMATCH, "The prices in your cart have changed");
        }
        // A missing user_debt counts as 0. Any positive debt blocks the order and is echoed back
        // in the answer.
        double debt = rider.has("user_debt") ? rider.get("user_debt").getAsDouble() : 0;
        if (debt > 0) {
            JsonObject answer = flag(USER_IN_DEBT, "Please clear the outstanding amount of your earlier orders first");
            answer.addProperty("user_debt", debt);
            return answer;
        }
        // A fresh order needs delivery_slot_id to name an existing, active slot. An unknown or
        // missing id is refused too, because activeSlot then returns false.
        if (!menus && !activeSlot(priced.store, form.get("delivery_slot_id"))) {
            return flag(INVALID_DELIVERY_SLOT, "This delivery slot is no longer available, please choose another");
        }
        String address = form.get("delivery_address");
        // The text "null" is treated like a missing or blank address.
        if (address == null || address.trim().isEmpty() || "null".equals(address)) {
            return failed("Please select a delivery address");
        }

        // payment_mode must be present and numeric, otherwise parseInt throws
        // NumberFormatException.
        int paymentMode = Integer.parseInt(form.get("payment_mode"));
        int storeTakes = priced.store.get("applicable_payment_mode").getAsInt();
        if (storeTakes == STORE_ONLINE_ONLY && paymentMode == CASH) {
            return failed("This store accepts online payment only");
        }
        if (storeTakes == STORE_CASH_ONLY && paymentMode != CASH) {
            return failed("This store accepts cash only");
        }
        double amount = amount(data.getAsJsonObject("catalogue"), priced, form);
        // Only the three wallet modes map to a rider wallet key. For them the rider needs
        // <wallet>_enabled equal to 1 and a <wallet>_balance of at least the amount, so a total of
        // 250 against a balance of 200 gives INSUFFICIENT_BALANCE.
        String wallet = paymentMode == PAYTM ? "paytm" : paymentMode == MOBIKWIK ? "mobikwik"
                : paymentMode == FREECHARGE ? "freecharge" : null;
        if (wallet != null && (!rider.has(wallet + "_enabled") || rider.get(wallet + "_enabled").getAsInt() != 1
                || rider.get(wallet + "_balance").getAsDouble() < amount)) {
            return flag(INSUFFICIENT_BALANCE, "Your wallet balance is not enough for this order. Add money or choose another payment mode");
        }
        // The whole UPI id must be a single '@' with non-empty, space-free text on each side.
        // "rider@bank" passes, while "rider@" and "a@b@c" fail.
        if (paymentMode == ICICI_UPI && (form.get("vpa") == null || !form.get("vpa").matches("[^@\\s]+@[^@\\s]+"))) {
            return failed("Please enter a valid UPI id");
        }
        // A mode that is neither a wallet nor one of the six listed codes is refused, for example
        // a payment_mode of 2.
        if (wallet == null && paymentMode != CASH && paymentMode != ICICI_UPI && paymentMode != RAZOR_PAY
                && paymentMode != JUGNOO_PAY && paymentMode != STRIPE_CARDS && paymentMode != PAY_STACK_CARD) {
            return failed("This payment mode is not available");
        }

        // Ids start from the counter seeded at 1001 and rise by one per placed order. pay_order_id
        // adds 500000, so order 1001 is paid as 501001, and paymentCallback expects that number.
        int orderId = data.get("next_order_id").getAsInt();
        data.addProperty("next_order_id", orderId + 1);
        long now = System.currentTimeMillis();
        JsonObject order = new JsonObject();
        order.addProperty("order_id", orderId);
        order.addProperty("pay_order_id", 500000 + orderId);
        order.addProperty("access_token", form.get("access_token"));
        order.addProperty("menus", menus);
        order.addProperty("amount", amount);
        order.addProperty("payment_mode", paymentMode);
        // Every order starts unpaid and uncancelled. Within these endpoints only markPaid sets
        // paid, and only cancelOrder sets cancelled.
        order.addProperty("paid", false);
        order.addProperty("cancelled", false);
        order.addProperty("placed_at", now);
        order.addProperty("cart", form.get("cart"));
        order.addProperty("delivery_address", address);
        if (!menus) {
            order.addProperty("delivery_slot_id", Integer.parseInt(form.get("delivery_slot_id")));
        }
        JsonObject orders = data.getAsJsonObject("orders");
        // An order counts as the rider's first when no stored order carries the same access token.
        // This is decided before the new order is added, or the order would always find itself.
        boolean firstOrder = true;
        for (Map.Entry<String, JsonElement> earlier : orders.entrySet()) {
            firstOrder &= !earlier.getValue().getAsJsonObject().get("access_token").getAsString().equals(form.get("access_token"));
        }
        orders.add(String.valueOf(orderId), order);

        JsonObject answer = flag(ACTION_COMPLETE, "Your order has been placed");
        answer.addProperty("order_id", orderId);
        answer.addProperty("amount", amount);
        answer.addProperty("payment_mode", String.valueOf(paymentMode));
        // Math.round makes the message show a whole amount, so 249.6 shows as 250.
        answer.addProperty("success_message", "Your order of " + data.getAsJsonObject("catalogue").get("currency").getAsString()
                + Math.round(amount) + " is placed");
        JsonObject payment = new JsonObject();
        payment.addProperty("order_id", order.get("pay_order_id").getAsInt());
        answer.add("payment", payment);
        if (paymentMode == ICICI_UPI) {
            // The deep copy keeps start_time off the shared settings, so each UPI order carries
            // its own. The timeout is also stored on the order because paymentRequestStatus reads
            // it from there.
            JsonObject upi = data.getAsJsonObject("upi_payment").deepCopy();
            upi.addProperty("start_time", now);
            order.addProperty("timeout_millis", upi.get("timeout_millis").getAsLong());
            answer.add("upi_payment_info", upi);
        } else if (paymentMode == RAZOR_PAY) {
            JsonObject razorpay = new JsonObject();
            razorpay.addProperty("order_id", order.get("pay_order_id").getAsString());
            // The amount goes out times 100 and rounded, that is in minor currency units: 249.5
            // becomes 24950.
            razorpay.addProperty("amount", Math.round(amount * 100));
            razorpay.addProperty("currency", data.getAsJsonObject("catalogue").get("currency_code").getAsString());
            answer.add("razorpay_payment_object", razorpay);
        } else if (paymentMode == STRIPE_CARDS || paymentMode == PAY_STACK_CARD) {
            // The two card modes get the pay order id as text and the amount unscaled. Cash,
            // wallets and JUGNOO_PAY get only the generic payment block.
            JsonObject paymentObject = new JsonObject();
            paymentObject.addProperty("order_id", order.get("pay_order_id").getAsString());
            paymentObject.addProperty("amount", amount);
            answer.add("payment_object", paymentObject);
        }
        if (firstOrder) {
            // the rider's first order asks for referrals
            answer.add("referral_popup_content", data.get("referral"));
        }
        return answer;
    }

    /** The ICICI UPI request of an order: paid, cancelled, expired once its time is up, else pending. */
    static JsonObject paymentRequestStatus(JsonObject data, Map<String, String> form) {
        if (!tokenValid(data, form)) {
            return sessionExpired();
        }
        JsonObject order = order(data, form);
        // order() also gives null for an order held under another token, so another rider's order
        // reads as absent.
        if (order == null || order.get("payment_mode").getAsInt() != ICICI_UPI) {
            return failed("There is no payment request for this order");
        }
        int status;
        String toast;
        // The checks run in priority order: paid, then cancelled, then expired. An order marked
        // paid after its time is up therefore still reports SUCCESSFUL.
        if (order.get("paid").getAsBoolean()) {
            status = SUCCESSFUL;
            toast = "Payment received, your order is confirmed";
        } else if (order.get("cancelled").getAsBoolean()) {
            status = CANCELLED;
            toast = "Your order has been cancelled";
        } else if (System.currentTimeMillis() >= order.get("placed_at").getAsLong() + order.get("timeout_millis").getAsLong()) {
            status = EXPIRED;
            toast = "The payment request expired and the order was not placed";
        } else {
            status = PENDING;
            toast = "Waiting for the payment";
        }
        JsonObject answer = flag(ACTION_COMPLETE, toast);
        answer.addProperty("status", status);
        answer.addProperty("toast_message", toast);
        return answer;
    }

    /**
     * The app reports what the payment app or gateway told it; the order counts as paid only when
     * the stand-in holds it paid.
     */
    static JsonObject paymentCallback(JsonObject data, Map<String, String> form) {
        if (!tokenValid(data, form)) {
            return sessionExpired();
        }
        JsonObject order = order(data, form);
        // pay_order_id must equal, compared as text, the value placeOrder returned (the order id
        // plus 500000).
        if (order == null || !String.valueOf(order.get("pay_order_id").getAsInt()).equals(form.get("pay_order_id"))) {
            return failed("This payment does not belong to the order");
        }
        try {
            // The message only has to parse as a JSON object; its content is not read. The answer
            // then depends only on the stored paid flag.
            JsonParser.parseString(form.get("message")).getAsJsonObject();
        } catch (RuntimeException e) {
            return flag(ACTION_FAILED, "The payment details could not be read");
        }
        if (order.get("paid").getAsBoolean()) {
            return flag(ACTION_COMPLETE, "Payment received, your order is confirmed");
        }
        return flag(ACTION_FAILED, "We did not receive the payment for this order");
    }

    static JsonObject cancelOrder(JsonObject data, Map<String, String> form) {
        if (!tokenValid(data, form)) {
            return sessionExpired();
        }
        JsonObject order = order(data, form);
        if (order == null) {
            return failed("This order was not found");
        }
        // Any unpaid order, including one already cancelled, is marked cancelled, and its reason
        // replaces any earlier one; an absent reason is stored as JSON null.
        if (order.get("paid").getAsBoolean()) {
            return failed("A paid order can't be cancelled here");
        }
        order.addProperty("cancelled", true);
        order.addProperty("cancellation_reason", form.get("cancellation_reason"));
        return flag(ACTION_COMPLETE, "Your order has been cancelled");
    }

    /** The rider's wallets as the app keeps them in its user data. */
    static JsonObject walletBalance(JsonObject data, Map<String, String> form) {
        if (!tokenValid(data, form)) {
            return sessionExpired();
        }
        JsonObject answer = flag(ACTION_COMPLETE, "");
        JsonObject rider = rider(data);
        for (String key : new String[]{"wallet_balance", "paytm_balance", "paytm_enabled", "mobikwik_balance",
                "mobikwik_enabled", "freecharge_balance", "freecharge_enabled"}) {
            // Only the keys the rider actually has are copied, so a rider without wallet data gets
            // just the flag and an empty message.
            if (rider.has(key)) {
                answer.add(key, rider.get(key));
            }
        }
        return answer;
    }

    /** Sub total and delivery charges less the chosen offer's discount: the TOTAL the checkout shows. */
    static double amount(JsonObject catalogue, CheckoutEndpoints.PricedCart priced, Map<String, String> form) {
        double amount = priced.subTotal;
        // Delivery is charged only below free_delivery_above. With a sub total of 180, free
        // delivery above 200 and charges of 30, the amount is 210 before offers.
        if (priced.subTotal < priced.store.get("free_delivery_above").getAsDouble()) {
            amount += priced.store.get("delivery_charges").getAsDouble();
        }
        // A coupon is chosen by account_id from "coupons", otherwise a promotion by order_offer_id
        // from "promotions"; account_id wins when both are sent. The discount is recomputed by
        // offer() on the sub total, so 10% capped at 25 on 180 takes 18 (210 becomes 192), and an
        // offer below its minimum order takes 0.
        String offerId = form.containsKey("account_id") ? form.get("account_id") : form.get("order_offer_id");
        JsonArray offers = catalogue.getAsJsonArray(form.containsKey("account_id") ? "coupons" : "promotions");
        JsonObject offer = offerId == null ? null : CheckoutEndpoints.find(offers, "id", offerId);
        if (offer != null) {
            amount -= CheckoutEndpoints.offer(offer, priced.subTotal).get("discount").getAsDouble();
        }
        // The total never drops below 0, so a flat 50 off a total of 40 gives 0.
        return Math.max(0, amount);
    }

    /**
     * Finds the first slot across all days whose slot_id matches as text and reports whether it is
     * active. A slot that is not found counts as inactive.
     */
    static boolean activeSlot(JsonObject store, String slotId) {
        for (JsonElement day : store.getAsJsonArray("delivery_slots")) {
            for (JsonElement slot : day.getAsJsonObject().getAsJsonArray("slots")) {
                JsonObject s = slot.getAsJsonObject();
                if (s.get("slot_id").getAsString().equals(slotId)) {
                    return s.get("is_active_slot").getAsInt() == 1;
                }
            }
        }
        return false;
    }

    static JsonObject order(JsonObject data, Map<String, String> form) {
        // The order is looked up by order_id among all orders and returned only when its token
        // matches the caller's; a missing order_id gives null.
        JsonObject order = form.get("order_id") == null ? null : data.getAsJsonObject("orders").getAsJsonObject(form.get("order_id"));
        return order != null && order.get("access_token").getAsString().equals(form.get("access_token")) ? order : null;
    }

    static JsonObject rider(JsonObject data) {
        // The rider object is read from the "rides" data when it exists, otherwise an empty object
        // stands in.
        return data.has("rides") ? data.getAsJsonObject("rides").getAsJsonObject("rider") : new JsonObject();
    }

    static boolean tokenValid(JsonObject data, Map<String, String> form) {
        // Compares against the single access token in the server's data. A missing form token
        // gives false rather than an exception.
        return data.get("access_token").getAsString().equals(form.get("access_token"));
    }

    static JsonObject sessionExpired() {
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", INVALID_ACCESS_TOKEN);
        // This answer carries "error" where the answers built by flag() carry "message".
        answer.addProperty("error", "Your session has expired, please log in again");
        return answer;
    }

    static JsonObject failed(String message) {
        return flag(ACTION_FAILED, message);
    }

    static JsonObject flag(int flag, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("flag", flag);
        answer.addProperty("message", message);
        return answer;
    }
}
