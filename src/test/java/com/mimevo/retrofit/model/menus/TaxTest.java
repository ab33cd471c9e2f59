package com.mimevo.retrofit.model.menus;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

/**
 * A server tax on the bill: a percentage of what the discount leaves of the order, or a fixed
 * value.
 */
public class TaxTest {

    @Test
    public void percentageTaxIsOnTheDiscountedOrderAndFixedTaxIsItsValue() {
        Tax percentage = new Gson().fromJson("{\"name\":\"GST\",\"value\":5,\"is_percentage\":1}", Tax.class);
        assertEquals(20, percentage.calculateValue(500, 100), 0.001);
        assertEquals(0, percentage.calculateValue(100, 150), 0.001);
        Tax fixed = new Gson().fromJson("{\"name\":\"Packing\",\"value\":12}", Tax.class);
        assertEquals(12, fixed.calculateValue(500, 100), 0.001);
    }
}
