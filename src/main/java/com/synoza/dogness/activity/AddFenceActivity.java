/*
 * Creates or edits a circular geofence for a pet on a Baidu map. A marker and a circle overlay
 * mark the fence; both follow the map centre as the user pans, and a seek bar sets the radius to
 * 50 m plus 19.5 m per step, with a label that tracks the thumb. In edit mode a GeoFenceDTO from
 * the intent supplies the id, name, centre and radius; otherwise the fence starts at the AppState
 * position and jumps to the first location fix. Save checks the name, takes the centre from the
 * marker and calls updateGeoFence or addGeoFence; on success it returns RESULT_OK and finishes.
 */
package com.synoza.dogness.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseFragmentActivity;
import com.synoza.dogness.api.GeoFenceManager;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.GeoFenceDTO;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.StringUtil;
import com.synoza.dogness.widget.BaseEditText;
import com.synoza.dogness.widget.TextMoveLayout;

import java.util.ArrayList;

public class AddFenceActivity extends BaseFragmentActivity implements
		View.OnClickListener, BaiduMap.OnMapStatusChangeListener {

	private TextView titleTv;
	private TextView rightTv;
	private ImageButton backIbtn;
	private BaseEditText nameEt;
	private SeekBar rangeSeekBar;

	private MapView mapView;
	private BaiduMap baiduMap;
	
	private TextMoveLayout textLayout;
	private android.view.ViewGroup.LayoutParams layoutParams;
	private TextView radiusLabel;


	/**
	 * Radius added per seek-bar step: at progress 100 the radius is 50 + 100 * 19.5 = 2000 m,
	 * which updateRangeLabel shows as 2KM.
	 */
	private static final float METERS_PER_STEP =  19.5f;
	/**
	 * The watcher warns once the trimmed name reaches 20 characters, while onClick rejects only
	 * names longer than 20.
	 */
	private static final int MAX_NAME_LENGTH = 20;
	/**
	 * Radius at progress 0 and the starting radius of a new fence.
	 */
	private static final int DEFAULT_RADIUS = 50;

	private Marker locationMarker;
	/**
	 * drawFence assigns the same marker to locationMarker and centerMarker. Save reads the fence
	 * centre from centerMarker, and a null centerMarker blocks saving.
	 */
	private Marker centerMarker;
	private Circle fenceCircle;
	private double latitude;
	private double longitude;
	/**
	 * Set only in edit mode, from the GeoFenceDTO.
	 */
	private long fenceId;
	private LocationClient locationClient;

	/**
	 * Holds the fence's current name in edit mode and stays "" for a new fence, so the duplicate
	 * check lets a fence keep its own name.
	 */
	private String fenceName = "";
	private String fenceCenter = "";
	private int radius = DEFAULT_RADIUS;
	private boolean isEdit = false;
	
	private FenceLocationReceiver locationListener = new FenceLocationReceiver();
	
	/**
	 * Replaced by the intent's fenceNameList extra, which can leave it null; onClick checks for
	 * that.
	 */
	private ArrayList<String> fenceNameList = new ArrayList<String>();
	/**
	 * Cleared after the first fix, so later fixes never move a new fence again.
	 */
	private boolean firstLocation = true;

	/**
	 * Sets up the map and location client once, guarded by the baiduMap null check. Only the
	 * bd09ll coordinate type is set, so fixes match the map's coordinates.
	 */
	private void initMap(Bundle savedInstanceState) {
		this.mapView = (MapView) findViewById(R.id.map);
		this.mapView.onCreate(this, savedInstanceState);

		if (baiduMap == null) {
			this.baiduMap = this.mapView.getMap();

			setupMap();
			this.baiduMap.setMyLocationEnabled(true);

			locationClient = new LocationClient(this);
			this.locationClient.registerLocationListener(this.locationListener);

			LocationClientOption option = new LocationClientOption();


			option.setCoorType("bd09ll");


			this.locationClient.setLocOption(option);
			this.locationClient.start();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_fence);
		
	
		// Views are looked up before initMap and initData, because initData and the later seek-bar
		// callbacks use them. initData runs last because drawFence needs baiduMap.
		setupStatusBar();

		initMap(savedInstanceState);
		initData();
		
	}


	// get views
	private void setupStatusBar() {
		titleTv = (TextView) findViewById(R.id.tv_title);
		rightTv = (TextView) findViewById(R.id.tv_right);
		backIbtn = (ImageButton) findViewById(R.id.ibtn_left);
		nameEt = (BaseEditText) findViewById(R.id.et_fence_name);
		rangeSeekBar = (SeekBar) findViewById(R.id.seekbar_fence_range);
		// Runs before bindListeners, so no onRangeChanged fires while fenceCircle is still null.
		rangeSeekBar.setProgress(0);
		
		
		radiusLabel = new TextView(this);
		radiusLabel.setTextSize(18);
		radiusLabel.setTextColor(getResources().getColor(R.color.blue_white));
		// In onCreate the seek bar is not yet laid out, so its width here can be 0; seekRunnable
		// later places the label again using the real width.
		layoutParams = new ViewGroup.LayoutParams(rangeSeekBar.getWidth(), radius);
		textLayout = (TextMoveLayout)findViewById(R.id.textLayout);
		textLayout.addView(radiusLabel, layoutParams);
		radiusLabel.setText("50M");
		int Agrid = rangeSeekBar.getWidth()/100;
		int Bounds = measureTextWidth(radiusLabel.getText().toString())/2;
		// Agrid is the width of one percent of the seek bar in pixels, and Bounds is half the
		// label's text width.
		radiusLabel.layout(Agrid * 1- Bounds, 0, textLayout.getWidth(), 80);
		// Stays disabled until a circle exists, because onRangeChanged calls
		// fenceCircle.setRadius.
		rangeSeekBar.setEnabled(false);
		
		// listeners
		bindListeners();
	}

	private void bindListeners() {
		nameEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s,int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only warns; the text is not cut, and the toast repeats on every edit while the
				// name is 20 or more characters.
				if (nameEt.getText().toString().trim().length() >= MAX_NAME_LENGTH) {
					MessageUtil.showToastById(AddFenceActivity.this,
							R.string.character_length_limit_20);
				}
			}
		});
		
		rangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				 onRangeChanged(seekBar, progress);
			}
		});
	}

	private void onRangeChanged(SeekBar seekBar, int progress) {
		// Example: progress 40 gives (int)(50 + 40 * 19.5) = 830 m, applied to the circle at once
		// and to the label.
		radius = (int)(DEFAULT_RADIUS + progress * METERS_PER_STEP);
		fenceCircle.setRadius(radius);
		updateRangeLabel(radius, progress);
	}
	
	/**
	 * Radii strictly between 1000 and 2000 show one truncated decimal in KM, so 1439 becomes "1."
	 * + 439/100 = "1.4KM". Exactly 1000 shows "1000M" and exactly 2000 shows "2KM"; every other
	 * radius is shown in metres.
	 */
	private void updateRangeLabel(int radius, int progress) {
		
		if(radius > 1000 && radius < 2000){
			radiusLabel.setText("1." + String.valueOf((radius - 1000)/100) + "KM");
		}else {
			radiusLabel.setText(String.valueOf(radius) + "M");
		}
		
		if(radius == 2000) {
			radiusLabel.setText("2KM");
		}
		
		int Agrid = rangeSeekBar.getWidth()/100;
		int Bounds = measureTextWidth(radiusLabel.getText().toString())/2;
		radiusLabel.layout(Agrid * progress - Bounds, 0, textLayout.getWidth(), 80);
		
		// Moves the label to Agrid * progress, then shifts it right by a multiple of half its
		// width: four halves below progress 10, falling to none from progress 70. Every progress
		// value matches one branch.
		if(progress < 10){
			radiusLabel.layout(Agrid * progress + 4*Bounds, 0, textLayout.getWidth(), 80);
		} else if (progress >= 10 && progress < 30) {
			radiusLabel.layout(Agrid * progress + 3*Bounds, 0, textLayout.getWidth(), 80);
		} else if (progress >= 30 && progress < 50) {
			radiusLabel.layout(Agrid * progress + 2*Bounds, 0, textLayout.getWidth(), 80);
		} else if (progress >= 50 && progress < 70) {
			radiusLabel.layout(Agrid * progress + Bounds, 0, textLayout.getWidth(), 80);
		} else if (progress >= 70 && progress < 90){
			radiusLabel.layout(Agrid * progress, 0, textLayout.getWidth(), 80);
		} else if (progress >= 90) {
			radiusLabel.layout(Agrid * progress, 0, textLayout.getWidth(), 80);
		}
		
	}

	/**
	 * Measures the tight text bounds with a fresh Paint at size 14 and returns their width in
	 * pixels; an empty string gives 0.
	 */
	private int measureTextWidth(String testString) {
		Paint mPaint = new Paint();
		mPaint.setTextSize(14);
		Rect bounds = new Rect();
		mPaint.getTextBounds(testString, 0, testString.length(), bounds);
		
		return bounds.width();
	}

	private void initData() {
		backIbtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.add_fence);
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setText(R.string.save);

		backIbtn.setOnClickListener(this);
		rightTv.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			// isEdit defaults to false when the extra is absent.
			this.isEdit = intent.getBooleanExtra("isEdit", false);
			this.fenceNameList = intent.getStringArrayListExtra("fenceNameList");
		}

		if (isEdit) {
			loadFence();
		
		} else {
			// A new fence starts at the position held in AppState.latitude and AppState.longitude
			// until the first location fix moves it.
			LatLng center = new LatLng(AppState.latitude, AppState.longitude);

			// Passing false for isOffGps also animates the camera to this centre.
			drawFence(center, radius, false);
			// Enabled only after drawFence has created fenceCircle.
			rangeSeekBar.setEnabled(true);
			
		}
		// position the range label once the seek bar has been laid out
		handler.postDelayed(seekRunnable, 300);
	
	}
	
	/**
	 * Created with the activity, so seekRunnable runs on the main thread, where the views can be
	 * changed.
	 */
	private Handler handler = new Handler();
	/**
	 * Recomputes the seek-bar position from the current radius and places the label once the
	 * layout has real sizes. Example: radius 500 gives (500 - 50) / 19.5 = 23.07, so progress 23.
	 */
	private Runnable seekRunnable = new Runnable() {
		
		@Override
		public void run() {
			// Removes any other pending post of this runnable, so it runs only once per post.
			handler.removeCallbacks(seekRunnable);
			int progress = (int)((radius - DEFAULT_RADIUS)/METERS_PER_STEP);
			updateRangeLabel(radius, progress);
		}
	};
	
	
	/**
	 * Edit mode requires a GeoFenceDTO extra. The centre string must be "latitude,longitude": a
	 * missing comma throws ArrayIndexOutOfBoundsException, and a bad number throws
	 * NumberFormatException. With a null centre, no fence is drawn, the seek bar stays disabled,
	 * and Save stops with data_missing.
	 */
	private void loadFence() {
		Intent intent = getIntent();
		if (intent != null) {
			GeoFenceDTO fenceDTO = (GeoFenceDTO) intent.getSerializableExtra("GeoFenceDTO");
			this.fenceId = fenceDTO.getId();
			this.fenceName = fenceDTO.getName();
			nameEt.setText(fenceName);
			nameEt.setSelection(fenceName.length());
			
			this.radius = fenceDTO.getRadius();
			
			// stored as "latitude,longitude"
			this.fenceCenter = fenceDTO.getFance_center();
			if (fenceCenter != null) {
				String[] strs = fenceCenter.split(",");
				latitude = Double.parseDouble(strs[0]);
				longitude = Double.parseDouble(strs[1]);
				
				LatLng position = new LatLng(latitude, longitude);
				
				drawFence(position, radius, false);
				baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(position,
						AppState.mapZoom));

				rangeSeekBar.setEnabled(true);
				// setProgress fires onRangeChanged, which recomputes radius from the step size, so
				// the stored radius is put back afterwards.
				int progress = (int) ((radius - DEFAULT_RADIUS) / METERS_PER_STEP);	
				// Example: a stored radius of 500 gives progress 23, and the listener sets the
				// radius to (int)(50 + 23 * 19.5) = 498 until the stored 500 is restored below.
				rangeSeekBar.setProgress(progress);
				this.radius = fenceDTO.getRadius();
				fenceCircle.setRadius(radius);

			}
		}
	}

	private void setupMap() {
		this.mapView.showZoomControls(false);

		// This activity handles map status changes, which keep the marker and circle on the map
		// centre.
		this.baiduMap.setOnMapStatusChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_left:
			finish();
			break;
		case R.id.tv_right:
			// Checks run in this order: the name is not empty, it has at most 20 characters, it is
			// not used by another fence, and the fence centre exists. Each failure shows a toast
			// and returns with the button still enabled.
			String fenceName2 = nameEt.getText().toString().trim();
			if (TextUtils.isEmpty(fenceName2)) {
				MessageUtil.showToastById(this, R.string.name_cant_empty);
				return;
			}

			if (fenceName2.length() > 20) {
				MessageUtil.showToastById(this, R.string.character_length_limit_20);
				return;
			}
			
			// the name may match the fence's own current name, but no other fence
			if (fenceNameList != null && fenceNameList.size() > 0) {
				for (String fence : fenceNameList) {
					// A match is rejected only when it differs from this fence's own name,
					// compared with StringUtil.isEqual.
					if (StringUtil.isEqual(fence, fenceName2)) {
						if (!StringUtil.isEqual(fenceName2, fenceName)) {
							MessageUtil.showToastById(this, R.string.fence_name_exist);
							return;
						}
					}
				}
			}
			
			if (this.centerMarker == null) {
				MessageUtil.showToastById(this, R.string.data_missing);
				return;
			}

			// Disabled to block a second submit while a request is pending. The missing-pet path
			// and both error callbacks enable it again; on success the activity finishes.
			this.rightTv.setEnabled(false);

			this.latitude = this.centerMarker.getPosition().latitude;
			this.longitude = this.centerMarker.getPosition().longitude;

			// Uses the same "latitude,longitude" format that loadFence splits, for example
			// "22.5,113.9".
			fenceCenter = String.valueOf(this.latitude) + ","
					+ String.valueOf(this.longitude);

			if (this.isEdit) {
				updateFence(this.fenceId, fenceName2, this.fenceCenter,this.radius);
			} else {
				// A new fence is tied to the pet found by the caller's qrCode extra.
				final String qrCode = getIntent().getStringExtra("qrCode");
				final PetDTO pet = AppState.findPetByQrCode(qrCode);
				if (pet == null) {
					MessageUtil.showToastById(this, R.string.data_missing);
					this.rightTv.setEnabled(true);
					return;
				}
				
				saveNewFence(fenceName2, pet.getId(), this.fenceCenter,
						this.radius);

			}
			// The keyboard is hidden as soon as the request starts, before any result arrives.
			DateUtil.hideSoftKeyboard(AddFenceActivity.this);
			break;
		default:
			break;
		}
	}

	/**
	 * On success the result is RESULT_OK and the screen closes. On error a toast appears only for
	 * codes that ApiJsonHandler.isErrorStatus does not treat as an error status, and the button is
	 * enabled again. An exception while starting the request is printed and swallowed.
	 */
	private void saveNewFence(String fenceName2, long _id,
			String fenceCenter, int radius2) {

		GeoFenceManager geoFenceBiz = GeoFenceManager.getInstance();

		try {
			geoFenceBiz.addGeoFence(this, _id, fenceName2, fenceCenter, radius2,
					"1", new ResultCallback() {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(Object data) {
							GeoFenceDTO list = (GeoFenceDTO) data;

							setResult(Activity.RESULT_OK);
							AddFenceActivity.this.finish();
						}

						@Override
						public void onError(int code) {
							if (!ApiJsonHandler.isErrorStatus(code)) {
								MessageUtil.showToastById(AddFenceActivity.this,
										R.string.Save_Fence_Fail);
							}
							rightTv.setEnabled(true);
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Like saveNewFence but with the existing fence id. Its error callback only enables the button
	 * again and shows no toast.
	 */
	private void updateFence(long _id, String fenceName2, String fenceCenter2,
			int originalRadius) {

		GeoFenceManager geoFenceBiz = GeoFenceManager.getInstance();

		try {
			geoFenceBiz.updateGeoFence(this, _id, fenceName2, fenceCenter2,
					originalRadius, "1", new ResultCallback() {

						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(Object data) {
							setResult(Activity.RESULT_OK);
							AddFenceActivity.this.finish();
						}

						@Override
						public void onError(int code) {
							rightTv.setEnabled(true);
						}
					});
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

	/**
	 * Keeps the marker and circle on the camera target while the map moves, so Save stores the
	 * centre the user panned to.
	 */
	@Override
	public void onMapStatusChange(MapStatus mapStatus) {
		if (centerMarker != null) {
			centerMarker.setPosition(mapStatus.target);
		}

		if (fenceCircle != null) {
			fenceCircle.setCenter(mapStatus.target);
		}
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus arg0) {
	}

	/**
	 * Adds a new draggable marker and circle on each call and points the marker and circle fields
	 * at them. With isOffGps false the camera animates to the centre at AppState.mapZoom; every
	 * call shown passes false.
	 */
	private void drawFence(LatLng center, int radius, boolean isOffGps) {

		MarkerOptions markerOpt = new MarkerOptions();
		markerOpt.position(center);
		markerOpt.title("Long Click to Change Location");
		markerOpt.icon(BitmapDescriptorFactory
				.fromResource(R.drawable.fence_location));
		this.locationMarker = (Marker) this.baiduMap.addOverlay(markerOpt);
		this.centerMarker = this.locationMarker;
		this.locationMarker.setDraggable(true);

		if (!isOffGps) {
			MapStatus baiduMs = new MapStatus.Builder().target(center)
					.zoom(AppState.mapZoom).build();
			this.baiduMap
					.animateMapStatus(MapStatusUpdateFactory.newMapStatus(baiduMs));
		}

		CircleOptions circleOptions = new CircleOptions()
				.center(center)
				.radius(radius)
				.fillColor(getResources().getColor(R.color.fance_fill))
				.stroke(new Stroke(2,
						getResources().getColor(R.color.fance_stroke)));
		this.fenceCircle = (Circle) this.baiduMap.addOverlay(circleOptions);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Relies on initMap having created locationClient, baiduMap and mapView.
		this.locationClient.stop();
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

	public class FenceLocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			
			// Ignores empty fixes and fixes that arrive before the map view exists.
			if (location == null || mapView == null) {
				return;
			}
			
			// Always updates the device position dot, in both new and edit modes.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			baiduMap.setMyLocationData(locData);
			
			// move a new fence to the first location fix only
			if(firstLocation && !isEdit) {
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());

				// Recentres the camera on the fix; the marker and circle are then set to the same
				// point below.
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(ll).zoom(AppState.mapZoom);
				baiduMap.animateMapStatus(MapStatusUpdateFactory
						.newMapStatus(builder.build()));

				if (centerMarker != null) {
					centerMarker.setPosition(new LatLng(location.getLatitude(),
							location.getLongitude()));
				}

				if (fenceCircle != null) {
					fenceCircle.setCenter(new LatLng(location
							.getLatitude(), location.getLongitude()));
				}

				firstLocation = false;
			}

		}

		public void handlePoiLocation(BDLocation poiLocation) {

		}
	}
}
