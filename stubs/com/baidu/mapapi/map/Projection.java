/* Stand-in for the Baidu map SDK (a renderer): converts between map points and view pixels (Web Mercator at the current zoom). */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public final class Projection {

	private final BaiduMap map;

	Projection(BaiduMap map) {
		this.map = map;
	}

	public Point toScreenLocation(LatLng location) {
		float[] xy = map.toScreen(location);
		return new Point(Math.round(xy[0]), Math.round(xy[1]));
	}
}
