/*
 * Binds a list of AlbumInfo records to RecyclerView rows, each showing the album's cover, name and
 * item count, and turns a tap on a row into a call to the hosting AlbumSelectActivity with that
 * row's position. onCreateViewHolder inflates a row and caches its views in an AlbumViewHolder,
 * and onBindViewHolder fills them and registers the adapter itself as the row's click listener.
 * The holder is stored as the cell's tag, which is how onClick finds the tapped row. The Context
 * passed in must be an AlbumSelectActivity, because onClick casts it to that type.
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
import pe.talrolor.applock.ImageSelect.AlbumSelectActivity;
import pe.talrolor.applock.ImageSelect.model.AlbumInfo;
import pe.talrolor.applock.R;

public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Context context;
    protected ArrayList<AlbumInfo> albums;

    public AlbumAdapter(Context context, ArrayList<AlbumInfo> albumLists) {
        this.context = context;
        this.albums = albumLists;
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        // The cast holds because onCreateViewHolder creates only AlbumViewHolder instances.
        final AlbumViewHolder holder = (AlbumViewHolder) viewHolder;
        // Tagging the cell with its holder lets the one shared listener find the row, and the
        // holder reports its position at click time rather than the index i it was bound with.
        holder.cellLayout.setTag(holder);
        holder.cellLayout.setOnClickListener(this);
        holder.countView.setText(albums.get(i).count);
        holder.nameView.setText(albums.get(i).name);
        // Glide shows the placeholder drawable until the cover loads, then crops the image to fill
        // the view.
        Glide.with(context)
                .load(albums.get(i).coverPath)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.image_placeholder)
                        .centerCrop())
                .into(holder.imageView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View itemView = inflater.inflate(R.layout.list_item_gallery_album, viewGroup, false);
        final AlbumViewHolder holder = new AlbumViewHolder(itemView);
        holder.imageView = (ImageView) itemView.findViewById(R.id.image_view_album_image);
        holder.cellLayout = (LinearLayout) itemView.findViewById(R.id.cell);
        holder.nameView = (AnyTextView) itemView.findViewById(R.id.text_view_album_name);
        holder.countView = (AnyTextView)itemView.findViewById(R.id.list_gallery_album_tv_count);
        return holder;
    }

    @Override
    public void onClick(View view) {
        final AlbumViewHolder holder = (AlbumViewHolder) view.getTag();
        ((AlbumSelectActivity) context).openAlbum(holder.getAdapterPosition());
        // Rebinds every row after the activity has handled the tap.
        notifyDataSetChanged();
    }

    public static class AlbumViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public LinearLayout cellLayout;
        public AnyTextView nameView,countView;

        public AlbumViewHolder(View itemView) {
            super(itemView);
        }
    }
}
