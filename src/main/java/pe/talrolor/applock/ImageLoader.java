/*
 * Loads small bitmaps into ImageViews without blocking the caller. displayImage records which url
 * each view now wants, then shows a bitmap from memory at once or shows a placeholder and queues a
 * PhotosLoader on a five-thread pool. The loader first tries a downsampled decode of the FileCache
 * file for the url, then falls back to the MediaStore bitmap for the url as a Uri. It caches the
 * result and posts a BitmapDisplayer to the handler. Loader and displayer both check imageViews,
 * so a view that was recycled for another url is not given a stale bitmap.
 */
package pe.talrolor.applock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoader {
    MemoryCache memoryCache=new MemoryCache();
    FileCache fileCache;
    /**
     * Weak keys let views dropped by the UI be collected. The map is synchronized because pool
     * threads read it while the UI thread writes it. Only the latest url put for a view counts.
     */
    private Map<ImageView, String> imageViews=Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
    ExecutorService executorService;
    final int placeholderResId = R.mipmap.ic_launch;
    Context context;

    public ImageLoader(Context context){
        fileCache=new FileCache(context);
        // At most five loads run at once; later ones wait in the pool's queue.
        executorService= Executors.newFixedThreadPool(5);
        this.context = context;
    }

    public void displayImage(String url, ImageView imageView)
    {
        // Recorded before the cache lookup, so loads still running for this view's earlier urls
        // see it as reused and drop their result.
        imageViews.put(imageView, url);
        Bitmap bitmap=memoryCache.get(url);
        if(bitmap!=null)
            imageView.setImageBitmap(bitmap);
        else
        {
            queuePhoto(url, imageView);
            imageView.setImageResource(placeholderResId);
        }
    }

    private void queuePhoto(String url, ImageView imageView)
    {
        PhotoToLoad p=new PhotoToLoad(url, imageView);
        executorService.submit(new PhotosLoader(p));
    }

    private Bitmap getBitmap(String url)
    {
        File f=fileCache.getFile(url);

        //from file cache
        Bitmap b = decodeFile(f);
        // decodeFile returns null when the cached file is absent or cannot be decoded, which moves
        // on to the media store.
        if(b!=null)
            return b;

        //from the media store
        try {
            // Throwable is caught so that an OutOfMemoryError also ends here. The memory cache is
            // then cleared to free room, and null is returned.
            return MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(url));
        } catch (Throwable ex){
            ex.printStackTrace();
            Log.d("main","ex: "+ex);
            if(ex instanceof OutOfMemoryError)
                memoryCache.clear();
            return null;
        }
    }

    /**
     * Two passes over the file: the first reads only the dimensions, the second decodes at the
     * chosen sample size.
     */
    private Bitmap decodeFile(File f){
        try {
            //decode image size
            BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
            boundsOptions.inJustDecodeBounds = true;
            FileInputStream stream1=new FileInputStream(f);
            BitmapFactory.decodeStream(stream1,null,boundsOptions);
            stream1.close();

            //Find the correct scale value. It should be the power of 2.
            final int REQUIRED_SIZE=70;
            int width_tmp=boundsOptions.outWidth, height_tmp=boundsOptions.outHeight;
            // Halves while both halves stay at least 70. For 1000x600: 500x300 gives scale 2,
            // 250x150 gives 4, 125x75 gives 8, then 62 is below 70, so scale 8 decodes to about
            // 125x75. If the bounds are unknown (-1), the loop stops at once and scale stays 1.
            int scale=1;
            while(true){
                if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
                    break;
                width_tmp/=2;
                height_tmp/=2;
                scale*=2;
            }

            //decode with inSampleSize
            BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
            decodeOptions.inSampleSize=scale;
            FileInputStream stream2=new FileInputStream(f);
            Bitmap bitmap=BitmapFactory.decodeStream(stream2, null, decodeOptions);
            stream2.close();
            return bitmap;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when the view now wants another url or has no entry, so the work for photoToLoad is out
     * of date.
     */
    boolean isImageViewReused(PhotoToLoad photoToLoad){
        String tag=imageViews.get(photoToLoad.imageView);

        if(tag==null || !tag.equals(photoToLoad.url))
            return true;
        return false;
    }

    //Used to display bitmap in the UI thread
    class BitmapDisplayer implements Runnable
    {
        Bitmap bitmap;
        PhotoToLoad photoToLoad;
        public BitmapDisplayer(Bitmap b, PhotoToLoad p){bitmap=b;photoToLoad=p;}
        public void run()
        {
            if(isImageViewReused(photoToLoad))
                return;
            // A failed load puts the placeholder back instead of leaving whatever image the view
            // showed before.
            if(bitmap!=null)
                photoToLoad.imageView.setImageBitmap(bitmap);
            else
                photoToLoad.imageView.setImageResource(placeholderResId);
        }
    }

    /**
     * A Handler created with no arguments is bound to the Looper of the thread that builds the
     * ImageLoader. The displayers therefore run on that thread, which must be the UI thread.
     */
    Handler handler=new Handler();

    //Task for the queue
    private class PhotoToLoad
    {
        public String url;
        public ImageView imageView;

        public PhotoToLoad(String u, ImageView i){
            url=u;
            imageView=i;
        }
    }

    class PhotosLoader implements Runnable {
        PhotoToLoad photoToLoad;
        PhotosLoader(PhotoToLoad photoToLoad){
            this.photoToLoad=photoToLoad;
        }

        @Override
        public void run() {
            try{
                // Checked before the costly decode so that work for views already recycled is
                // skipped.
                if(isImageViewReused(photoToLoad))
                    return;
                Bitmap bmp=getBitmap(photoToLoad.url);
                // Cached before the second reuse check, so the decode still serves later requests
                // for the same url.
                memoryCache.put(photoToLoad.url, bmp);
                if(isImageViewReused(photoToLoad))
                    return;
                BitmapDisplayer bd=new BitmapDisplayer(bmp, photoToLoad);
                handler.post(bd);
            }catch(Throwable th){
                // A failure is only printed, so the view keeps the placeholder.
                th.printStackTrace();
            }
        }
    }
}
