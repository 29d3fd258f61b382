/*
 * Renders ImageItem entries as square grid cells of side imageSize, loading each picture from its
 * path. Selected items get a half-transparent overlay and an arrow foreground. Views are recycled
 * through a GridViewHolder kept in each view's tag.
 */
package pe.talrolor.applock.ImageSelect.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import pe.talrolor.applock.ImageSelect.model.ImageItem;
import pe.talrolor.applock.R;

public class GridImageAdapter extends BaseListAdapter<ImageItem> {

    public GridImageAdapter(Context context, ArrayList<ImageItem> items) {
        super(context, items);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        final GridViewHolder holder;
        // A null view means there is nothing to recycle, so the cell is inflated and its child
        // views are looked up once.
        if (view == null) {
            view = inflater.inflate(R.layout.grid_view_item_image_select, null);
            holder = new GridViewHolder();
            holder.imageView = (ImageView) view.findViewById(R.id.image_view_image_select);
            holder.alphaView = view.findViewById(R.id.view_alpha);
            view.setTag(holder);
        } else {
            holder = (GridViewHolder) view.getTag();
        }

        // Sizes are applied again on every call because imageSize can change through setImageSize
        // and recycled views keep their old params. With the default imageSize of 0 the cells are
        // zero pixels wide.
        holder.imageView.getLayoutParams().width = imageSize;
        holder.imageView.getLayoutParams().height = imageSize;
        holder.alphaView.getLayoutParams().width = imageSize;
        holder.alphaView.getLayoutParams().height = imageSize;

        // Both branches set the alpha and the foreground, so a recycled cell never keeps the
        // previous item's selection look. The cast requires the layout's root to be a FrameLayout.
        if (items.get(position).selected) {
            holder.alphaView.setAlpha(0.5f);
            ((FrameLayout) view).setForeground(context.getResources().getDrawable(R.drawable.select_arrow));
        } else {
            holder.alphaView.setAlpha(0f);
            ((FrameLayout) view).setForeground(null);
        }
        Glide.with(context)
                .load(items.get(position).path)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.image_placeholder))
                .into(holder.imageView);

        return view;
    }

    private static class GridViewHolder {
        public ImageView imageView;
        public View alphaView;
    }
}
