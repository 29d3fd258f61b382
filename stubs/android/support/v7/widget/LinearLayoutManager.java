// Stand-in for the support library's android.support.v7.widget.LinearLayoutManager: the stand-in
// RecyclerView stacks its rows vertically, which is this manager's default layout.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
