// Stand-in for Glide 4's com.bumptech.glide.RequestBuilder: into(view) shows the placeholder, then
// the picture decoded (down-sampled to about the view or screen size) from the model: a drawable
// resource id, a file path or File, or a content/file Uri; a video file gives one of its frames.
// Decoding runs on the calling thread; when nothing can be decoded the placeholder stays.
package com.bumptech.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class RequestBuilder {

    private final Context context;
    private final Object model;
    private RequestOptions options = new RequestOptions();

    RequestBuilder(Context context, Object model) {
        this.context = context;
        this.model = model;
    }

    public RequestBuilder apply(RequestOptions requestOptions) {
        options = requestOptions;
        return this;
    }

    public void into(ImageView view) {
        if (options.isCenterCrop()) {
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        if (options.getPlaceholderId() != 0) {
            view.setImageResource(options.getPlaceholderId());
        }
        if (model instanceof Integer) {
            view.setImageResource((Integer) model);
            return;
        }
        int target = Math.max(view.getWidth(), view.getHeight());
        if (target <= 0) {
            target = context.getResources().getDisplayMetrics().widthPixels;
        }
        Bitmap bitmap = null;
        if (model instanceof File) {
            bitmap = decodeFile(((File) model).getPath(), target);
        } else if (model instanceof Uri) {
            bitmap = decodeUri((Uri) model, target);
        } else if (model instanceof String) {
            String s = (String) model;
            bitmap = s.contains("://") ? decodeUri(Uri.parse(s), target) : decodeFile(s, target);
        }
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }

    private static Bitmap decodeFile(String path, int target) {
        if (!new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0) {
            return videoFrame(path);
        }
        return BitmapFactory.decodeFile(path, sampled(bounds, target));
    }

    private Bitmap decodeUri(Uri uri, int target) {
        if ("file".equals(uri.getScheme())) {
            return decodeFile(uri.getPath(), target);
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(in, null, bounds);
            if (bounds.outWidth <= 0) {
                return null;
            }
            try (InputStream again = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(again, null, sampled(bounds, target));
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    private static BitmapFactory.Options sampled(BitmapFactory.Options bounds, int target) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.min(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= target) {
            options.inSampleSize *= 2;
        }
        return options;
    }

    private static Bitmap videoFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }
}
