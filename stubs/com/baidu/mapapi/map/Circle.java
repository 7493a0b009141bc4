/* Stand-in for the Baidu map SDK (a renderer): a circle of a radius in metres. */
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.baidu.mapapi.model.LatLng;

public final class Circle extends Overlay {

	private LatLng center;
	private int radius;
	private final int fillColor;
	private final Stroke stroke;

	Circle(CircleOptions options) {
		center = options.center;
		radius = options.radius;
		fillColor = options.fillColor;
		stroke = options.stroke;
	}

	public void setCenter(LatLng center) {
		this.center = center;
		changed();
	}

	public void setRadius(int radius) {
		this.radius = radius;
		changed();
	}

	@Override
	void draw(Canvas canvas, BaiduMap map) {
		if (center == null) {
			return;
		}
		float[] c = map.toScreen(center);
		// a point radius metres north of the centre gives the radius in pixels
		float[] n = map.toScreen(new LatLng(center.latitude + radius / 111320.0, center.longitude));
		float r = Math.abs(c[1] - n[1]);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(fillColor);
		canvas.drawCircle(c[0], c[1], r, paint);
		if (stroke != null) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(stroke.strokeWidth);
			paint.setColor(stroke.color);
			canvas.drawCircle(c[0], c[1], r, paint);
		}
	}
}
