/* Stand-in for AndroidPicker's WheelView (not served): a vertical scroller of text items, offset items
 * shown above and below the selected one, which lies between two lines; scrolling selects and snaps. */
package cn.qqtheme.framework.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(boolean isUserScroll, int selectedIndex, String item);
	}

	private final LinearLayout views;
	private final List<String> items = new ArrayList<String>();
	private final Paint linePaint = new Paint();
	private int textSize = 16;
	private int textColorNormal = 0xFF999999;
	private int textColorFocus = 0xFF0288CE;
	private boolean lineVisible = true;
	private int offset = 1;
	private int selectedIndex = -1;
	private boolean userScroll;
	private OnWheelViewListener onWheelViewListener;

	public WheelView(Context context) {
		super(context);
		setVerticalScrollBarEnabled(false);
		views = new LinearLayout(context);
		views.setOrientation(LinearLayout.VERTICAL);
		addView(views);
		linePaint.setColor(0xFF0288CE);
		linePaint.setStrokeWidth(2);
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setTextColor(int textColorNormal, int textColorFocus) {
		this.textColorNormal = textColorNormal;
		this.textColorFocus = textColorFocus;
	}

	public void setLineVisible(boolean lineVisible) {
		this.lineVisible = lineVisible;
	}

	public void setLineColor(int lineColor) {
		linePaint.setColor(lineColor);
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		this.onWheelViewListener = listener;
	}

	/** Fills the wheel and selects the given item (the first one when it is not among them). */
	public void setItems(List<String> list, String selected) {
		items.clear();
		items.addAll(list);
		views.removeAllViews();
		int h = itemHeight();
		for (int i = 0; i < offset; i++) {
			views.addView(makeText(""), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
		}
		for (String item : items) {
			views.addView(makeText(item), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
		}
		for (int i = 0; i < offset; i++) {
			views.addView(makeText(""), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
		}
		setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, h * (offset * 2 + 1)));
		int index = Math.max(0, items.indexOf(selected));
		selectedIndex = -1;
		select(index, false);
		final int y = index * h;
		post(new Runnable() {
			@Override
			public void run() {
				scrollTo(0, y);
			}
		});
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public String getSelectedItem() {
		return selectedIndex >= 0 && selectedIndex < items.size() ? items.get(selectedIndex) : "";
	}

	private TextView makeText(String text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setTextSize(textSize);
		tv.setGravity(Gravity.CENTER);
		int pad = itemHeight() / 6;
		tv.setPadding(pad * 3, 0, pad * 3, 0);
		return tv;
	}

	private int itemHeight() {
		return (int) (textSize * 2.2f * getResources().getDisplayMetrics().density + 0.5f);
	}

	private void select(int index, boolean fromUser) {
		if (items.isEmpty()) {
			return;
		}
		index = Math.max(0, Math.min(items.size() - 1, index));
		if (index == selectedIndex) {
			return;
		}
		selectedIndex = index;
		for (int i = 0; i < items.size(); i++) {
			TextView tv = (TextView) views.getChildAt(i + offset);
			tv.setTextColor(i == index ? textColorFocus : textColorNormal);
		}
		if (onWheelViewListener != null) {
			onWheelViewListener.onSelected(fromUser, index, items.get(index));
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		int h = itemHeight();
		select((t + h / 2) / h, userScroll);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			userScroll = true;
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			boolean r = super.onTouchEvent(ev);
			post(new Runnable() {
				@Override
				public void run() {
					smoothScrollTo(0, Math.max(0, selectedIndex) * itemHeight());
				}
			});
			return r;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (lineVisible) {
			int h = itemHeight();
			float top = getScrollY() + offset * h;
			canvas.drawLine(0, top, getWidth(), top, linePaint);
			canvas.drawLine(0, top + h, getWidth(), top + h, linePaint);
		}
	}
}
