// Stand-in for Google Mobile Ads, which is not served and is an ad service: what an ad reports to
// the app. Each event does nothing unless the app overrides it.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
