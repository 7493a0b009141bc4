/* Stand-in for the Baidu map SDK's offline map manager: there are no offline cities here, so searches
 * find nothing, nothing is downloaded and no download is reported. */
package com.baidu.mapapi.map.offline;

import java.util.ArrayList;

public class MKOfflineMap {

	public static final int TYPE_DOWNLOAD_UPDATE = 0;

	private MKOfflineMapListener listener;

	public boolean init(MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	public ArrayList<MKOLSearchRecord> searchCity(String cityName) {
		return null;
	}

	public boolean start(int cityID) {
		return false;
	}

	public boolean pause(int cityID) {
		return false;
	}

	public MKOLUpdateElement getUpdateInfo(int cityID) {
		return null;
	}

	public ArrayList<MKOLUpdateElement> getAllUpdateInfo() {
		return null;
	}
}
