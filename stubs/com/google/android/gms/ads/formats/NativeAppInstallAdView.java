// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAppInstallAdView (an ad
// service, not rebuilt): the frame holding a native app-install ad, usable in layouts; it keeps the
// asset views registered on it and the ad shown in it.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Keeps the asset views and the ad only as plain fields; setNativeAd just stores the ad, unlike
 * the Google Mobile Ads view, which registers it for click and impression tracking.
 */
public class NativeAppInstallAdView extends FrameLayout {

    private View headlineView, bodyView, callToActionView, iconView, priceView, starRatingView, storeView;
    private MediaView mediaView;
    private NativeAd nativeAd;

    public NativeAppInstallAdView(Context context) {
        super(context);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NativeAppInstallAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public View getBodyView() {
        return bodyView;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public View getIconView() {
        return iconView;
    }

    public void setPriceView(View view) {
        priceView = view;
    }

    public View getPriceView() {
        return priceView;
    }

    public void setStarRatingView(View view) {
        starRatingView = view;
    }

    public View getStarRatingView() {
        return starRatingView;
    }

    public void setStoreView(View view) {
        storeView = view;
    }

    public View getStoreView() {
        return storeView;
    }

    public void setMediaView(MediaView view) {
        mediaView = view;
    }

    public void setNativeAd(NativeAd ad) {
        nativeAd = ad;
    }
}
