/*
 * Shows a list of strings in a vertical scroll view as fixed-height rows, padded with offset blank
 * rows above and below so the first and last items can reach the middle slot between the two drawn
 * lines. setItems and setOffset rebuild the rows and scroll back to selectedIndex. Touch and
 * scroll events reschedule one shared settle task, which rounds the scroll position to the nearest
 * row and smooth-scrolls onto it. Only when the wheel rests exactly on a row does it store the
 * index, recolour the rows and call the listener.
 */
package com.synoza.dogness.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel of text items: offset items show above and below the selected one, which sits
 * between two lines. Scrolling snaps to an item and reports it (index into the given list).
 */
public class WheelView extends ScrollView {

	/**
	 * Called from settle with the index into the list given to setItems and that item's text, once
	 * the wheel rests exactly on a row.
	 */
	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	/**
	 * Container rows are offset blanks, then one row per item, then offset blanks, so container
	 * row i shows items.get(i - offset).
	 */
	private final List<String> items = new ArrayList<String>();
	private LinearLayout container;
	private int offset = 1;
	/**
	 * Row height in pixels (40 dp); a scroll of k * itemHeight puts item k in the middle slot.
	 */
	private int itemHeight;
	private int selectedIndex = 0;
	/**
	 * True from a finger going down until up or cancel; while set, layout does not snap back and
	 * scroll changes do not schedule settling.
	 */
	private boolean touching = false;
	private OnWheelViewListener listener;
	private final Paint linePaint = new Paint();

	/**
	 * One shared Runnable, so removeCallbacks can cancel a pending settle before it is posted
	 * again.
	 */
	private final Runnable settleTask = new Runnable() {
		@Override
		public void run() {
			settle();
		}
	};

	public WheelView(Context context) {
		super(context);
		init();
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Runs from every constructor; itemHeight must be set before any row is built, and the
	 * container is the scroll view's single child.
	 */
	private void init() {
		setVerticalScrollBarEnabled(false);
		itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		addView(container);
		linePaint.setColor(Color.GRAY);
		linePaint.setStrokeWidth(2);
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Copies the list, so later changes to the caller's list do not show; a kept index past the
	 * new end falls back to 0, e.g. index 30 with 28 items.
	 */
	public void setItems(List<String> list) {
		items.clear();
		items.addAll(list);
		if (selectedIndex >= items.size()) {
			selectedIndex = 0;
		}
		rebuild();
	}

	public void setOffset(int offset) {
		this.offset = offset;
		rebuild();
	}

	/** Selects the item at this index of the list given to setItems. */
	public void setSeletion(int position) {
		// Out-of-range positions, and any position on an empty list, are ignored and the old
		// selection stays.
		if (position < 0 || position >= items.size()) {
			return;
		}
		selectedIndex = position;
		refreshColors();
		// Posted so the scroll runs after pending layout; ScrollView clamps scrollTo to the
		// child's current height, which may still be the old one.
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, selectedIndex * itemHeight);
			}
		});
	}

	public int getSeletedIndex() {
		return selectedIndex;
	}

	public String getSeletedItem() {
		return items.isEmpty() ? null : items.get(selectedIndex);
	}

	private void rebuild() {
		container.removeAllViews();
		for (int i = 0; i < offset; i++) {
			container.addView(makeItem(""));
		}
		for (String item : items) {
			container.addView(makeItem(item));
		}
		for (int i = 0; i < offset; i++) {
			container.addView(makeItem(""));
		}
		refreshColors();
		requestLayout();
		setSeletion(selectedIndex);
	}

	private TextView makeItem(String text) {
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
		tv.setSingleLine(true);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		tv.setGravity(Gravity.CENTER);
		tv.setText(text);
		return tv;
	}

	/**
	 * The selected item sits at container index selectedIndex + offset because of the leading
	 * blanks, e.g. offset 1 and index 2 make row 3 black.
	 */
	private void refreshColors() {
		for (int i = 0; i < container.getChildCount(); i++) {
			TextView tv = (TextView) container.getChildAt(i);
			tv.setTextColor(i == selectedIndex + offset ? Color.BLACK : Color.LTGRAY);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Forces the height to exactly offset * 2 + 1 rows, whatever the parent asks, e.g. 3 rows
		// of 40 dp by default; the width follows the parent's spec.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Re-applies the selection's scroll after each layout unless a finger is down, so a
		// relayout leaves the selected item in the middle slot.
		if (!touching) {
			scrollTo(0, selectedIndex * itemHeight);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Each scroll step cancels and reposts the settle, so it runs only once 60 ms pass with no
		// scrolling; while touching, the up event posts it instead.
		removeCallbacks(settleTask);
		if (!touching) {
			postDelayed(settleTask, 60);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			touching = true;
			removeCallbacks(settleTask);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			touching = false;
			postDelayed(settleTask, 60);
		}
		return super.onTouchEvent(ev);
	}

	/** Snaps to the nearest item; once resting on it, selects it and tells the listener. */
	private void settle() {
		if (items.isEmpty()) {
			return;
		}
		// Rounds to the nearest row: with itemHeight 120, scrollY 170 gives 1.42 and so 1, while
		// 190 gives 1.58 and so 2; the result is then clamped to the item range.
		int index = Math.round(getScrollY() / (float) itemHeight);
		index = Math.max(0, Math.min(items.size() - 1, index));
		// While not aligned, smoothScrollTo's scroll changes post settle again, and a later run
		// that finds scrollY aligned makes the selection.
		if (getScrollY() != index * itemHeight) {
			smoothScrollTo(0, index * itemHeight);
			return;
		}
		selectedIndex = index;
		refreshColors();
		if (listener != null) {
			listener.onSelected(selectedIndex, items.get(selectedIndex));
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);
		// Canvas coordinates include the scroll, so getScrollY is added to keep the lines fixed on
		// screen around the middle row.
		int top = getScrollY() + offset * itemHeight;
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
	}
}
