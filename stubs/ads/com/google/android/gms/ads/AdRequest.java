// Stand-in for Google Mobile Ads, which is not served and is an ad service: no ad network exists
// here, so a request carries nothing but is taken as the real one is.
package com.google.android.gms.ads;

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
