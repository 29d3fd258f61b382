package pe.talrolor.applock.ImageSelect;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;

import pe.talrolor.applock.AppLockUtils;
import pe.talrolor.applock.ImageFolderFragment;
import pe.talrolor.applock.MediaItem;
import pe.talrolor.applock.R;

/**
 * Pages through the images of the open vault folder, starting at the one tapped in the grid.
 */
public class ImagePreviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        // The grid lists folders first, so the tapped cell's page index counts files only.
        MediaItem tapped = AppLockUtils.imageFolderItems.get(ImageFolderFragment.selectedPosition);
        // Static list, rebuilt from scratch each time, before the pager adapter is created.
        AppLockUtils.previewImages.clear();
        int current = 0;
        for (MediaItem item : AppLockUtils.imageFolderItems) {
            if (item.isFile) {
                // Identity, not equality, picks the tapped item. With two folders first, grid
                // position 3 becomes page 1.
                if (item == tapped) {
                    current = AppLockUtils.previewImages.size();
                }
                AppLockUtils.previewImages.add(item);
            }
        }

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new ImagePagerAdapter(this, ImageLoader.getInstance()));
        pager.setCurrentItem(current);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
