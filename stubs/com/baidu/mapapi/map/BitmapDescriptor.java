/* Stand-in for the Baidu map SDK (a renderer): an icon, either a bitmap or a drawable resource read when drawn. */
package com.baidu.mapapi.map;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {

	private Bitmap bitmap;
	private final int resourceId;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
		this.resourceId = 0;
	}

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	/** The icon's bitmap; a resource is decoded with the given resources the first time. */
	Bitmap bitmap(Resources resources) {
		if (bitmap == null && resourceId != 0 && resources != null) {
			bitmap = BitmapFactory.decodeResource(resources, resourceId);
		}
		return bitmap;
	}
}
