package com.taltevex.megatoon.utilities;

import com.taltevex.megatoon.application.MyApplication;

public class UnitsUtils {
    /**
     * Converts density-independent pixels to pixels on this device's screen, rounded.
     */
    public static int dpToPx(int dp) {
        float density = MyApplication.getInstance().getResources().getDisplayMetrics().density;
        // For example, 10 dp at density 1.75 is 17.5, which rounds to 18 px.
        return Math.round(dp * density);
    }
}
