/*
 * Stand-in for the Facebook SDK, which is not served here; sign-in is the LoginButton stand-in's.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    /**
     * Does nothing, unlike the real SDK.
     */
    public static void sdkInitialize(Context context) {
    }
}
