// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdListener (an ad service, not rebuilt):
// the ad callbacks; with the stand-in service only onAdFailedToLoad is ever called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
