/*
 * Lets the user pick and save a home address on a Baidu map. On the first location fix, the map
 * centres on the device, drops a marker and reverse-geocodes that point into the address field.
 * After that, the marker follows the map centre as the user pans, and each finished pan geocodes
 * the new centre. Save sends the trimmed field text through UserService.updateProfile; on success
 * the returned user is stored, a result code is set and the screen closes. The MapView is passed
 * the activity's lifecycle calls.
 */
package com.synoza.dogness.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseFragmentActivity;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.UserDTO;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.widget.BaseEditText;

public class AddAddressActivity extends BaseFragmentActivity implements View.OnClickListener, BaiduMap.OnMapStatusChangeListener {
	// ui
	private TextView titleTv;
	private TextView saveTv;
	private ImageButton backIbtn;
	private BaseEditText addressEt;

	private MapView mapView;
	private BaiduMap baiduMap;
	private Marker marker;
	private LocationClient locationClient;
	/**
	 * Receives every location fix from locationClient; only the first one moves the map and places
	 * the marker.
	 */
	public AddressLocationReceiver locationListener = new AddressLocationReceiver();
	/**
	 * Set on the first fix so that later fixes update only the device position, not the camera or
	 * the marker.
	 */
	private boolean located = false;
	
	
	/**
	 * One geocoder serves every reverseGeocode call and is released in onDestroy.
	 */
	GeoCoder geoCoder = GeoCoder.newInstance();
	
	
	
	/**
	 * Runs after setContentView because it looks up the map view. The null check on baiduMap means
	 * the listener and location client are set up once. The scan span is 1000 * 2 * 60 = 120000
	 * ms, so a fix arrives about every two minutes. bd09ll asks for Baidu's own latitude/longitude
	 * coordinates, so fixes line up with the map overlays.
	 */
	private void initMap(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.map);
		
		this.mapView.onCreate(this, savedInstanceState);
		this.mapView.showZoomControls(false);


		if (baiduMap == null) {
			baiduMap = mapView.getMap();
			bindMapListener();
			this.baiduMap.setMyLocationEnabled(true);

			locationClient = new LocationClient(this);
			this.locationClient.registerLocationListener(this.locationListener);

			
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setCoorType("bd09ll");
			option.setIsNeedAddress(true);
			option.setScanSpan(1000 * 2 * 60);
			this.locationClient.setLocOption(option);
			this.locationClient.start();
		}
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);

		// initViews must run first because initViewStates and the click listeners use the views it
		// finds.
		initViews();
		initViewStates();
		initMap(savedInstanceState);
	}

	// get views
	private void initViews() {
		titleTv = (TextView) findViewById(R.id.tv_title);
		saveTv = (TextView) findViewById(R.id.tv_right);
		backIbtn = (ImageButton) findViewById(R.id.ibtn_left);
		addressEt = (BaseEditText) findViewById(R.id.et_my_address);
	}

	private void initViewStates() {
		backIbtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.user_address);
		saveTv.setVisibility(View.VISIBLE);
		saveTv.setText(R.string.save);
		// Prefills the field from the caller's "address" extra, so editing starts from the saved
		// value.
		addressEt.setText(getIntent().getStringExtra("address"));

		backIbtn.setOnClickListener(this);
		saveTv.setOnClickListener(this);
	}

	private void bindMapListener() {
		baiduMap.setOnMapStatusChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_left:
			finish();
			break;
		case R.id.tv_right:
			// A blank or whitespace-only entry shows a toast and sends nothing.
			if (TextUtils.isEmpty(this.addressEt.getText().toString().trim())) {
				MessageUtil.showToastById(this, R.string.cant_empty);
				return;
			}
			final String address = this.addressEt.getText().toString().trim();
			saveAddress(address);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Builds the callback handed to updateProfile. On success it casts the data to UserDTO, stores
	 * it with saveUser, returns EDIT_ADDRESS_REQUEST_CODE as the result and finishes. onStart and
	 * onError do nothing here, so after a failure the screen stays open.
	 */
	public ResultCallback setupStatusBar() {
		ResultCallback uiCallBack = new ResultCallback() {

			@Override
			public void onStart() {

			}

			@Override
			public void onSuccess(Object data) {

				UserDTO dto = (UserDTO) data;
				UserService.getInstance().saveUser(AddAddressActivity.this, dto);
				
				setResult(MyInfoAcitity.EDIT_ADDRESS_REQUEST_CODE);
				finish();
			}

			@Override
			public void onError(int status) {
			}
		};

		return uiCallBack;
	}
	
	private void saveAddress(String address) {
		try {
			
			// Only the address argument carries a value; every other profile argument is passed as
			// null.
			UserService.getInstance().updateProfile(this, null , null , null, null, null, address, null, null, null, null, null, setupStatusBar());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMapStatusChangeStart(MapStatus arg0) {
	}

	@Override
	public void onMapStatusChangeStart(MapStatus arg0, int arg1) {

	}

	@Override
	public void onMapStatusChange(MapStatus mapStatus) {
		// The marker is created on the first fix, so panning before then moves nothing.
		if (marker != null) {
			marker.setPosition(mapStatus.target);
		}
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
		
		// Geocoding runs once per pan, when movement stops, not on every intermediate frame.
		reverseGeocode(mapStatus.target);
	}


	/**
	 * Called only on the first fix, so the map holds a single marker that onMapStatusChange keeps
	 * at the centre.
	 */
	private void addMarker(LatLng ll) {
		if (ll != null) {
			MarkerOptions markerOpt = new MarkerOptions();
			markerOpt.position(ll);
			markerOpt.icon(BitmapDescriptorFactory.fromResource(R.drawable.fence_location));
			marker = (Marker) this.baiduMap.addOverlay(markerOpt);
		}
	}
	
	/**
	 * A null point is ignored. Each call installs a fresh listener on the shared geoCoder,
	 * replacing the one from the previous call.
	 */
	public void reverseGeocode(final LatLng ll) {
		if (ll != null) {
			
			
			ReverseGeoCodeOption op = new ReverseGeoCodeOption();
			op.location(ll);
			op.newVersion(1);
			geoCoder.reverseGeoCode(op);
			geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {

				@Override
				public void onGetGeoCodeResult(GeoCodeResult arg0) {
				
				}
				
				@Override
				public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) { 
					switch (result.error) {
					case NO_ERROR:
						final String address = result.getAddress();
						// A successful lookup overwrites whatever the user has typed in the field.
						addressEt.setText(address);
						Log.e("clientid", "address=" + address);
						
						
						break;
					case NETWORK_ERROR:
					case NETWORK_TIME_OUT:
						// Both network failure codes share the same toast.
						MessageUtil.showToastById(AddAddressActivity.this, R.string.net_error);
						break;
					case RESULT_NOT_FOUND:
						MessageUtil.showToastById(AddAddressActivity.this, R.string.invalid_address);
						break;
					default:
						// Any other error code falls back to a generic failure toast.
						MessageUtil.showToastById(AddAddressActivity.this, R.string.Failure);
					}
				} 
			});
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Relies on initMap having created locationClient, baiduMap and mapView; stops fixes and
		// releases the geocoder before the map view is destroyed.
		this.locationClient.stop();
		this.geoCoder.destroy();
		this.baiduMap.setMyLocationEnabled(false);
		this.mapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		this.mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.mapView.onPause();
	}

	
	public class AddressLocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Guards against fixes that arrive with no location or before the map view exists.
			if (location == null || mapView == null) {
				return;
			}
			
			LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
			// Accuracy comes from the fix radius, while the heading is fixed at 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude())
					.build();
			baiduMap.setMyLocationData(locData);
			
			BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.my_position);
			// Rebuilt on every fix to draw the my_position icon at the device location.
			MyLocationConfiguration config = new MyLocationConfiguration(
					null, true, mCurrentMarker, 0, 0);
			baiduMap.setMyLocationConfigeration(config);
			
			// only centre the map and place the marker on the first fix
			if (!located) {
				reverseGeocode(ll);
				baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(ll,
						AppState.mapZoom));
				addMarker(ll);
				
				located = true;
			}
		}

		public void handlePoiLocation(BDLocation poiLocation) {
			
			
		}
	}
}
