package com.synoza.dogness.util2;

import android.graphics.Point;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.model.LatLng;

/**
 * Map helpers.
 */
public class MapUtils {

	/** A GPS (WGS-84) point as a Baidu (BD-09) map point. */
	public static LatLng convertFromGps(LatLng gps) {
		double[] bd = CoordinateTransform.wgs84ToBd09(gps.latitude, gps.longitude);
		return new LatLng(bd[0], bd[1]);
	}

	/** Distance in screen pixels between two points on the map as it is shown now. */
	public static float pixelDistance(BaiduMap map, LatLng a, LatLng b) {
		Point pa = map.getProjection().toScreenLocation(a);
		Point pb = map.getProjection().toScreenLocation(b);
		return (float) Math.hypot(pa.x - pb.x, pa.y - pb.y);
	}
}
