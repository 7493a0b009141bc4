/* Stand-in for the Hyphenate helpdesk UI kit's UIProvider: keeps the application context. */
package com.hyphenate.helpdesk.easeui;

import android.content.Context;

public class UIProvider {
	private static final UIProvider INSTANCE = new UIProvider();
	private Context context;

	public static UIProvider getInstance() {
		return INSTANCE;
	}

	public void init(Context context) {
		this.context = context.getApplicationContext();
	}

	public Context getContext() {
		return context;
	}
}
