/*
 * Adds a tap-to-clear icon at the right end of an emoji-filtering edit text. The icon is set or
 * removed as the right compound drawable by one rule, focus plus non-empty text, applied from both
 * onFocusChanged and afterTextChanged. A touch released over the icon empties the field.
 */
package com.synoza.dogness.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.synoza.dogness.R;

/**
 * Emoji-filtering edit text with a clear button at its right end: the button shows while the
 * field has focus and text, and a tap on it empties the field.
 */
public class ClearEditText extends BaseEditText {

	private Drawable clearDrawable;
	private boolean hasFocus;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Uses a right drawable given in the layout if there is one, else the built-in clear icon.
		clearDrawable = getCompoundDrawables()[2];
		if (clearDrawable == null) {
			clearDrawable = getResources().getDrawable(R.drawable.edit_clear);
		}
		// setCompoundDrawables draws with the drawable's own bounds, so they must be set here or
		// the icon would have no size.
		clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		// Keeps the left, top and bottom drawables and swaps only the right one.
		setCompoundDrawables(d[0], d[1], visible ? clearDrawable : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The hit zone runs from where the total right padding begins, which takes in the icon
			// and its padding, to the inner edge of the plain right padding.
			boolean onClear = event.getX() > getWidth() - getTotalPaddingRight()
					&& event.getX() < getWidth() - getPaddingRight();
			if (onClear) {
				setText("");
			}
		}
		// The event still goes to the superclass so cursor and focus handling go on.
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		hasFocus = focused;
		// clearDrawable stays null until init runs after the superclass constructor, so callbacks
		// that come earlier skip the icon.
		if (clearDrawable != null) {
			setClearIconVisible(focused && length() > 0);
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
		super.afterTextChanged(editable);
		if (clearDrawable != null) {
			setClearIconVisible(hasFocus && length() > 0);
		}
	}
}
