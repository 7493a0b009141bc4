/* Stand-in for AndroidPicker's WheelPicker (not served): a ConfirmPopup holding the wheel settings. */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;

import cn.qqtheme.framework.popup.ConfirmPopup;

public abstract class WheelPicker extends ConfirmPopup<View> {

	protected int textSize = 16;
	protected int textColorNormal = 0xFF999999;
	protected int textColorFocus = 0xFF0288CE;
	protected int lineColor = 0xFF0288CE;
	protected boolean lineVisible = true;
	protected int offset = 1;

	public WheelPicker(Activity activity) {
		super(activity);
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/** Colour of the selected item. */
	public void setTextColor(int textColorFocus) {
		this.textColorFocus = textColorFocus;
	}

	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}
}
