/*
 * Stand-in for Google Mobile Ads, which is not served here: no ad is ever loaded.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing here; Google's call starts the ads SDK.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
