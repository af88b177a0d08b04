package ixrovik.mimibao.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps for grid (and linear) lists: space between neighbouring items in both directions, and
 * edge around the outside of the list (0 = none). The horizontal share is split so that every column
 * keeps the same width. Follows the layout manager's orientation, so a horizontal grid gets the same
 * gaps turned by 90 degrees. Items are assumed to take one span each.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int space;
    private final int edge;

    /**
     * @param space gap between items, in px
     * @param edge  gap between the outer items and the list's border, in px
     */
    public SpacesItemDecoration(int space, int edge) {
        this.space = space;
        this.edge = edge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        int spanCount = manager instanceof GridLayoutManager ? ((GridLayoutManager) manager).getSpanCount() : 1;
        boolean vertical = !(manager instanceof LinearLayoutManager)
                || ((LinearLayoutManager) manager).getOrientation() == RecyclerView.VERTICAL;
        int itemCount = state.getItemCount();

        // Across the spans: every item gets the same total (2 * edge + (n - 1) * space) / n.
        int column = position % spanCount;
        int perItem = (2 * edge + (spanCount - 1) * space) / spanCount;
        int start = edge + column * space - column * perItem;
        int end = perItem - start;

        // Along the scroll direction: space above every line but the first, edge at both ends.
        int line = position / spanCount;
        int lastLine = (itemCount - 1) / spanCount;
        int before = line == 0 ? edge : space;
        int after = line == lastLine ? edge : 0;

        if (vertical) {
            outRect.set(start, before, end, after);
        } else {
            outRect.set(before, start, after, end);
        }
    }
}
