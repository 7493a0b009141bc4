/* Stand-in for the Baidu location SDK's LocationClient (a location device): it reports the location
 * that a run or test sets with setTestLocation (none set: nothing is reported). Fixes are delivered
 * later, on the main looper: after start(), every scan span while started, and to started clients
 * when a new location is set. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static final Handler HANDLER = new Handler(Looper.getMainLooper());
	private static final List<LocationClient> STARTED = new ArrayList<LocationClient>();
	private static BDLocation testLocation;

	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			deliver();
			if (option.scanSpan >= 1000) {
				HANDLER.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	/** Test/run hook: the device's location from now on (bd09ll degrees, accuracy in metres). */
	public static void setTestLocation(final double latitude, final double longitude, final float radius) {
		testLocation = new BDLocation(latitude, longitude, radius, BDLocation.TypeGpsLocation);
		HANDLER.post(new Runnable() {
			@Override
			public void run() {
				for (LocationClient c : new ArrayList<LocationClient>(STARTED)) {
					c.deliver();
				}
			}
		});
	}

	/** Test/run hook: the device has no location any more (nothing is reported). */
	public static void clearTestLocation() {
		testLocation = null;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		STARTED.add(this);
		HANDLER.post(tick);
	}

	public void stop() {
		started = false;
		STARTED.remove(this);
		HANDLER.removeCallbacks(tick);
	}

	public boolean isStarted() {
		return started;
	}

	private void deliver() {
		BDLocation location = testLocation;
		if (!started || location == null) {
			return;
		}
		for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
			l.onReceiveLocation(location);
		}
	}
}
