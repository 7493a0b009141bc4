/*
 * Spaces the items of a grid, staggered grid or linear RecyclerView by setting per-item offsets
 * only, with no drawing. getItemOffsets reads the item's span index and the span count from the
 * layout manager and classifies the item as the first, last, only or a middle span. Inner edges
 * get half the space and outer edges the full space, so two neighbouring halves add up to one full
 * gap. Header and footer items are recognised only through HeaderFooterAdapter and are spaced only
 * when paddingHeaderFooter is set.
 */
package com.jude.easyrecyclerview.decoration;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.View;

import com.jude.easyrecyclerview.adapter.HeaderFooterAdapter;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    /**
     * The integer half of the requested space. An odd space loses one pixel everywhere: 9 gives a
     * halfSpace of 4 and gaps of 8.
     */
    private int halfSpace;
    private int minSpanIndex = -1,
            maxSpanIndex = Integer.MAX_VALUE;
    /**
     * When false, the outer edge of the first and last spans gets no offset, and neither side of a
     * single-span list does.
     */
    private boolean paddingEdgeSide = true;
    /**
     * When false, the first row gets no leading offset.
     */
    private boolean paddingStart = true;
    /**
     * When true, header and footer items get edge and leading offsets too.
     */
    private boolean paddingHeaderFooter = false;

    public GridSpacingDecoration(int space) {
        this.halfSpace = space / 2;
    }

    public void setPaddingEdgeSide(boolean mPaddingEdgeSide) {
        this.paddingEdgeSide = mPaddingEdgeSide;
    }

    public void setPaddingStart(boolean mPaddingStart) {
        this.paddingStart = mPaddingStart;
    }

    public void setPaddingHeaderFooter(boolean mPaddingHeaderFooter) {
        this.paddingHeaderFooter = mPaddingHeaderFooter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int mOrientation = 0;
        int spanCount = 0;
        int layout_index = 0;
        int headerCount = 0;
        int footerCount = 0;
        if (parent.getAdapter() instanceof HeaderFooterAdapter) {
            headerCount = ((HeaderFooterAdapter) parent.getAdapter()).getHeaderCount();
            footerCount = ((HeaderFooterAdapter) parent.getAdapter()).getFooterCount();
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so it must be tested first. With an
        // unknown layout manager, spanCount stays 0 and the orientation stays 0 (HORIZONTAL).
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            mOrientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
            spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();

            layout_index = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        } else if (layoutManager instanceof GridLayoutManager) {
            mOrientation = ((GridLayoutManager) layoutManager).getOrientation();
            spanCount = ((GridLayoutManager) layoutManager).getSpanCount();

            layout_index = ((GridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        } else if (layoutManager instanceof LinearLayoutManager) {
            mOrientation = ((LinearLayoutManager) layoutManager).getOrientation();
            spanCount = 1;
            layout_index = 0;
        }

        // Only body items take this branch, meaning positions in [headerCount, itemCount -
        // footerCount).
        if ((position >= headerCount && (position < parent.getAdapter().getItemCount() - footerCount))) {
            int gravity;
            // The Gravity constants only label the span's role. Example for a vertical grid with
            // spanCount 3 and halfSpace 5: span 0 gets left 10 and right 5, span 1 gets 5 and 5,
            // and span 2 gets 5 and 10. That leaves 10 pixels between each pair of columns and at
            // both edges. A spanCount of 0 falls through to CENTER.
            if (layout_index == 0 && spanCount > 1)
                gravity = Gravity.LEFT;
            else if (layout_index == spanCount - 1 && spanCount > 1)
                gravity = Gravity.RIGHT;
            else if (spanCount == 1)
                gravity = Gravity.FILL_HORIZONTAL;
            else
                gravity = Gravity.CENTER;


            if (mOrientation == LinearLayoutManager.VERTICAL) {
                switch (gravity) {
                    case Gravity.LEFT: {
                        if (paddingEdgeSide)
                            outRect.left = halfSpace * 2;
                        outRect.right = halfSpace;
                        break;
                    }
                    case Gravity.RIGHT: {
                        outRect.left = halfSpace;
                        if (paddingEdgeSide)
                            outRect.right = halfSpace * 2;
                        break;
                    }
                    case Gravity.FILL_HORIZONTAL: {
                        if (paddingEdgeSide) {
                            outRect.left = halfSpace * 2;
                            outRect.right = halfSpace * 2;
                        }
                        break;
                    }
                    case Gravity.CENTER: {
                        outRect.left = halfSpace;
                        outRect.right = halfSpace;
                        break;
                    }
                }
                // The first spanCount body items are treated as the first row. Example:
                // headerCount 1 and spanCount 3 give positions 1, 2 and 3 a top of 2 * halfSpace.
                // Because every item also gets a full bottom, rows are separated by one full
                // space.
                if (position - headerCount < spanCount && paddingStart)
                    outRect.top = halfSpace * 2;
                outRect.bottom = halfSpace * 2;

            } else {
                // In horizontal lists the span roles act on the vertical edges. The first span's
                // outer edge is the top and the last span's is the bottom.
                switch (gravity) {
                    case Gravity.LEFT: {
                        if (paddingEdgeSide)
                            outRect.top = halfSpace * 2;
                        outRect.bottom = halfSpace;
                        break;
                    }
                    case Gravity.RIGHT: {
                        outRect.top = halfSpace;
                        if (paddingEdgeSide)
                            outRect.bottom = halfSpace * 2;
                        break;
                    }
                    case Gravity.FILL_HORIZONTAL: {
                        if (paddingEdgeSide) {
                            outRect.top = halfSpace * 2;
                            outRect.bottom = halfSpace * 2;
                        }
                        break;
                    }
                    case Gravity.CENTER: {
                        outRect.bottom = halfSpace;
                        outRect.top = halfSpace;
                        break;
                    }
                }
                // This applies the same rule along the horizontal axis: the leading items get a
                // left offset, and every item gets a full right offset.
                if (position - headerCount < spanCount && paddingStart)
                    outRect.left = halfSpace * 2;
                outRect.right = halfSpace * 2;
            }

        } else if (paddingHeaderFooter) {
            // Headers and footers get both cross-axis edges when paddingEdgeSide is set, and only
            // a leading offset along the scroll axis, with nothing after them.
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                if (paddingEdgeSide) {
                    outRect.left = halfSpace * 2;
                    outRect.right = halfSpace * 2;
                }
                outRect.top = halfSpace * 2;
            } else {
                if (paddingEdgeSide) {
                    outRect.top = halfSpace * 2;
                    outRect.bottom = halfSpace * 2;
                }
                outRect.left = halfSpace * 2;
            }
        }
    }
}
