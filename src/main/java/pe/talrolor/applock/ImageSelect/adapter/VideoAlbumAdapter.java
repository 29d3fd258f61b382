/*
 * Binds a list of AlbumInfo records to RecyclerView rows for video albums, showing each album's
 * cover, name and item count. A tap on a row calls openAlbum on the hosting
 * VideoAlbumSelectActivity with that row's position. onCreateViewHolder inflates the shared album
 * row layout and caches its views in a VideoAlbumViewHolder, and onBindViewHolder fills them and
 * registers the adapter as the click listener. The holder is stored as the cell's tag so onClick
 * can find the tapped row. The Context passed in must be a VideoAlbumSelectActivity, because
 * onClick casts it.
 */
package pe.talrolor.applock.ImageSelect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import pe.talrolor.applock.AnyTextView;
import pe.talrolor.applock.ImageSelect.VideoAlbumSelectActivity;
import pe.talrolor.applock.ImageSelect.model.AlbumInfo;
import pe.talrolor.applock.R;

public class VideoAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    protected ArrayList<AlbumInfo> albums;

    public VideoAlbumAdapter(Context context, ArrayList<AlbumInfo> albums) {
        this.context = context;
        this.albums = albums;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        // The cast holds because onCreateViewHolder creates only VideoAlbumViewHolder instances.
        final VideoAlbumViewHolder holder = (VideoAlbumViewHolder) viewHolder;
        // The tag links the clicked cell back to its holder for the one shared listener.
        holder.cellLayout.setTag(holder);
        holder.cellLayout.setOnClickListener(this);
        holder.countView.setText(albums.get(i).count);
        holder.nameView.setText(albums.get(i).name);

        // Until the cover loads, Glide shows the folder drawable rather than the image placeholder
        // that the photo album list uses, then crops the cover to fill the view.
        Glide.with(context)
                .load(albums.get(i).coverPath)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.folder)
                        .centerCrop())
                .into(holder.imageView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View itemView = inflater.inflate(R.layout.list_item_gallery_album, viewGroup, false);
        final VideoAlbumViewHolder holder = new VideoAlbumViewHolder(itemView);
        holder.imageView = (ImageView) itemView.findViewById(R.id.image_view_album_image);
        holder.cellLayout = (LinearLayout) itemView.findViewById(R.id.cell);
        holder.nameView = (AnyTextView) itemView.findViewById(R.id.text_view_album_name);
        holder.countView = (AnyTextView) itemView.findViewById(R.id.list_gallery_album_tv_count);
        return holder;
    }

    @Override
    public void onClick(View view) {
        // getAdapterPosition gives the row's current position, which can differ from the bound
        // index if the list changed after binding.
        final VideoAlbumViewHolder holder = (VideoAlbumViewHolder) view.getTag();
        ((VideoAlbumSelectActivity) context).openAlbum(holder.getAdapterPosition());
        // Rebinds every row after the activity has handled the tap.
        notifyDataSetChanged();
    }

    public static class VideoAlbumViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public LinearLayout cellLayout;
        public AnyTextView nameView, countView;

        public VideoAlbumViewHolder(View itemView) {
            super(itemView);
        }
    }
}
