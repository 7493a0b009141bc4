/* Stand-in for the Baidu map SDK (a renderer): a polygon to add. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public final class PolygonOptions extends OverlayOptions {

	List<LatLng> points = new ArrayList<LatLng>();
	int fillColor = 0xFF000000;
	Stroke stroke;

	public PolygonOptions points(List<LatLng> points) {
		// Any count is accepted; Baidu throws for fewer than three points.
		this.points = new ArrayList<LatLng>(points);
		return this;
	}

	public PolygonOptions fillColor(int fillColor) {
		this.fillColor = fillColor;
		return this;
	}

	public PolygonOptions stroke(Stroke stroke) {
		this.stroke = stroke;
		return this;
	}

	@Override
	Overlay create() {
		return new Polygon(this);
	}
}
