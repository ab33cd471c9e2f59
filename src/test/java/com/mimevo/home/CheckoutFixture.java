/*
 * Builds the cart intents that start FreshActivity, with items, vendor and charges as JSON strings
 * in extras, for a fresh store cart and a restaurant cart. start() launches the checkout with one
 * and waits until it has loaded the server's checkout data and attached its checkout fragment.
 * idle() and idleUntil() drive the main looper's clock and real time together. Tests use them
 * between every action so that delayed handler work and background work such as HTTP calls both
 * get to run.
 */
package com.mimevo.home;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mimevo.fragments.FreshCheckoutMergedFragment;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Sample carts as the store and restaurant screens hand them to FreshActivity (items of the server
 * stand-in's catalogue), and starting the checkout with one.
 */
public class CheckoutFixture {

    /** A fresh store cart: 2 tomatoes at 40 and 1 onion at 35 (sub total 115); potatoes not taken. */
    public static Intent freshCart(Context context) {
        // Worked sub total: 2 × 40 + 1 × 35 = 115, above the minimum order of 100.
        return freshCart(context, 2, 1, 0);
    }

    /** A fresh store cart with these many tomatoes (40), onions (35) and potatoes (50). */
    public static Intent freshCart(Context context, int tomatoes, int onions, int potatoes) {
        JsonArray subItems = new JsonArray();
        subItems.add(subItem(101, "Tomato", "1 kg", 40, tomatoes));
        subItems.add(subItem(102, "Onion", "1 kg", 35, onions));
        // A quantity of 0 still lists the sub item, so tests can order potatoes by passing a
        // count.
        subItems.add(subItem(103, "Potato", "2 kg", 50, potatoes));
        JsonObject category = new JsonObject();
        category.addProperty("category_id", 1);
        category.addProperty("group_id", 1);
        category.add("sub_items", subItems);
        JsonArray categories = new JsonArray();
        categories.add(category);
        JsonObject products = new JsonObject();
        products.add("categories", categories);
        // This minimum of 100 and the vendor's minimum of 100 are both below the default sub
        // total.
        products.addProperty("minimum_order_amount", 100);

        return new Intent(context, FreshActivity.class)
                .putExtra(FreshActivity.EXTRA_APP_TYPE, 1)
                .putExtra(FreshActivity.EXTRA_PRODUCTS_RESPONSE, products.toString())
                .putExtra(FreshActivity.EXTRA_VENDOR, vendor(1, "Green Fresh", "Sector 17 Market", 100).toString())
                .putExtra(FreshActivity.EXTRA_DELIVERY_CHARGES, 30d)
                .putExtra(FreshActivity.EXTRA_FREE_DELIVERY_ABOVE, 500d);
    }

    /** A restaurant cart: 1 veg thali at 120 and 2 lassis at 40 (sub total 200). */
    public static Intent menusCart(Context context) {
        JsonArray items = new JsonArray();
        items.add(item(501, "Veg Thali", "Mains", 120, 1));
        items.add(item(503, "Lassi", "Drinks", 40, 2));
        // Listed with quantity 0, so the cart has no line for it until a test gives it an
        // item_selected_list.
        items.add(item(502, "Paneer Roll", "Rolls", 80, 0));
        JsonObject category = new JsonObject();
        category.add("items", items);
        JsonArray categories = new JsonArray();
        categories.add(category);
        JsonObject menus = new JsonObject();
        menus.add("categories", categories);
        // the restaurant's bill charges: a fixed delivery charge, shown even when nothing
        JsonObject delivery = new JsonObject();
        delivery.addProperty("id", 1);
        delivery.addProperty("name", "Delivery charges");
        delivery.addProperty("type", 0);
        delivery.addProperty("is_percentage", 0);
        // A flat 25 (not a percentage) added to the bill, which makes the restaurant cart's 200
        // come to 225.
        delivery.addProperty("value", "25");
        delivery.addProperty("force_show", 1);
        delivery.add("dependent_charge_ids", new JsonArray());
        JsonArray charges = new JsonArray();
        charges.add(delivery);
        JsonObject menuCharges = new JsonObject();
        menuCharges.add("charges", charges);

        return new Intent(context, FreshActivity.class)
                .putExtra(FreshActivity.EXTRA_APP_TYPE, 4)
                .putExtra(FreshActivity.EXTRA_MENUS_RESPONSE, menus.toString())
                .putExtra(FreshActivity.EXTRA_VENDOR, vendor(11, "Green Kitchen", "12 Market Road", 150).toString())
                .putExtra(FreshActivity.EXTRA_MENU_CHARGES, menuCharges.toString())
                .putExtra(FreshActivity.EXTRA_DELIVERY_CHARGES, 25d)
                .putExtra(FreshActivity.EXTRA_FREE_DELIVERY_ABOVE, 400d);
    }

    /** Starts the checkout with the cart and waits until it shows the server's first answer. */
    public static FreshActivity start(Intent cart) {
        // setup() runs the activity through its start-up lifecycle. The server's checkout answer
        // still arrives later, hence the wait.
        FreshActivity activity = Robolectric.buildActivity(FreshActivity.class, cart).setup().get();
        idleUntil(() -> activity.getUserCheckoutResponse() != null && checkout(activity) != null);
        // Gives the first answer's screen updates time to settle after the condition first holds.
        idle(20);
        return activity;
    }

    public static FreshCheckoutMergedFragment checkout(FreshActivity activity) {
        // The fragment is found by its class name as tag. The result is null until it has been
        // added, which start() waits for.
        return (FreshCheckoutMergedFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(FreshCheckoutMergedFragment.class.getName());
    }

    /** Runs the main looper (where Retrofit answers) until the condition holds, at most ~10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        // At most 500 rounds of 20 ms, about 10 s, checking before each round. A condition already
        // true returns at once.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(1);
        }
        // Checked once more after the last round, so a condition that turns true in the final
        // round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("the checkout did not get there");
        }
    }

    /** Lets 20 ms pass per round, on the main looper's clock (its delayed work) and for real. */
    public static void idle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            // Runs main-looper work due within the next 20 ms of its clock. The sleep then lets
            // work on other threads progress for the same span.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static JsonObject subItem(int id, String name, String unit, double price, int quantity) {
        JsonObject subItem = new JsonObject();
        subItem.addProperty("sub_item_id", id);
        subItem.addProperty("sub_item_name", name);
        subItem.addProperty("unit", unit);
        subItem.addProperty("price", price);
        subItem.addProperty("group_id", 1);
        subItem.addProperty("sub_item_quantity_selected", quantity);
        return subItem;
    }

    private static JsonObject item(int id, String name, String category, double price, int quantity) {
        JsonArray selected = new JsonArray();
        // A quantity of 0 leaves item_selected_list empty, which is how an item not in the cart is
        // given.
        if (quantity > 0) {
            JsonObject itemSelected = new JsonObject();
            itemSelected.addProperty("restaurant_item_id", id);
            itemSelected.addProperty("quantity", quantity);
            selected.add(itemSelected);
        }
        JsonObject item = new JsonObject();
        item.addProperty("item_name", name);
        item.addProperty("category_name", category);
        item.addProperty("price", price);
        item.add("item_selected_list", selected);
        return item;
    }

    private static JsonObject vendor(int id, String name, String address, double minimumOrder) {
        JsonObject vendor = new JsonObject();
        vendor.addProperty("restaurant_id", id);
        vendor.addProperty("name", name);
        vendor.addProperty("address", address);
        vendor.addProperty("phone_no", "+911234567890");
        vendor.addProperty("minimum_order_amount", minimumOrder);
        // Every sample vendor gets the same applicable_payment_mode value and phone number. The
        // phone is what the chat test expects.
        vendor.addProperty("applicable_payment_mode", 2);
        return vendor;
    }
}
