/*
 * Works like AlbumSelectActivity on the video table with its own row adapter; querying, grouping
 * and result forwarding are inherited, and openAlbum hands this video URI on to the grid.
 */
package pe.talrolor.applock.ImageSelect;

import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;

import pe.talrolor.applock.ImageSelect.adapter.VideoAlbumAdapter;

/**
 * AlbumSelectActivity on the media store's video table.
 */
public class VideoAlbumSelectActivity extends AlbumSelectActivity {

    @Override
    protected Uri getMediaUri() {
        return MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return new VideoAlbumAdapter(this, albums);
    }
}
