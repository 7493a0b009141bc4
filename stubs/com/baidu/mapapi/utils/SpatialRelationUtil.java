/* Stand-in for the Baidu map SDK's SpatialRelationUtil: point in polygon by ray casting. */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class SpatialRelationUtil {

	public static boolean isPolygonContainsPoint(List<LatLng> points, LatLng point) {
		if (points == null || point == null || points.size() < 3) {
			return false;
		}
		boolean inside = false;
		int n = points.size();
		for (int i = 0, j = n - 1; i < n; j = i++) {
			LatLng a = points.get(i);
			LatLng b = points.get(j);
			if ((a.latitude > point.latitude) != (b.latitude > point.latitude)) {
				double x = (b.longitude - a.longitude) * (point.latitude - a.latitude)
						/ (b.latitude - a.latitude) + a.longitude;
				if (point.longitude < x) {
					inside = !inside;
				}
			}
		}
		return inside;
	}
}
