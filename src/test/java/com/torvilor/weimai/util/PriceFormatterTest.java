package com.torvilor.weimai.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The order total and the product prices are shown in yuan from fen, with two decimals. */
@RunWith(RobolectricTestRunner.class)
public class PriceFormatterTest {

    @Test
    public void totalPricePadsTheFen() {
        assertEquals("合计：¥12.05", PriceFormatter.totalPrice(1205).toString());
        // At 50 fen the yuan part shows 0 and the fen keep both digits.
        assertEquals("合计：¥0.50", PriceFormatter.totalPrice(50).toString());
    }

    @Test
    public void priceTextKeepsTwoDecimals() {
        assertEquals("¥3.10", PriceFormatter.priceText(3.1f).toString());
        // 9.9f is stored as about 9.89999962, so cutting to the fen would show 9.89.
        assertEquals("rounded to the fen, not cut", "¥9.90", PriceFormatter.priceText(9.9f).toString());
    }
}
