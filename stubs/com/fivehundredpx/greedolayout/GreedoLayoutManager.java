// Stand-in for com.fivehundredpx.greedolayout (not served): lays items out in full-width rows of equal height. See README.
package com.fivehundredpx.greedolayout;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import java.util.ArrayList;
import java.util.List;

public class GreedoLayoutManager extends RecyclerView.LayoutManager {
    public interface SizeCalculatorDelegate {
        double aspectRatioForIndex(int index);
    }

    /**
     * The row height cap is fixed at 600 here, whereas the library's GreedoLayoutManager lets
     * callers change it through setMaxRowHeight, which this stub does not offer.
     */
    private static final int MAX_ROW_HEIGHT = 600;

    private final SizeCalculatorDelegate delegate;
    private final List<Rect> rects = new ArrayList<>();
    private int contentHeight;
    private int scrollY;

    public GreedoLayoutManager(SizeCalculatorDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        computeRects(state.getItemCount());
        scrollY = Math.max(0, Math.min(scrollY, maxScroll()));
        fill(recycler, state);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(scrollY + dy, maxScroll()));
        int consumed = target - scrollY;
        scrollY = target;
        detachAndScrapAttachedViews(recycler);
        fill(recycler, state);
        return consumed;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return scrollY;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return visibleHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return contentHeight;
    }

    private int visibleHeight() {
        return Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
    }

    private int maxScroll() {
        return Math.max(0, contentHeight - visibleHeight());
    }

    /** Item rects relative to the padded content origin: greedy rows scaled to the available width. */
    private void computeRects(int count) {
        rects.clear();
        contentHeight = 0;
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) return;
        double[] ratios = new double[count];
        for (int i = 0; i < count; i++) {
            double r = delegate.aspectRatioForIndex(i);
            ratios[i] = r > 0 && !Double.isInfinite(r) ? r : 1;
        }
        int start = 0;
        double sum = 0;
        for (int i = 0; i < count; i++) {
            sum += ratios[i];
            boolean full = sum * MAX_ROW_HEIGHT >= width;
            if (!full && i < count - 1) continue;
            double scale = full ? width / sum : MAX_ROW_HEIGHT;
            int height = (int) Math.round(scale);
            double acc = 0;
            int left = 0;
            for (int j = start; j <= i; j++) {
                acc += ratios[j];
                int right = full && j == i ? width : (int) Math.round(acc * scale);
                rects.add(new Rect(left, contentHeight, right, contentHeight + height));
                left = right;
            }
            contentHeight += height;
            start = i + 1;
            sum = 0;
        }
    }

    /** Adds, measures and lays out the items visible at the current scroll offset. */
    private void fill(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int bottom = scrollY + visibleHeight();
        int count = Math.min(rects.size(), state.getItemCount());
        Rect insets = new Rect();
        for (int i = 0; i < count; i++) {
            Rect r = rects.get(i);
            if (r.bottom <= scrollY || r.top >= bottom) continue;
            View view = recycler.getViewForPosition(i);
            addView(view);
            calculateItemDecorationsForChild(view, insets);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int w = r.width() - insets.left - insets.right - lp.leftMargin - lp.rightMargin;
            int h = r.height() - insets.top - insets.bottom - lp.topMargin - lp.bottomMargin;
            view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, w), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, h), View.MeasureSpec.EXACTLY));
            int left = getPaddingLeft() + r.left;
            int top = getPaddingTop() + r.top - scrollY;
            layoutDecoratedWithMargins(view, left, top, left + r.width(), top + r.height());
        }
    }
}
