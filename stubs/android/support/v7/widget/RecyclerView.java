// Stand-in for the support library's android.support.v7.widget.RecyclerView (recyclerview-v7 is not
// served here): a scrolling list that creates a row per item through its Adapter, binds it, keeps
// the holders, and re-binds them on notifyDataSetChanged / notifyItemChanged. Rows are kept in a
// LinearLayout inside a ScrollView (no recycling of off-screen rows).
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ScrollView {

    public static final int NO_POSITION = -1;

    private final LinearLayout rows;
    private final List<ViewHolder> holders = new ArrayList<>();
    private Adapter adapter;
    private LayoutManager layoutManager;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        addView(rows, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setLayoutManager(LayoutManager layout) {
        layoutManager = layout;
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerViews.remove(this);
        }
        this.adapter = adapter;
        rows.removeAllViews();
        holders.clear();
        if (adapter != null) {
            adapter.recyclerViews.add(this);
            rebindAll();
        }
    }

    public Adapter getAdapter() {
        return adapter;
    }

    @SuppressWarnings("unchecked")
    void rebindAll() {
        int count = adapter.getItemCount();
        for (int i = 0; i < count; i++) {
            int type = adapter.getItemViewType(i);
            ViewHolder holder = i < holders.size() ? holders.get(i) : null;
            if (holder == null || holder.itemViewType != type) {
                if (holder != null) {
                    rows.removeView(holder.itemView);
                }
                holder = adapter.onCreateViewHolder(this, type);
                holder.itemViewType = type;
                rows.addView(holder.itemView, i);
                if (i < holders.size()) {
                    holders.set(i, holder);
                } else {
                    holders.add(holder);
                }
            }
            holder.position = i;
            adapter.onBindViewHolder(holder, i);
        }
        while (holders.size() > count) {
            ViewHolder gone = holders.remove(holders.size() - 1);
            gone.position = NO_POSITION;
            rows.removeView(gone.itemView);
        }
    }

    @SuppressWarnings("unchecked")
    void rebind(int position) {
        if (position >= 0 && position < holders.size() && position < adapter.getItemCount()
                && holders.get(position).itemViewType == adapter.getItemViewType(position)) {
            adapter.onBindViewHolder(holders.get(position), position);
        } else {
            rebindAll();
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        final List<RecyclerView> recyclerViews = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            for (RecyclerView view : new ArrayList<>(recyclerViews)) {
                view.rebindAll();
            }
        }

        public final void notifyItemChanged(int position) {
            for (RecyclerView view : new ArrayList<>(recyclerViews)) {
                view.rebind(position);
            }
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getAdapterPosition() {
            return position;
        }
    }

    public abstract static class LayoutManager {
    }
}
