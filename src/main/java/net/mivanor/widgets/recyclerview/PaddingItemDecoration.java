package net.mivanor.widgets.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Puts the same padding around every item: horizontal on the left and right, vertical above and
 * below (so two neighbours are 2 x vertical apart).
 */
public class PaddingItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontal;
    private final int vertical;

    public PaddingItemDecoration(int horizontal, int vertical) {
        this.horizontal = horizontal;
        this.vertical = vertical;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // The list's outer edges get the same padding. For example, vertical 8 leaves 8 above the
        // first item and 16 between neighbours.
        outRect.set(horizontal, vertical, horizontal, vertical);
    }
}
