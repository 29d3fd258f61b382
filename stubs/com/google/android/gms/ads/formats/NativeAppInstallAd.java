// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAppInstallAd (an ad
// service, not rebuilt): the app-install ad's assets; the stand-in AdLoader never delivers one.
package com.google.android.gms.ads.formats;

public abstract class NativeAppInstallAd extends NativeAd {

    public abstract CharSequence getHeadline();

    public abstract CharSequence getBody();

    public abstract CharSequence getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract CharSequence getPrice();

    public abstract CharSequence getStore();

    public abstract Double getStarRating();

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
