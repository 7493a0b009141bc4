package com.synoza.dogness.fragment.base;

import android.view.View;

import net.tsz.afinal.FinalActivity;

/**
 * Base of the controllers that drive a part of a fragment's view: the subclass's @ViewInject fields
 * are injected from that view when it is constructed.
 */
public abstract class BaseControl {

	public BaseControl(View view) {
		FinalActivity.initInjectedView(this, view);
	}
}
