/*
 * Lists media-store buckets and lets the user open one to pick files. onCreate builds the adapter
 * over the shared albums list, onStart asks for storage access, and onPermissionGranted queries
 * the store, groups the rows by bucket and refreshes the list. getMediaUri and createAdapter are
 * the hooks a subclass overrides to work on another table. A tapped row starts the grid for
 * result, and a successful result is passed up unchanged.
 */
package pe.talrolor.applock.ImageSelect;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import pe.talrolor.applock.ImageSelect.adapter.AlbumAdapter;
import pe.talrolor.applock.ImageSelect.helper.SelectionState;
import pe.talrolor.applock.ImageSelect.model.AlbumInfo;
import pe.talrolor.applock.R;

/**
 * Lists the media store's image buckets. A tapped album opens its grid (VideoSelectActivity on the
 * image table) and the grid's "images" result is handed back to the caller.
 */
public class AlbumSelectActivity extends StoragePermissionActivity {

    // The image and video tables share these column names.
    private final String[] projection = {MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA};
    /**
     * Filled in place, so the adapter built over it sees every refresh; protected so a subclass's
     * adapter gets the same list.
     */
    protected ArrayList<AlbumInfo> albums = new ArrayList<>();
    private RecyclerView.Adapter adapter;

    protected Uri getMediaUri() {
        return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    }

    protected RecyclerView.Adapter createAdapter() {
        return new AlbumAdapter(this, albums);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_select);
        setRootView(findViewById(R.id.layout_album_select));
        // The grid refuses every pick beyond this count.
        SelectionState.selectionLimit = getIntent().getIntExtra("limit", 0);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view_album_select);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ensurePermission();
    }

    /**
     * One row per bucket, newest first; the cover is the bucket's newest file.
     */
    @Override
    protected void onPermissionGranted() {
        // Insertion-ordered maps keep buckets in the order of first appearance, which with the
        // newest-first query is the order of each bucket's newest file.
        LinkedHashMap<String, String> covers = new LinkedHashMap<>();
        LinkedHashMap<String, Integer> counts = new LinkedHashMap<>();
        Cursor cursor = getContentResolver().query(getMediaUri(), projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // A null bucket name is allowed as a map key, so such files gather in one row.
                String bucket = cursor.getString(0);
                // The first row seen for a bucket is its newest and becomes the cover; its count
                // starts at 0 and is raised just below, e.g. rows A, B, A give A=2 with the first
                // A as cover, then B=1.
                if (!covers.containsKey(bucket)) {
                    covers.put(bucket, cursor.getString(1));
                    counts.put(bucket, 0);
                }
                counts.put(bucket, counts.get(bucket) + 1);
            }
            // query can return null, which leaves the album list empty.
            cursor.close();
        }
        // Cleared so a repeated grant does not add every album twice.
        albums.clear();
        for (String bucket : covers.keySet()) {
            albums.add(new AlbumInfo(bucket, covers.get(bucket), String.valueOf(counts.get(bucket))));
        }
        adapter.notifyDataSetChanged();
    }

    public void openAlbum(int position) {
        Intent intent = new Intent(this, VideoSelectActivity.class);
        intent.putExtra("album", albums.get(position).name);
        // The URI tells the grid which table to read and the album name picks the bucket, so one
        // grid serves images and videos.
        intent.setData(getMediaUri());
        // Request code 2000 is matched in onActivityResult.
        startActivityForResult(intent, 2000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled grid leaves this screen open for another album; a successful one forwards
        // the same intent, with its "images" extra, and closes.
        if (requestCode == 2000 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
