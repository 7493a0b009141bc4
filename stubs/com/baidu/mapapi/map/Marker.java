/* Stand-in for the Baidu map SDK (a renderer): an icon at a point, drawn by its anchor and rotated counter-clockwise by its rotation. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

	private LatLng position;
	private BitmapDescriptor icon;
	private String title;
	private float rotate;
	private boolean draggable;
	private final float anchorX;
	private final float anchorY;
	private final RectF bounds = new RectF();

	Marker(MarkerOptions options) {
		position = options.position;
		icon = options.icon;
		title = options.title;
		anchorX = options.anchorX;
		anchorY = options.anchorY;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		changed();
	}

	public void setIcon(BitmapDescriptor icon) {
		this.icon = icon;
		changed();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public float getRotate() {
		return rotate;
	}

	public void setRotate(float rotate) {
		this.rotate = rotate;
		changed();
	}

	/**
	 * The flag is stored but nothing reads it, so the marker cannot be dragged, unlike the real
	 * SDK, where a draggable marker moves with a long press and drag.
	 */
	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	/** Draws this marker above the others. */
	public void setToTop() {
		if (map != null) {
			map.toTop(this);
		}
	}

	/** Whether the point (view pixels) lies on the icon as last drawn. */
	boolean hit(float x, float y) {
		return bounds.contains(x, y);
	}

	@Override
	void draw(Canvas canvas, BaiduMap map) {
		if (position == null) {
			return;
		}
		float[] p = map.toScreen(position);
		Bitmap bitmap = icon == null ? null : icon.bitmap(map.resources());
		int w = bitmap == null ? 20 : bitmap.getWidth();
		int h = bitmap == null ? 20 : bitmap.getHeight();
		float left = p[0] - w * anchorX;
		float top = p[1] - h * anchorY;
		bounds.set(left, top, left + w, top + h);
		canvas.save();
		canvas.rotate(-rotate, p[0], p[1]);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, left, top, null);
		} else {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(0xFFE53935);
			canvas.drawCircle(left + w / 2f, top + h / 2f, w / 2f, paint);
		}
		canvas.restore();
	}
}
