package com.google.android.gms.ads;

/**
 * Stand-in for a Google Mobile Ads request.
 */
public class AdRequest {
    public static class Builder {
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
