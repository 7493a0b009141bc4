/* Stand-in for the Baidu map SDK's offline map manager (a map data service): it knows the cities that
 * a run or test sets with addTestCity (name and id) and finds them by name; start "downloads" one,
 * its ratio rising by 10 every 100 ms to 100, each step reported later, on the main looper, to the
 * listener as TYPE_DOWNLOAD_UPDATE; pause stops one that has not finished, start resumes it; destroy
 * stops them all and reports no more. */
package com.baidu.mapapi.map.offline;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class MKOfflineMap {

	public static final int TYPE_DOWNLOAD_UPDATE = 0;

	private static final Map<Integer, String> CITIES = new LinkedHashMap<Integer, String>();

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<Integer, MKOLUpdateElement> downloads = new LinkedHashMap<Integer, MKOLUpdateElement>();
	private final Map<Integer, Runnable> running = new LinkedHashMap<Integer, Runnable>();
	private MKOfflineMapListener listener;

	/** Run/test hook: a city (or package) that can be found and downloaded. */
	public static void addTestCity(String cityName, int cityID) {
		CITIES.put(cityID, cityName);
	}

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	public ArrayList<MKOLSearchRecord> searchCity(String cityName) {
		ArrayList<MKOLSearchRecord> records = new ArrayList<MKOLSearchRecord>();
		for (Map.Entry<Integer, String> city : CITIES.entrySet()) {
			if (city.getValue().equals(cityName)) {
				MKOLSearchRecord record = new MKOLSearchRecord();
				record.cityID = city.getKey();
				record.cityName = city.getValue();
				records.add(record);
			}
		}
		return records;
	}

	public boolean start(final int cityID) {
		if (!CITIES.containsKey(cityID)) {
			return false;
		}
		if (!downloads.containsKey(cityID)) {
			MKOLUpdateElement element = new MKOLUpdateElement();
			element.cityID = cityID;
			element.cityName = CITIES.get(cityID);
			downloads.put(cityID, element);
		}
		final MKOLUpdateElement element = downloads.get(cityID);
		if (element.ratio >= 100 || running.containsKey(cityID)) {
			return true;
		}
		Runnable step = new Runnable() {
			@Override
			public void run() {
				element.ratio = Math.min(100, element.ratio + 10);
				if (element.ratio < 100) {
					handler.postDelayed(this, 100);
				} else {
					running.remove(cityID);
				}
				if (listener != null) {
					listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
				}
			}
		};
		running.put(cityID, step);
		handler.postDelayed(step, 100);
		return true;
	}

	public boolean pause(int cityID) {
		Runnable step = running.remove(cityID);
		if (step == null) {
			return false;
		}
		handler.removeCallbacks(step);
		return true;
	}

	public void destroy() {
		for (Runnable step : running.values()) {
			handler.removeCallbacks(step);
		}
		running.clear();
		listener = null;
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		return downloads.get(cityID);
	}

	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		return new ArrayList<MKOLUpdateElement>(downloads.values());
	}
}
