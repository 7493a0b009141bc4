/* Stand-in for AndroidPicker's OptionPicker (not served): one wheel of the given options. */
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.view.View;

import cn.qqtheme.framework.widget.WheelView;

import java.util.ArrayList;
import java.util.Arrays;

public class OptionPicker extends WheelPicker {

	protected ArrayList<String> options = new ArrayList<String>();
	protected String selectedOption = "";

	public OptionPicker(Activity activity, String[] options) {
		super(activity);
		this.options.addAll(Arrays.asList(options));
		if (!this.options.isEmpty()) {
			selectedOption = this.options.get(0);
		}
	}

	@Override
	protected View makeCenterView() {
		WheelView wheel = new WheelView(activity);
		wheel.setTextSize(textSize);
		wheel.setTextColor(textColorNormal, textColorFocus);
		wheel.setLineVisible(lineVisible);
		wheel.setLineColor(lineColor);
		wheel.setOffset(offset);
		wheel.setItems(options, selectedOption);
		wheel.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
			@Override
			public void onSelected(boolean isUserScroll, int selectedIndex, String item) {
				selectedOption = item;
			}
		});
		return wheel;
	}
}
