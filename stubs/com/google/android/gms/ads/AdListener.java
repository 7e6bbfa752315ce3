// Stand-in for Google Mobile Ads (see AdRequest): the ad events the app listens to.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
