/* Stand-in for the Baidu search SDK's GeoCoder (a remote service): it knows the places that a run or
 * test sets with addTestPlace, and answers a reverse lookup with the nearest of them within 500 m
 * (address and city), else "not found"; later, on the main looper, to the listener set at that time. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class GeoCoder {

	private static final double REACH_METRES = 500;
	private static final List<ReverseGeoCodeResult> PLACES = new ArrayList<ReverseGeoCodeResult>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;
	private boolean destroyed;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	/** Run/test hook: a place that reverse lookups can find. */
	public static void addTestPlace(LatLng point, String address, String city) {
		PLACES.add(new ReverseGeoCodeResult(point, address, city));
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		if (destroyed || option == null || option.location == null) {
			return false;
		}
		ReverseGeoCodeResult nearest = null;
		double best = REACH_METRES;
		for (ReverseGeoCodeResult place : PLACES) {
			double d = DistanceUtil.getDistance(option.location, place.location);
			if (d <= best) {
				best = d;
				nearest = place;
			}
		}
		final ReverseGeoCodeResult result = nearest != null ? nearest : new ReverseGeoCodeResult();
		if (nearest == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		destroyed = true;
		listener = null;
	}
}
