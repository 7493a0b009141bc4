/* Stand-in for the Baidu map SDK (a renderer): a filled polygon. */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public final class Polygon extends Overlay {

	private final List<LatLng> points;
	private final int fillColor;
	private final Stroke stroke;

	Polygon(PolygonOptions options) {
		points = options.points;
		fillColor = options.fillColor;
		stroke = options.stroke;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	@Override
	void draw(Canvas canvas, BaiduMap map) {
		// A two-point polygon is still drawn here, while Baidu's PolygonOptions throws for fewer
		// than three points.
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
		path.close();
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColor);
		canvas.drawPath(path, paint);
		if (stroke != null) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke.strokeWidth);
			paint.setColor(stroke.color);
			canvas.drawPath(path, paint);
		}
	}
}
