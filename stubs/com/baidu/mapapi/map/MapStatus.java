/* Stand-in for the Baidu map SDK (a renderer): the map's centre, zoom, rotation and the region in view. */
package com.baidu.mapapi.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatus implements Parcelable {

	public final LatLng target;
	public final float zoom;
	public final float rotate;
	public final float overlook;
	/** The region in view (set on the status that BaiduMap.getMapStatus returns). */
	public final LatLngBounds bound;

	MapStatus(LatLng target, float zoom, float rotate, float overlook, LatLngBounds bound) {
		this.target = target;
		this.zoom = zoom;
		this.rotate = rotate;
		this.overlook = overlook;
		this.bound = bound;
	}

	MapStatus withBound(LatLngBounds bound) {
		return new MapStatus(target, zoom, rotate, overlook, bound);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(target, flags);
		dest.writeFloat(zoom);
		dest.writeFloat(rotate);
		dest.writeFloat(overlook);
		dest.writeInt(bound == null ? 0 : 1);
		if (bound != null) {
			dest.writeParcelable(bound.northeast, flags);
			dest.writeParcelable(bound.southwest, flags);
		}
	}

	public static final Creator<MapStatus> CREATOR = new Creator<MapStatus>() {
		@Override
		public MapStatus createFromParcel(Parcel in) {
			ClassLoader cl = LatLng.class.getClassLoader();
			LatLng target = in.readParcelable(cl);
			float zoom = in.readFloat();
			float rotate = in.readFloat();
			float overlook = in.readFloat();
			LatLngBounds bound = null;
			if (in.readInt() == 1) {
				LatLng ne = in.readParcelable(cl);
				LatLng sw = in.readParcelable(cl);
				bound = new LatLngBounds.Builder().include(ne).include(sw).build();
			}
			return new MapStatus(target, zoom, rotate, overlook, bound);
		}

		@Override
		public MapStatus[] newArray(int size) {
			return new MapStatus[size];
		}
	};

	/**
	 * Only target and zoom can be set here, unlike the real builder, which also sets rotation and
	 * overlook; those always come from the current status through merge.
	 */
	public static final class Builder {
		private LatLng target;
		private float zoom = Float.NaN;
		private float rotate = Float.NaN;
		private float overlook = Float.NaN;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(target, zoom, rotate, overlook, null);
		}

		/** Fills what the builder left unset from the current status. */
		static MapStatus merge(MapStatus update, MapStatus current) {
			return new MapStatus(update.target != null ? update.target : current.target,
					Float.isNaN(update.zoom) ? current.zoom : update.zoom,
					Float.isNaN(update.rotate) ? current.rotate : update.rotate,
					Float.isNaN(update.overlook) ? current.overlook : update.overlook, null);
		}
	}
}
