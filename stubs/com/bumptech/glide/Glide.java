// Stand-in for Glide 4's com.bumptech.glide.Glide (Glide 4 needs androidx, which no registry here
// serves): the entry point that hands out a RequestManager for a context.
package com.bumptech.glide;

import android.content.Context;

public final class Glide {

    private Glide() {
    }

    public static RequestManager with(Context context) {
        return new RequestManager(context);
    }
}
