package net.mivanor.widgets.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps of spacing pixels between the cells of a GridLayoutManager; with includeEdge the
 * outer edges get the same gap too.
 */
public class GridSpacesItemDecorator extends RecyclerView.ItemDecoration {

    private final int spacing;
    private final boolean includeEdge;

    public GridSpacesItemDecorator(int spacing, boolean includeEdge) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // A view being removed has no position; it keeps no offsets.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // This assumes a GridLayoutManager; any other layout manager throws ClassCastException
        // here.
        int spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        // The column comes from the position, so every item must take exactly one span.
        int column = position % spanCount;

        // Each cell gives part of each gap, so that all cells keep the same width.
        if (includeEdge) {
            // With edges, for example spacing 12 and 3 columns gives left/right 12/4, 8/8 and
            // 4/12. Every cell loses 16, and every gap is 12.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Only the first row adds the top edge; every row adds the gap below it.
            if (position < spanCount) {
                outRect.top = spacing;
            }
            outRect.bottom = spacing;
        } else {
            // Without edges, spacing 12 and 3 columns gives 0/8, 4/4 and 8/0. Every cell loses 8,
            // and inner gaps are 12.
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Rows after the first get the gap above them; the first row touches the top edge.
            if (position >= spanCount) {
                outRect.top = spacing;
            }
        }
    }
}
