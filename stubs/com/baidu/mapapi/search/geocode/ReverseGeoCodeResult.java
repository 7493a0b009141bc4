/* Stand-in for the Baidu search SDK's ReverseGeoCodeResult (point to address). */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {

	public static class AddressComponent {
		public String city;
	}

	final LatLng location;
	private String address;
	private AddressComponent addressDetail;

	ReverseGeoCodeResult() {
		location = null;
	}

	ReverseGeoCodeResult(LatLng location, String address, String city) {
		this.location = location;
		this.address = address;
		addressDetail = new AddressComponent();
		addressDetail.city = city;
	}

	public String getAddress() {
		return address;
	}

	public AddressComponent getAddressDetail() {
		return addressDetail;
	}
}
