// Stand-in for Glide 4's com.bumptech.glide.request.RequestOptions: the placeholder shown until the
// picture is ready, and whether the picture is center-cropped into the view.
package com.bumptech.glide.request;

public class RequestOptions {

    private int placeholderId;
    private boolean centerCrop;

    public RequestOptions placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public RequestOptions centerCrop() {
        centerCrop = true;
        return this;
    }

    public int getPlaceholderId() {
        return placeholderId;
    }

    public boolean isCenterCrop() {
        return centerCrop;
    }
}
