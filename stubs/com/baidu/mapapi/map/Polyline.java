/* Stand-in for the Baidu map SDK (a renderer): a line through points. */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polyline extends Overlay {

	private final List<LatLng> points;
	private final int width;
	private final int color;

	Polyline(PolylineOptions options) {
		points = options.points;
		width = options.width;
		color = options.color;
	}

	@Override
	void draw(Canvas canvas, BaiduMap map) {
		// Under two points nothing is drawn; Baidu's PolylineOptions throws for them instead.
		if (points.size() < 2) {
			return;
		}
		Path path = new Path();
		for (int i = 0; i < points.size(); i++) {
			float[] p = map.toScreen(points.get(i));
			if (i == 0) {
				path.moveTo(p[0], p[1]);
			} else {
				path.lineTo(p[0], p[1]);
			}
		}
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(width);
		paint.setColor(color);
		canvas.drawPath(path, paint);
	}
}
