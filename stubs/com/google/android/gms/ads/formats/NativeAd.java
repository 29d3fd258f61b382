// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAd (an ad service, not
// rebuilt): the base of native ads and their Image asset. The stand-in never delivers one.
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
