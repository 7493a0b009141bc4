/*
 * Draws solid-color dividers between RecyclerView items in two passes. getItemOffsets reserves
 * dividerHeight pixels after each eligible item, below it in vertical lists and to its right
 * otherwise. onDraw then paints one ColorDrawable into that gap for each attached child that
 * qualifies. Header and footer positions are known only when the adapter is a HeaderFooterAdapter;
 * with any other adapter every position counts as a body item.
 */
package com.jude.easyrecyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

import com.jude.easyrecyclerview.adapter.HeaderFooterAdapter;

public class ColorDividerDecoration extends RecyclerView.ItemDecoration {

    /**
     * When false, onDraw skips the divider after the final body item. getItemOffsets does not read
     * this flag, so that item still gets its trailing offset.
     */
    private boolean drawLastItem = true;
    /**
     * When true, header and footer items also get the offset and the painted divider.
     */
    private boolean drawHeaderFooter = false;
    private ColorDrawable dividerDrawable;
    private int dividerHeight;
    /**
     * Extra insets cut from the two ends of each divider line, on top of the RecyclerView's own
     * padding.
     */
    private int paddingLeft;
    private int paddingRight;
    public ColorDividerDecoration(int color,int height){
        dividerDrawable=new ColorDrawable(color);
        dividerHeight=height;
    }

    public ColorDividerDecoration(int color, int height,int left,int right){
        dividerDrawable=new ColorDrawable(color);
        dividerHeight=height;
        paddingLeft = left;
        paddingRight = right;
    }

    public void setDrawLastItem(boolean mDrawLastItem) {
        this.drawLastItem = mDrawLastItem;
    }

    public void setDrawHeaderFooter(boolean mDrawHeaderFooter) {
        this.drawHeaderFooter = mDrawHeaderFooter;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int headerCount = 0;
        int footerCount = 0;
        if (parent.getAdapter() instanceof HeaderFooterAdapter) {
            headerCount = ((HeaderFooterAdapter) parent.getAdapter()).getHeaderCount();
            footerCount = ((HeaderFooterAdapter) parent.getAdapter()).getFooterCount();
        }
        int mOrientation = 0;
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // GridLayoutManager is a subclass of LinearLayoutManager, so it must be tested before it.
        // With none of the three layout managers the orientation stays 0, which equals
        // LinearLayoutManager.HORIZONTAL, so the offset goes on the right.
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            mOrientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
        } else if (layoutManager instanceof GridLayoutManager) {
            mOrientation = ((GridLayoutManager) layoutManager).getOrientation();
        } else if (layoutManager instanceof LinearLayoutManager) {
            mOrientation = ((LinearLayoutManager) layoutManager).getOrientation();
        }

        // The body range is [headerCount, itemCount - footerCount). Example: 1 header, 1 footer
        // and 6 items in total give positions 1 to 4 a gap; positions 0 and 5 get one only when
        // drawHeaderFooter is set.
        if ((position >= headerCount && (position < parent.getAdapter().getItemCount() - footerCount)) || (drawHeaderFooter)) {
            if (mOrientation == LinearLayoutManager.VERTICAL) {
                outRect.bottom = dividerHeight;
            } else {
                outRect.right = dividerHeight;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int headerCount = 0;
        int footerCount = 0;
        int count;
        if (parent.getAdapter() instanceof HeaderFooterAdapter) {
            headerCount =  ((HeaderFooterAdapter) parent.getAdapter()).getHeaderCount();
            footerCount =  ((HeaderFooterAdapter) parent.getAdapter()).getFooterCount();
            // The body runs from headerCount to headerCount + count - 1. Without a
            // HeaderFooterAdapter, count is the full item count, so it runs from 0.
            count = ((HeaderFooterAdapter) parent.getAdapter()).getCount();
        } else {
            count = parent.getAdapter().getItemCount();
        }
        int startPosition = headerCount;
        int endPosition = startPosition + count;

        int left = 0, right = 0, top = 0, bottom = 0;
        int mOrientation = 0;

        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            mOrientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
        } else if (layoutManager instanceof GridLayoutManager) {
            mOrientation = ((GridLayoutManager) layoutManager).getOrientation();
        } else if (layoutManager instanceof LinearLayoutManager) {
            mOrientation = ((LinearLayoutManager) layoutManager).getOrientation();
        }
        // in horizontal lists the left/right paddings apply to the top/bottom edges
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // A vertical divider spans the parent's width minus its padding and the extra insets.
            // Only top and bottom are set per child below.
            left = parent.getPaddingLeft() + paddingLeft;
            right = parent.getWidth() - parent.getPaddingRight() - paddingRight;
        } else {
            top = parent.getPaddingTop() + paddingLeft;
            bottom = parent.getHeight() - parent.getPaddingBottom() - paddingRight;
        }
        int childCount = parent.getChildCount();
        // Only children currently attached are visited, so dividers are painted just for laid-out
        // items.
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // There are three cases: a body item other than the last; the last body item when
            // drawLastItem is set; and any position outside the body when drawHeaderFooter is set,
            // which includes RecyclerView.NO_POSITION (-1). Example: headerCount 2 and count 5
            // draw for positions 2 to 5 always, and for 6 only with drawLastItem.
            if (((position >= startPosition) && (position < endPosition - 1))
                    ||
                    ((position == endPosition - 1) && (drawLastItem))
                    ||
                    (((position < startPosition) || position >= endPosition)
                            && (drawHeaderFooter))) {

                if (mOrientation == LinearLayoutManager.VERTICAL) {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // RecyclerView places decoration insets outside the child's margins, so
                    // starting below the bottom margin puts the divider inside the gap reserved by
                    // getItemOffsets.
                    top = child.getBottom() + params.bottomMargin;
                    bottom = top + dividerHeight;
                    dividerDrawable.setBounds(left, top, right, bottom);
                    dividerDrawable.draw(canvas);
                } else {
                    RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                    // The horizontal counterpart: the divider starts after the right margin and is
                    // dividerHeight wide, spanning the fixed top and bottom computed above.
                    left = child.getRight() + params.rightMargin;
                    right = left + dividerHeight;
                    dividerDrawable.setBounds(left, top, right, bottom);
                    dividerDrawable.draw(canvas);
                }
            }
        }
    }

}
