/*
 * Reads and writes strings in one private preferences file; a price is stored as text under a
 * prefixed key and parsed back as a double.
 */
package com.vellalia.sdk.abroad.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps purchase state on SharedPreferences: named values, and the price of each product bought.
 */
public class PurchaseTracker {

    private static final String PREFS = "leyo_purchase";
    private static final String PRICE_PREFIX = "leyo_price_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key) {
        // A key that was never set reads as the empty string, never null.
        return prefs(context).getString(key, "");
    }

    public static void setValue(Context context, String key, String value) {
        // apply writes to disk in the background, but the new value can be read back at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void recordPurchase(Context context, String productId, double price) {
        // For example, product gem_10 at 4.99 is stored as leyo_price_gem_10 = "4.99";
        // String.valueOf ignores the locale, so parseDouble can read it back.
        setValue(context, PRICE_PREFIX + productId, String.valueOf(price));
    }

    public static double getPrice(Context context, String productId) {
        String price = getValue(context, PRICE_PREFIX + productId);
        // A product that was never recorded yields 0.
        return price.isEmpty() ? 0 : Double.parseDouble(price);
    }
}
