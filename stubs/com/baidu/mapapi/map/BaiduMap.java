/* Stand-in for the Baidu map SDK (a renderer): keeps the map status, listeners, overlays, the info
 * window and the user's location for its MapView, which draws them. Status changes asked by the app
 * are reported to the listener later, on the main looper. */
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnMyLocationClickListener {
		boolean onMyLocationClick();
	}

	public interface OnMapStatusChangeListener {
		int REASON_GESTURE = 1;
		int REASON_API_ANIMATION = 2;
		int REASON_DEVELOPER_ANIMATION = 3;

		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChangeStart(MapStatus status, int reason);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	static final float MIN_ZOOM = 3f;
	static final float MAX_ZOOM = 21f;

	private final MapView view;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final UiSettings uiSettings = new UiSettings();
	private MapStatus status = new MapStatus(new LatLng(39.914935, 116.403119), 12f, 0f, 0f, null);
	private OnMapClickListener mapClickListener;
	private OnMarkerClickListener markerClickListener;
	private OnMyLocationClickListener myLocationClickListener;
	private OnMapStatusChangeListener statusChangeListener;
	private InfoWindow infoWindow;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;
	private MyLocationConfiguration myLocationConfiguration;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
		myLocationClickListener = listener;
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusChangeListener = listener;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	/** The current status, with the region the view shows. */
	public MapStatus getMapStatus() {
		return status.withBound(visibleBounds());
	}

	public void animateMapStatus(MapStatusUpdate update) {
		// The real SDK animates the change over time and reports it as it goes; here the status
		// jumps at once, and start, change and finish are reported together on the next
		// main-looper turn.
		setStatus(update.apply(status), OnMapStatusChangeListener.REASON_DEVELOPER_ANIMATION, true);
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create();
		overlay.map = this;
		overlays.add(overlay);
		redraw();
		return overlay;
	}

	public void clear() {
		for (Overlay o : overlays) {
			o.map = null;
		}
		overlays.clear();
		infoWindow = null;
		redraw();
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
		redraw();
	}

	public void hideInfoWindow() {
		infoWindow = null;
		redraw();
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		redraw();
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
		redraw();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
		myLocationConfiguration = configuration;
		redraw();
	}

	/** Draws the view into a bitmap (the whole view when rect is null) and hands it over later. */
	public void snapshotScope(final Rect rect, final SnapshotReadyCallback callback) {
		// The snapshot holds only what this view draws, which is the plain background and simple
		// shapes, not the rendered map that the real SDK captures.
		handler.post(new Runnable() {
			@Override
			public void run() {
				int w = Math.max(1, view.getWidth());
				int h = Math.max(1, view.getHeight());
				Bitmap full = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				view.draw(new Canvas(full));
				Bitmap shot = full;
				if (rect != null) {
					Rect r = new Rect(rect);
					if (r.intersect(0, 0, w, h)) {
						shot = Bitmap.createBitmap(full, r.left, r.top, r.width(), r.height());
					}
				}
				callback.onSnapshotReady(shot);
			}
		});
	}

	// ---- used by MapView and the overlays ----

	void removeOverlay(Overlay overlay) {
		overlays.remove(overlay);
		redraw();
	}

	void toTop(Overlay overlay) {
		if (overlays.remove(overlay)) {
			overlays.add(overlay);
			redraw();
		}
	}

	void redraw() {
		view.postInvalidate();
	}

	Resources resources() {
		return view.getResources();
	}

	List<Overlay> overlays() {
		return overlays;
	}

	InfoWindow infoWindow() {
		return infoWindow;
	}

	MyLocationData myLocationData() {
		return myLocationEnabled ? myLocationData : null;
	}

	MyLocationConfiguration myLocationConfiguration() {
		return myLocationConfiguration;
	}

	OnMapClickListener mapClickListener() {
		return mapClickListener;
	}

	OnMarkerClickListener markerClickListener() {
		return markerClickListener;
	}

	OnMyLocationClickListener myLocationClickListener() {
		return myLocationClickListener;
	}

	MapStatus status() {
		return status;
	}

	/** Sets the status; later = report to the listener on the main looper, else report now (gestures). */
	void setStatus(MapStatus newStatus, final int reason, boolean later) {
		float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newStatus.zoom));
		final MapStatus s = new MapStatus(newStatus.target, zoom, newStatus.rotate, newStatus.overlook, null);
		status = s;
		redraw();
		if (later) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					reportStart(s, reason);
					reportChange();
					reportFinish();
				}
			});
		}
	}

	void reportStart(MapStatus s, int reason) {
		if (statusChangeListener != null) {
			MapStatus withBound = s.withBound(visibleBounds());
			statusChangeListener.onMapStatusChangeStart(withBound);
			statusChangeListener.onMapStatusChangeStart(withBound, reason);
		}
	}

	void reportChange() {
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChange(getMapStatus());
		}
	}

	void reportFinish() {
		if (statusChangeListener != null) {
			statusChangeListener.onMapStatusChangeFinish(getMapStatus());
		}
	}

	/** World size in pixels at the current zoom (256-pixel tiles, Web Mercator). */
	private double worldSize() {
		return 256.0 * Math.pow(2, status.zoom);
	}

	private static double mercatorX(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	private static double mercatorY(double latitude) {
		double lat = Math.max(-85.05112878, Math.min(85.05112878, latitude));
		double rad = Math.toRadians(lat);
		return (1 - Math.log(Math.tan(rad) + 1 / Math.cos(rad)) / Math.PI) / 2;
	}

	/** View pixel of a point. */
	float[] toScreen(LatLng point) {
		double size = worldSize();
		double dx = (mercatorX(point.longitude) - mercatorX(status.target.longitude)) * size;
		double dy = (mercatorY(point.latitude) - mercatorY(status.target.latitude)) * size;
		return new float[] { (float) (view.getWidth() / 2.0 + dx), (float) (view.getHeight() / 2.0 + dy) };
	}

	/** Point at a view pixel. */
	LatLng fromScreen(float x, float y) {
		double size = worldSize();
		double mx = mercatorX(status.target.longitude) + (x - view.getWidth() / 2.0) / size;
		double my = mercatorY(status.target.latitude) + (y - view.getHeight() / 2.0) / size;
		double longitude = mx * 360.0 - 180.0;
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
		return new LatLng(latitude, longitude);
	}

	private LatLngBounds visibleBounds() {
		return new LatLngBounds.Builder().include(fromScreen(0, 0))
				.include(fromScreen(view.getWidth(), view.getHeight())).build();
	}
}
