// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest (an ad service, not rebuilt):
// an empty request, made with AdRequest.Builder.
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
