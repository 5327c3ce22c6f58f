package com.example.hikvision.utils;

import static org.junit.Assert.assertEquals;

import com.example.hikvision.beans.DiscountBean;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The full-reduction rule a promotion cart is priced by: the tier reached applies, the next one is what is still needed. */
@RunWith(RobolectricTestRunner.class)
public class DiscountCalculationTest {

    @Test
    public void aTotalExactlyAtATierGetsThatTier() throws Exception {
        JSONArray rules = new JSONArray("[{\"minAmount\": 3000, \"percent\": 5}, {\"minAmount\": 8000, \"percent\": 10}]");
        DiscountBean atSecond = DiscountCalculation.discountFullReduction(8000, rules);
        assertEquals("800.00", atSecond.getSubtractAmount());
        assertEquals("7200.00", atSecond.getTotalActualPrice());

        DiscountBean atFirst = DiscountCalculation.discountFullReduction(3000, rules);
        assertEquals("150.00", atFirst.getSubtractAmount());
        assertEquals("5000.00", atFirst.getNeedPrice());
    }
}
