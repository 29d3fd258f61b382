/*
 * Supplies a ViewPager with one page per entry in AppLockUtils.previewImages. Each page is a
 * PhotoView, created when the pager asks for it, added to the container and filled by the shared
 * ImageLoader from that entry's file path. The page view itself serves as the key object, which is
 * why isViewFromObject compares identity. Removing a page also empties the loader's memory cache.
 */
package pe.talrolor.applock.ImageSelect;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import pe.talrolor.applock.AppLockUtils;
import uk.co.senab.photoview.PhotoView;

public class ImagePagerAdapter extends PagerAdapter {

    Context context;

    ImageLoader imageLoader;

    public ImagePagerAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
    }

    @Override
    public int getCount() {
        return AppLockUtils.previewImages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        return createPage(viewGroup, i);
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int i, Object object) {
        viewGroup.removeView((View) object);
        // Drops every cached bitmap, not only this page's, so any page shown again is decoded once
        // more from its file.
        this.imageLoader.clearMemoryCache();
    }

    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view == obj;
    }

    public View createPage(ViewGroup parent, int position) {
        PhotoView photoView = new PhotoView(parent.getContext());
        // The entry's path is turned into a file URI because ImageLoader takes a URI string, not a
        // plain path.
        Uri uri = Uri.fromFile(new File("" + AppLockUtils.previewImages.get(position).path));
        this.imageLoader.displayImage(uri.toString(), photoView);
        // The photo fills the page.
        parent.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }
}
