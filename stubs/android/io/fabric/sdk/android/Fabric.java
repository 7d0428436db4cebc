/*
 * Stand-in for the Fabric crash-reporting SDK, which is not served here: it starts no kit and
 * sends nothing.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {
    public static Fabric with(Context context, Object... kits) {
        return new Fabric();
    }
}
