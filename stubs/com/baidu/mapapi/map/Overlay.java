/* Stand-in for the Baidu map SDK (a renderer): something drawn on the map; kept by its BaiduMap until removed. */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.os.Bundle;

public abstract class Overlay {

	BaiduMap map;
	private Bundle extraInfo;

	public void remove() {
		if (map != null) {
			map.removeOverlay(this);
			map = null;
		}
	}

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}

	void changed() {
		if (map != null) {
			map.redraw();
		}
	}

	abstract void draw(Canvas canvas, BaiduMap map);
}
