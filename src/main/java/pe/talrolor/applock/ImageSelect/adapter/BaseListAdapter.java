/*
 * Holds the state shared by list adapters: the item list, the context, a cached LayoutInflater and
 * a pixel size that subclasses apply to their cells.
 */
package pe.talrolor.applock.ImageSelect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected ArrayList<T> items;
    protected int imageSize;
    protected LayoutInflater inflater;

    public BaseListAdapter(Context context, ArrayList<T> items) {
        this.items = items;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Drops the list and the context. getCount and getItem dereference items, so the adapter must
     * not be queried after this call.
     */
    public void clear() {
        items = null;
        context = null;
    }

    public void setImageSize(int imageSize) {
        this.imageSize = imageSize;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position itself serves as the item id.
        return i;
    }

}
