// Part of the Google Mobile Ads stand-in (an ad service, not rebuilt): every load ends, on the main
// thread, in onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL), because this stand-in never has an ad.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoFill {

    private NoFill() {
    }

    static void report(final AdListener listener, final Runnable done) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (done != null) {
                    done.run();
                }
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
