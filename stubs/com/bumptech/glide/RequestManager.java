// Stand-in for Glide 4's com.bumptech.glide.RequestManager: starts a load of a model (a file path or
// Uri string, a File, a Uri, or a drawable resource id).
package com.bumptech.glide;

import android.content.Context;

public class RequestManager {

    private final Context context;

    RequestManager(Context context) {
        this.context = context;
    }

    public RequestBuilder load(Object model) {
        return new RequestBuilder(context, model);
    }
}
