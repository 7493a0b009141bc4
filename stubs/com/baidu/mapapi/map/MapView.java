/* Stand-in for the Baidu map SDK (a renderer): a plain View that draws the overlays its BaiduMap keeps
 * as simple shapes on a plain background (no tiles), with the user's location and the info window.
 * A tap selects the topmost marker under it, else reports a map click; a drag pans the map. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap(this);
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private boolean zoomControlsShown = true;
	private float downX;
	private float downY;
	private float lastX;
	private float lastY;
	private boolean dragging;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public BaiduMap getMap() {
		return map;
	}

	public void showZoomControls(boolean show) {
		zoomControlsShown = show;
		invalidate();
	}

	/**
	 * All four lifecycle methods do nothing here, while the real SDK uses them to create, resume,
	 * pause and free the map's rendering.
	 */
	public void onCreate(Context context, Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFEDE9E0);
		for (Overlay overlay : new ArrayList<Overlay>(map.overlays())) {
			overlay.draw(canvas, map);
		}
		MyLocationData me = map.myLocationData();
		if (me != null) {
			float[] p = map.toScreen(new LatLng(me.latitude, me.longitude));
			MyLocationConfiguration config = map.myLocationConfiguration();
			Bitmap icon = config == null || config.customMarker == null ? null : config.customMarker.bitmap(getResources());
			if (icon != null) {
				canvas.drawBitmap(icon, p[0] - icon.getWidth() / 2f, p[1] - icon.getHeight() / 2f, null);
			} else {
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xFF1E88E5);
				canvas.drawCircle(p[0], p[1], 10, paint);
			}
		}
		InfoWindow info = map.infoWindow();
		if (info != null && info.view != null && info.position != null) {
			View v = info.view;
			v.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
			v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
			float[] p = map.toScreen(info.position);
			canvas.save();
			canvas.translate(p[0] - v.getMeasuredWidth() / 2f, p[1] - v.getMeasuredHeight() + info.yOffset);
			v.draw(canvas);
			canvas.restore();
		}
		// The zoom controls are a plain white rectangle that ignores taps, unlike the real SDK's
		// working zoom buttons.
		if (zoomControlsShown) {
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFFFFFFFF);
			canvas.drawRect(getWidth() - 60, getHeight() - 130, getWidth() - 10, getHeight() - 10, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a one-finger drag pans the map; pinch zoom and rotation, which the real map
		// supports, are not handled.
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = event.getX();
				downY = lastY = event.getY();
				dragging = false;
				return true;
			case MotionEvent.ACTION_MOVE: {
				float x = event.getX();
				float y = event.getY();
				int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
				if (!dragging && Math.hypot(x - downX, y - downY) > slop) {
					dragging = true;
					map.reportStart(map.status(), BaiduMap.OnMapStatusChangeListener.REASON_GESTURE);
				}
				if (dragging) {
					MapStatus s = map.status();
					LatLng target = map.fromScreen(getWidth() / 2f - (x - lastX), getHeight() / 2f - (y - lastY));
					map.setStatus(new MapStatus(target, s.zoom, s.rotate, s.overlook, null),
							BaiduMap.OnMapStatusChangeListener.REASON_GESTURE, false);
					map.reportChange();
					lastX = x;
					lastY = y;
				}
				return true;
			}
			case MotionEvent.ACTION_UP:
				if (dragging) {
					dragging = false;
					map.reportFinish();
				} else {
					performClick();
					tap(event.getX(), event.getY());
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					dragging = false;
					map.reportFinish();
				}
				return true;
			default:
				return true;
		}
	}

	@Override
	public boolean performClick() {
		return super.performClick();
	}

	private void tap(float x, float y) {
		List<Overlay> overlays = map.overlays();
		for (int i = overlays.size() - 1; i >= 0; i--) {
			Overlay o = overlays.get(i);
			if (o instanceof Marker && ((Marker) o).hit(x, y)) {
				if (map.markerClickListener() != null) {
					map.markerClickListener().onMarkerClick((Marker) o);
				}
				return;
			}
		}
		MyLocationData me = map.myLocationData();
		if (me != null && map.myLocationClickListener() != null) {
			float[] p = map.toScreen(new LatLng(me.latitude, me.longitude));
			if (Math.hypot(p[0] - x, p[1] - y) < 30) {
				map.myLocationClickListener().onMyLocationClick();
				return;
			}
		}
		if (map.mapClickListener() != null) {
			map.mapClickListener().onMapClick(map.fromScreen(x, y));
		}
	}
}
