// Stand-in for com.fivehundredpx.greedolayout (not served): fixed spacing between grid items. See README.
package com.fivehundredpx.greedolayout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GreedoSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public GreedoSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, spacing, spacing);
    }
}
