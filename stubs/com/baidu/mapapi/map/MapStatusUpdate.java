/* Stand-in for the Baidu map SDK (a renderer): a change of map status. */
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

	final MapStatus status;

	MapStatusUpdate(MapStatus status) {
		this.status = status;
	}

	MapStatus apply(MapStatus current) {
		return MapStatus.Builder.merge(status, current);
	}
}
