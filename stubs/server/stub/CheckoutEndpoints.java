// Stand-in for the back end's checkout endpoint (userCheckoutData).
package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * Stand-in for the back end's checkout (userCheckoutData of the fresh and menus services): it
 * prices the posted cart from its own catalogue (stubs/catalogue.json, kept in the server's data
 * as "catalogue") and answers with the taxes, charges, slots, vehicles, offers, star plan,
 * cashback and payment info the checkout shows. Each quote's sub total is kept in the server's
 * data under "quotes" by access token, for the order call to check prices against.
 */
public class CheckoutEndpoints {

    static final int ACTION_COMPLETE = 143, ACTION_FAILED = 144;

    static void register(StubServer s) {
        try {
            s.data.add("catalogue", JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/catalogue.json")),
                    StandardCharsets.UTF_8)).getAsJsonObject());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        s.data.add("quotes", new JsonObject());
        s.route("/fresh/user_checkout_data", form -> userCheckoutData(s.data, form, false));
        s.route("/menus/user_checkout_data", form -> userCheckoutData(s.data, form, true));
    }

    /**
     * A cart priced from the catalogue: the store it is bought from, its lines as the store has
     * them and their sub total.
     */
    public static class PricedCart {
        public JsonObject store;
        public JsonArray cartItems = new JsonArray();
        public double subTotal;
    }

    /**
     * Prices the form's "cart". A restaurant cart ([{item_id, quantity, customisations}]) is priced
     * from the restaurant named by restaurant_id, each line at its item's price times its quantity
     * as the app prices it; a fresh cart ([{sub_item_id, quantity}]) from the fresh store, at most
     * the stock of each sub item and without the ones the store doesn't have. Returns null when the
     * restaurant isn't known.
     */
    public static PricedCart priceCart(JsonObject catalogue, Map<String, String> form, boolean menus) {
        PricedCart priced = new PricedCart();
        JsonArray cart = form.containsKey("cart") ? JsonParser.parseString(form.get("cart")).getAsJsonArray() : new JsonArray();
        if (menus) {
            priced.store = find(catalogue.getAsJsonArray("restaurants"), "restaurant_id", form.get("restaurant_id"));
            if (priced.store == null) {
                return null;
            }
            for (JsonElement element : cart) {
                JsonObject line = element.getAsJsonObject();
                JsonObject item = find(priced.store.getAsJsonArray("items"), "restaurant_item_id", line.get("item_id").getAsString());
                if (item == null) {
                    continue;
                }
                priced.subTotal += item.get("price").getAsDouble() * line.get("quantity").getAsInt();
            }
        } else {
            priced.store = catalogue.getAsJsonObject("fresh");
            for (JsonElement element : cart) {
                JsonObject line = element.getAsJsonObject();
                JsonObject subItem = find(priced.store.getAsJsonArray("sub_items"), "sub_item_id", line.get("sub_item_id").getAsString());
                if (subItem == null) {
                    continue;
                }
                int stock = subItem.get("stock").getAsInt();
                int quantity = Math.min(line.get("quantity").getAsInt(), stock);
                JsonObject cartItem = new JsonObject();
                cartItem.addProperty("id", subItem.get("sub_item_id").getAsInt());
                cartItem.addProperty("stock", stock);
                cartItem.addProperty("quantity", quantity);
                cartItem.addProperty("price", subItem.get("price").getAsDouble());
                cartItem.addProperty("name", subItem.get("sub_item_name").getAsString());
                cartItem.addProperty("unit", subItem.get("unit").getAsString());
                priced.cartItems.add(cartItem);
                priced.subTotal += subItem.get("price").getAsDouble() * quantity;
            }
        }
        return priced;
    }

    static JsonObject userCheckoutData(JsonObject data, Map<String, String> form, boolean menus) {
        JsonObject catalogue = data.getAsJsonObject("catalogue");
        JsonObject answer = new JsonObject();
        PricedCart priced = priceCart(catalogue, form, menus);
        if (priced == null) {
            answer.addProperty("flag", ACTION_FAILED);
            answer.addProperty("message", "This restaurant is not delivering right now");
            answer.addProperty("redirect", 1);
            return answer;
        }
        JsonObject store = priced.store;
        double subTotal = priced.subTotal;

        // offers: the listed coupons and promotions with their discount on this cart; a typed code
        // adds its coupon, selected, or fails when no coupon has it
        JsonArray coupons = new JsonArray();
        String code = form.get("refferal_code");
        boolean codeFound = false;
        for (JsonElement element : catalogue.getAsJsonArray("coupons")) {
            JsonObject coupon = element.getAsJsonObject();
            boolean typed = code != null && coupon.has("coupon_code") && coupon.get("coupon_code").getAsString().equalsIgnoreCase(code);
            if (coupon.has("coupon_code") && !typed) {
                continue;
            }
            JsonObject offer = offer(coupon, subTotal);
            if (typed) {
                codeFound = true;
                offer.addProperty("is_selected", 1);
                offer.addProperty("is_referral_coupon", 1);
            }
            coupons.add(offer);
        }
        if (code != null && !codeFound) {
            answer.addProperty("flag", ACTION_FAILED);
            answer.addProperty("message", "The code " + code + " is not valid");
            return answer;
        }
        JsonArray promotions = new JsonArray();
        for (JsonElement element : catalogue.getAsJsonArray("promotions")) {
            promotions.add(offer(element.getAsJsonObject(), subTotal));
        }

        answer.addProperty("flag", ACTION_COMPLETE);
        answer.addProperty("currency_code", catalogue.get("currency_code").getAsString());
        answer.addProperty("currency", catalogue.get("currency").getAsString());
        answer.add("coupons", coupons);
        answer.add("promotions", promotions);
        answer.addProperty("promo_auto_apply", 1);
        // the offers depend on the sub total: an edited cart is to be quoted again, and a cart whose
        // sub total differs from this rider's last quote has its coupon chosen again
        JsonElement quote = data.getAsJsonObject("quotes").get(String.valueOf(form.get("access_token")));
        boolean cartChanged = quote != null && Math.abs(quote.getAsDouble() - subTotal) > 0.001;
        answer.addProperty("reset_coupon", codeFound || cartChanged ? 1 : 0);
        answer.addProperty("refresh_cart", 1);
        answer.add("taxes", store.get("taxes"));

        double deliveryCharges = store.get("delivery_charges").getAsDouble();
        JsonObject charges = new JsonObject();
        charges.addProperty("total_amount", deliveryCharges);
        answer.add(menus ? "menus_charges" : "charges", menus ? amount(deliveryCharges) : charges);
        JsonObject deliveryInfo = new JsonObject();
        deliveryInfo.addProperty("delivery_charges", deliveryCharges);
        deliveryInfo.addProperty("free_delivery_above", store.get("free_delivery_above").getAsDouble());

        JsonObject deliveryData = new JsonObject();
        if (menus) {
            deliveryData.addProperty("summary", store.get("delivery_summary").getAsString());
            deliveryData.add("slots", new JsonArray());
            // the vehicle the order goes with: the one asked for (vehicle_type), else the store's
            JsonArray vehicles = store.getAsJsonArray("vehicles_list").deepCopy();
            if (form.containsKey("vehicle_type")) {
                for (JsonElement vehicle : vehicles) {
                    vehicle.getAsJsonObject().addProperty("is_default",
                            form.get("vehicle_type").equals(vehicle.getAsJsonObject().get("vehicle_type").getAsString()) ? 1 : 0);
                }
            }
            answer.add("vehicles_list", vehicles);
            JsonObject storeAddress = new JsonObject();
            storeAddress.addProperty("address", store.get("address").getAsString());
            answer.add("store_address", storeAddress);
            answer.addProperty("show_star_subscriptions", 1);
        } else {
            JsonArray slots = store.getAsJsonArray("delivery_slots");
            deliveryData.addProperty("summary", slots.size() + " delivery days");
            deliveryData.add("slots", slots);
            JsonObject checkoutData = new JsonObject();
            checkoutData.add("delivery_slots", slots);
            answer.add("checkout_data", checkoutData);
            answer.add("cart_items", priced.cartItems);
            answer.addProperty("city_id", catalogue.get("city_id").getAsInt());
            if (form.containsKey("user_selected_slot")) {
                deliveryInfo.addProperty("slot_id", Integer.parseInt(form.get("user_selected_slot")));
            }
            if ("2".equals(form.get("store_id"))) {
                JsonObject pickupInfo = new JsonObject();
                pickupInfo.addProperty("is_edge_day", 0);
                answer.add("pickup_info", pickupInfo);
            }
        }
        answer.add("delivery_data", deliveryData);
        answer.add("delivery_info", deliveryInfo);
        answer.addProperty("show_min_order", subTotal < store.get("minimum_order_amount").getAsDouble() ? 1 : 0);

        // the star plan: offered until the user adds it with subscription_info, then priced; its
        // subscription_info price is what delivery costs with the plan
        JsonObject plan = catalogue.getAsJsonObject("subscription");
        JsonObject subscriptionInfo = new JsonObject();
        String added = form.get("subscription_info");
        if (added != null && JsonParser.parseString(added).getAsJsonObject().get("subscription_id").getAsInt() == plan.get("id").getAsInt()) {
            JsonObject subscription = new JsonObject();
            subscription.addProperty("id", plan.get("id").getAsInt());
            subscription.addProperty("amount", plan.get("amount").getAsDouble());
            answer.add("subscription", subscription);
            subscriptionInfo.add("subscription", subscription);
            subscriptionInfo.addProperty("description", plan.get("description").getAsString());
            subscriptionInfo.addProperty("price", plan.get("delivery_charges").getAsDouble());
            subscriptionInfo.addProperty("show_subscription", 0);
        } else {
            subscriptionInfo.addProperty("show_subscription", 1);
            subscriptionInfo.addProperty("title", plan.get("title").getAsString());
            subscriptionInfo.addProperty("sub_title", plan.get("sub_title").getAsString());
        }
        answer.add("subscription_info", subscriptionInfo);

        answer.add("cashback_info", catalogue.get("cashback"));
        JsonObject paymentInfo = new JsonObject();
        paymentInfo.addProperty("applicable_payment_mode", store.get("applicable_payment_mode").getAsInt());
        answer.add("menus_payment_info", paymentInfo);
        answer.add("delivery_payment_info", paymentInfo);

        data.getAsJsonObject("quotes").addProperty(String.valueOf(form.get("access_token")), subTotal);
        return answer;
    }

    /**
     * A coupon or promotion as the app reads it, with its discount on this sub total: a flat
     * amount or a percentage up to a maximum; below its minimum order it is not valid.
     */
    static JsonObject offer(JsonObject offer, double subTotal) {
        JsonObject answer = new JsonObject();
        answer.addProperty("id", offer.get("id").getAsInt());
        answer.addProperty("title", offer.get("title").getAsString());
        answer.addProperty("auto_apply", offer.has("auto_apply") ? offer.get("auto_apply").getAsInt() : 0);
        double minOrder = offer.get("min_order").getAsDouble();
        if (subTotal < minOrder) {
            answer.addProperty("is_valid", 0);
            answer.addProperty("invalid_message", "Add items worth " + (int) Math.ceil(minOrder - subTotal) + " more to use this offer");
            answer.addProperty("discount", 0);
        } else {
            answer.addProperty("is_valid", 1);
            answer.addProperty("discount", offer.has("flat") ? offer.get("flat").getAsDouble()
                    : Math.min(subTotal * offer.get("percentage").getAsDouble() / 100d, offer.get("max_discount").getAsDouble()));
        }
        if (offer.has("coupon_code")) {
            answer.addProperty("coupon_code", offer.get("coupon_code").getAsString());
        }
        return answer;
    }

    static JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get(key).getAsString().equals(value)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject amount(double value) {
        JsonObject amount = new JsonObject();
        amount.addProperty("amount", value);
        return amount;
    }
}
