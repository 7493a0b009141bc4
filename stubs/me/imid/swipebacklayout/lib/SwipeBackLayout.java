/* Stand-in for SwipeBackLayout (not served): a plain layout that keeps its edge and scrim settings;
 * no swipe gesture closes the screen here. */
package me.imid.swipebacklayout.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

	public static final int EDGE_LEFT = 1;

	private int edgeFlags = EDGE_LEFT;
	private int scrimColor = 0x99000000;

	public SwipeBackLayout(Context context) {
		super(context);
	}

	public void setEdgeTrackingEnabled(int edgeFlags) {
		this.edgeFlags = edgeFlags;
	}

	public void setScrimColor(int color) {
		this.scrimColor = color;
	}
}
