/*
 * Holds product identifiers and display labels for three ad-removal plans behind a lazily created
 * shared instance, plus number formatting that switches to a suffixed compact form for large
 * values.
 */
package com.selvedex.gallery.utils;

import java.text.NumberFormat;
import java.util.Locale;

public class RemoveAdsPlans {
    public final String productPrefix = "remove_ads";
    public final String[] formatCountLabels = new String[]{"1 Month", "6 Months", "1 Year"};
    public final String[] removeAdsProductIds = new String[]{"remove_ads_1_month", "remove_ads_6_months", "remove_ads_12months"};

    private static RemoveAdsPlans instance;
    public static RemoveAdsPlans getInstance(){
        // Created on the first call, without locking.
        if(instance==null) instance = new RemoveAdsPlans();
        return instance;
    }
    public String formatCount(float number) {
        // Values up to 9,999,999 use the locale's grouping, so 1234567 in an English locale
        // becomes 1,234,567; anything larger goes to the compact form.
        if (!(number <= 9999999)) {
            return formatCompactCount(number);
        }
        String numberStr = String.valueOf(number);
        try {
            NumberFormat nf = NumberFormat.getNumberInstance(Locale.getDefault());
            numberStr = nf.format(number);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return numberStr;

    }

    private String formatCompactCount(float count) {
        String formattedCount;
        // From formatCount only values above 9,999,999 arrive, so they skip the first three
        // branches: 10,000,000 becomes 1.00 Cr and 25,000,000 becomes 2.50 Cr.
        if (count < 1000) {
            formattedCount = String.valueOf(count);
        } else if (count < 100000) {
            formattedCount = count / 1000 + " K";
        } else if (count < 10000000) {
            formattedCount = count / 100000 + " L";
        } else {
            formattedCount = String.format("%.2f", count / 10000000.0) + " Cr";
        }
        return formattedCount;
    }
}
