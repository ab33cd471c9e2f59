/*
 * Checks the checkout answer's bill arithmetic by parsing small JSON snippets with Gson and
 * calling its calculation methods, each assertion allowing a 0.001 tolerance.
 */
package com.mimevo.retrofit.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

/**
 * The checkout answer's rules the bill rests on: a discount only off the order amount, the
 * delivery charge waived from the free-delivery amount, cashback up to its maximum.
 */
public class UserCheckoutResponseTest {

    /**
     * A fresh Gson for each call; any key left out of the snippet leaves its field unparsed, which
     * is how the tests cover a missing limit.
     */
    private UserCheckoutResponse parse(String json) {
        return new Gson().fromJson(json, UserCheckoutResponse.class);
    }

    @Test
    public void discountAboveTheOrderAmountIsGivenBack() {
        UserCheckoutResponse response = parse("{}");
        // 50 fits within 100, so nothing comes back; on the next line, 120 exceeds 100 by 20.
        assertEquals(0, response.calculateDiscount(100, 50), 0.001);
        assertEquals(20, response.calculateDiscount(100, 120), 0.001);
    }

    @Test
    public void deliveryChargeIsWaivedFromTheFreeDeliveryAmount() {
        UserCheckoutResponse.DeliveryInfo deliveryInfo = parse(
                "{\"delivery_info\":{\"delivery_charges\":30,\"free_delivery_above\":500}}").getDeliveryInfo();
        // These two amounts are a cent apart around 500 and fall on opposite sides of it.
        assertEquals(0, deliveryInfo.calculateCharges(499.99), 0.001);
        assertEquals(30, deliveryInfo.calculateCharges(500), 0.001);
        assertEquals(0, parse("{\"delivery_info\":{\"delivery_charges\":30}}").getDeliveryInfo().calculateCharges(900), 0.001);
    }

    @Test
    public void cashbackIsAPercentageUpToItsMaximum() {
        assertEquals(22.5, parse("{\"cashback_info\":{\"percentage\":5,\"max_cashback\":30}}").getCashbackInfo()
                .calculateCashback(450), 0.001);
        assertEquals(30, parse("{\"cashback_info\":{\"percentage\":5,\"max_cashback\":30}}").getCashbackInfo()
                .calculateCashback(1000), 0.001);
        // With no max_cashback key, the 50 stays uncapped.
        assertEquals(50, parse("{\"cashback_info\":{\"percentage\":5}}").getCashbackInfo().calculateCashback(1000), 0.001);
    }
}
