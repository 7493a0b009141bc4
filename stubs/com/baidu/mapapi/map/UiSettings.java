/* Stand-in for the Baidu map SDK (a renderer): the map's gesture switches. */
package com.baidu.mapapi.map;

public final class UiSettings {

	boolean rotateGesturesEnabled = true;

	UiSettings() {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}
}
