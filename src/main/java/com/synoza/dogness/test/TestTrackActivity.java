/*
 * Displays one pet's recorded track on a Baidu map as up to three overlay layers, built from the
 * original, corrected and final coordinates of each point, and three check boxes choose which
 * layers are drawn. Tapping the time bar opens TrackTimeActivity; when it returns RESULT_OK, the
 * time range saved for the pet is read from shared preferences, the points are fetched through
 * TrackBiz and parsed from JSON into trackHistory, and every checked layer is redrawn. Each draw
 * method refills its own marker list in point order, and currentType picks which list the seek
 * bar, the previous/next buttons and marker taps step through. Stepping to a marker shows its
 * prepared title text in an info window and pans the map to it.
 */
package com.synoza.dogness.test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.TrackTimeActivity;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api.TrackBiz;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.dto.TrackHistoryDTO;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.GeoUtil;
import com.synoza.dogness.util2.MapUtils;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.SharedPrefUtil;
import com.synoza.dogness.util2.StringUtil;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Acts as its own click listener for the back button and time bar, and as the map's listener for
 * map taps and marker taps.
 */
public class TestTrackActivity extends FragmentActivity implements View.OnClickListener, BaiduMap.OnMapClickListener, BaiduMap.OnMarkerClickListener {

	private static final String LOG_TAG = "TestTrackActivity";

	private TextView titleView;
	private ImageButton backButton;
	
	private RelativeLayout trackTimeLayout;
	private TextView trackTimeText;
	
	private MapView mapView;
	private BaiduMap baiduMap;
	/**
	 * Map centre used when the launching intent carries no "mapStatus" extra.
	 */
	private LatLng defaultPoint = new LatLng(39.915378, 116.393058);
	/**
	 * Points of the last fetched track; empty until a fetch succeeds, then replaced whole on each
	 * success rather than appended to.
	 */
	private ArrayList<TrackHistoryDTO> trackHistory = new ArrayList<TrackHistoryDTO>();
	/**
	 * Selects the marker list the seek bar walks: 1 original, 2 corrected, 3 final; any other
	 * value means none, with the slider max at 0.
	 */
	private int currentType = 0;
	private SeekBar progressBar;
	
	/**
	 * Pet whose track is fetched; 0 means no "pid" extra was given and no pet has been picked,
	 * which makes the time bar open the pet dialog instead.
	 */
	private long petId = 0;

	private final int fixedType = 1;

	private TrackBiz trackService = TrackBiz.getInstance();
	
	/**
	 * Each list holds one marker per drawn point, in the same order as the point list given to its
	 * draw method, so a slider position maps straight to a point; each draw clears and refills its
	 * list.
	 */
	private List<Marker> correctedMarkers = new ArrayList<>();// 修正
	private List<Marker> originalMarkers = new ArrayList<>();// 原始
	private List<Marker> finalMarkers = new ArrayList<>();// 最终

	/**
	 * Binds the MapView to the saved state and registers this activity for map and marker taps;
	 * the first view comes from the "mapStatus" parcelable extra or falls back to defaultPoint at
	 * zoom 18.
	 */
	private void initMap(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(this, savedInstanceState);
		if (baiduMap == null) {
			baiduMap = mapView.getMap();
			
			baiduMap.setOnMarkerClickListener(this);
			baiduMap.setOnMapClickListener(this);
			MapStatus getMs = getIntent().getParcelableExtra("mapStatus");
			if (getMs == null) {
				getMs = new MapStatus.Builder().target(defaultPoint)
						.zoom(18)
						.build();
			}
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(getMs));
		
		}
	}
	
	/**
	 * Pans to the marker while keeping the current zoom level; a null marker is ignored.
	 */
	private void moveCameraToMarker(Marker marker) {
		if (marker != null) {
			final MapStatus ms = new MapStatus.Builder()
					.target(marker.getPosition())
					.zoom(baiduMap.getMapStatus().zoom)
					.build();
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(ms));
		}
	}
	
	/**
	 * The layout must be set before initViews and initMap look up their views, and petId is read
	 * here so it is ready before any tap on the time bar.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initStatusBar();
		setContentView(R.layout.activity_track_test);
		initViews();
		petId = getIntent().getLongExtra("pid", 0);
		initMap(savedInstanceState);
		
		findViewById(R.id.debug_layout).setVisibility(View.VISIBLE);
		progressBar = (SeekBar) findViewById(R.id.seekBar);
		progressBar.setOnSeekBarChangeListener(new TrackSeekListener());
		// Max 0 holds the slider still until setCurrentTrack sizes it to a drawn marker list.
		progressBar.setMax(0);
		Button preMark = (Button) findViewById(R.id.preMark);
		preMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Changing the progress fires TrackSeekListener, which opens the marker at the new
				// index; SeekBar clamps values to its range, so stepping past either end stays on
				// the first or last marker.
				progressBar.setProgress(progressBar.getProgress() - 1);
			}
		});
		
		Button nextMark = (Button) findViewById(R.id.nextMark);
		nextMark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressBar.setProgress(progressBar.getProgress() + 1);
			}
		});
		
		// Each check box redraws every layer without moving the camera, then, when checked, makes
		// its own layer current at index 0; when unchecked it resets the slider only if its layer
		// was current. Redrawing comes first because setCurrentTrack sizes the slider from the
		// freshly filled list. debug1 maps to the final layer (3), debug2 to corrected (2) and
		// debug3 to original (1).
		CheckBox cb1 = (CheckBox) findViewById(R.id.debug1);
		cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				drawAllTracks(false);
				if (isChecked) {
					setCurrentTrack(3, 0);
				} else if (currentType == 3){
					setCurrentTrack(0, 0);
				}
			}
		});
		
		CheckBox cb2 = (CheckBox) findViewById(R.id.debug2);
		cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				drawAllTracks(false);
				if (isChecked) {
					setCurrentTrack(2, 0);
				} else if (currentType == 2){
					setCurrentTrack(0, 0);
				}
			}
		});
		
		CheckBox cb3 = (CheckBox) findViewById(R.id.debug3);
		cb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				drawAllTracks(false);
				if (isChecked) {
					setCurrentTrack(1, 0);
				} else if (currentType == 1){
					setCurrentTrack(0, 0);
				}
			}
		});
		
		progressBar.setVisibility(View.VISIBLE);
		preMark.setVisibility(View.VISIBLE);
		nextMark.setVisibility(View.VISIBLE);
		
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		// The title is the "petName" extra, then "---", then the track label; if the extra is
		// absent, string concatenation puts the text "null" in its place.
		titleView.setText(getIntent().getStringExtra("petName") + "---"
				+ getString(R.string.track_capital));
		backButton = (ImageButton) findViewById(R.id.ibtn_left);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		trackTimeLayout = (RelativeLayout) findViewById(R.id.ll_track_time);
		trackTimeLayout.setOnClickListener(this);
		trackTimeText = (TextView) findViewById(R.id.tv_track_time);

	}

	private void reloadTrackOverlays() {
		drawAllTracks(true);
	}
	
	/**
	 * Tints the status bar with the title bar colour; on KitKat and later the status bar is also
	 * made translucent so the tint shows behind it.
	 */
	private void initStatusBar() {
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		// enable status bar tint
		tintManager.setStatusBarTintEnabled(true);
		// set the status bar tint drawable
		tintManager.setStatusBarTintDrawable(getResources().getDrawable(R.color.title_bar_bg));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
	
	/**
	 * Draws the corrected layer: each point's correctLat/correctLon strings are parsed and
	 * converted from GPS to map coordinates by MapUtils, joined by a polyline, and given one
	 * marker each. All points are parsed before anything is added, so a string that does not parse
	 * throws to drawAllTracks's catch and leaves this layer undrawn.
	 */
	private void drawCorrectedTrack(ArrayList<TrackHistoryDTO> trackHistoryDTOs) {
		ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
		for (int i = 0; i < trackHistoryDTOs.size(); i++) {
			TrackHistoryDTO dto = trackHistoryDTOs.get(i);
			double lng = Double.parseDouble(dto.getCorrectLon());
			double lat = Double.parseDouble(dto.getCorrectLat());
			LatLng ll = MapUtils.convertFromGps(new LatLng(lat, lng));
			latLngs.add(ll);
		}
		
		// A polyline needs at least two points, so a one-point track gets only its marker.
		if (latLngs.size() > 1) {
			baiduMap.addOverlay(new PolylineOptions().points(latLngs).width(8).color(getResources().getColor(R.color.greed)));
		}
		
		BitmapDrawable bdRotate = (BitmapDrawable) getResources().getDrawable(R.drawable.his);
		correctedMarkers.clear();
		for (int i = 0; i < latLngs.size(); i++) {
			MarkerOptions options = new MarkerOptions();
			options.position(latLngs.get(i))
					.icon(BitmapDescriptorFactory.fromBitmap(bdRotate.getBitmap()));
			Marker marker = (Marker) baiduMap.addOverlay(options);
			setMarkerInfo(marker, trackHistoryDTOs.get(i), i, "修正");
			// The previous marker is turned to face this point, so each arrow points along the
			// track; the last marker has no later point and keeps its default rotation.
			if (correctedMarkers.size() > 0) {
				Marker last = correctedMarkers.get(correctedMarkers.size() - 1);
				LatLng lastLatLng = last.getPosition();
				float fRotate = (float) GeoUtil.getBearing(
						lastLatLng.latitude, lastLatLng.longitude,
						latLngs.get(i).latitude, latLngs.get(i).longitude);
				last.setRotate(fRotate);
			}
			correctedMarkers.add(marker);
		}
	}
	
	/**
	 * Same steps as drawCorrectedTrack but from origLat/origLon in the number_blue colour;
	 * drawAllTracks passes it the unfiltered list, so points marked for discard appear here too.
	 */
	private void drawOriginalTrack(ArrayList<TrackHistoryDTO> trackHistoryDTOs) {
		ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
		for (int i = 0; i < trackHistoryDTOs.size(); i++) {
			TrackHistoryDTO dto = trackHistoryDTOs.get(i);
			double lng = Double.parseDouble(dto.getOrigLon());
			double lat = Double.parseDouble(dto.getOrigLat());
			LatLng ll = MapUtils.convertFromGps(new LatLng(lat, lng));
			latLngs.add(ll);
		}
		
		if (latLngs.size() > 1) {
			baiduMap.addOverlay(new PolylineOptions().points(latLngs).width(8).color(getResources().getColor(R.color.number_blue)));
		}
		
		BitmapDrawable bdRotate = (BitmapDrawable) getResources().getDrawable(R.drawable.his);
		
		
		originalMarkers.clear();
		for (int i = 0; i < latLngs.size(); i++) {
			MarkerOptions options = new MarkerOptions();
			options.position(latLngs.get(i))
					.icon(BitmapDescriptorFactory.fromBitmap(bdRotate.getBitmap()));
			Marker marker = (Marker) baiduMap.addOverlay(options);
			setMarkerInfo(marker, trackHistoryDTOs.get(i), i, "原始");
			// With three points, marker 0 is turned toward point 1 when point 1 is added and
			// marker 1 toward point 2, while marker 2 keeps its default rotation.
			if (originalMarkers.size() > 0) {
				Marker last = originalMarkers.get(originalMarkers.size() - 1);
				LatLng lastLatLng = last.getPosition();
				float fRotate = (float) GeoUtil.getBearing(
						lastLatLng.latitude, lastLatLng.longitude,
						latLngs.get(i).latitude, latLngs.get(i).longitude);
				last.setRotate(fRotate);
			}
			originalMarkers.add(marker);
		}
	}
	
	/**
	 * Draws the final layer from lat/lon: a start icon at the first point, the route polyline, the
	 * arrow icon at middle points and an end icon at the last point. It returns before touching
	 * the map on an empty list, because the start marker needs point 0. With bFirst true the
	 * camera then moves to the start point at the current zoom.
	 */
	private void drawFinalTrack(ArrayList<TrackHistoryDTO> trackHistoryDTOs, Boolean bFirst) {
		if (trackHistoryDTOs.size() == 0) return;
		finalMarkers.clear();
		
		ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
		for (int i = 0; i < trackHistoryDTOs.size(); i++) {
			TrackHistoryDTO dto = trackHistoryDTOs.get(i);
			double lng = Double.parseDouble(dto.getLon());
			double lat = Double.parseDouble(dto.getLat());
			LatLng ll = MapUtils.convertFromGps(new LatLng(lat, lng));
			latLngs.add(ll);
		}
		
		// 添加开始标志
		BitmapDrawable startBmp = (BitmapDrawable) getResources().getDrawable(R.drawable.track_start);
		MarkerOptions startMarker = new MarkerOptions();
		startMarker.position(latLngs.get(0))
				.icon(BitmapDescriptorFactory.fromBitmap(startBmp.getBitmap()));
		// The start marker becomes element 0 of finalMarkers, so list indexes stay equal to point
		// indexes.
		Marker strartMarker = (Marker) baiduMap.addOverlay(startMarker);
		setMarkerInfo(strartMarker, trackHistoryDTOs.get(0), 0, "最终");
		finalMarkers.add(strartMarker);
		
		if (latLngs.size() > 1) {
			baiduMap.addOverlay(new PolylineOptions().points(latLngs).width(8).color(getResources().getColor(R.color.track_color)));
		}
		
		BitmapDrawable bdRotate = (BitmapDrawable) getResources().getDrawable(R.drawable.his);
		BitmapDrawable endBitmap = (BitmapDrawable) getResources().getDrawable(R.drawable.track_end);
		// A one-point track stops after the start marker; otherwise the last index gets the end
		// icon, e.g. index 3 of four points.
		for (int i = 1; i < latLngs.size(); i++) {
			MarkerOptions options = new MarkerOptions();
			if (i == latLngs.size() - 1) {
				options.position(latLngs.get(i))
				.icon(BitmapDescriptorFactory.fromBitmap(endBitmap.getBitmap()));
			} else {
				options.position(latLngs.get(i))
				.icon(BitmapDescriptorFactory.fromBitmap(bdRotate.getBitmap()));
			}
			Marker marker = (Marker) baiduMap.addOverlay(options);
			setMarkerInfo(marker, trackHistoryDTOs.get(i), i, "最终");
			// The check is size > 1, so the start marker is never rotated: at i = 1 the list holds
			// only the start marker and nothing turns; at i = 2 the marker of point 1 is turned
			// toward point 2, and so on. The end marker, being last, keeps its default rotation.
			if (finalMarkers.size() > 1) {
				Marker last = finalMarkers.get(finalMarkers.size() - 1);
				LatLng lastLatLng = last.getPosition();
				float fRotate = (float) GeoUtil.getBearing(
						lastLatLng.latitude, lastLatLng.longitude,
						latLngs.get(i).latitude, latLngs.get(i).longitude);
				last.setRotate(fRotate);
			}
			finalMarkers.add(marker);
		}
		
		if (bFirst) {
			MapStatus.Builder builder = new MapStatus.Builder();
			builder.target(latLngs.get(0)).zoom(baiduMap.getMapStatus().zoom);
			baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		}
	}
	
	/**
	 * Stores a multi-line description in the marker title for showTrackInfoWindow to display: the
	 * layer label, a 1-based point number (index 3 shows as 4), the time as yyyy-MM-dd HH:mm:ss,
	 * accuracy radius, distance with six decimals, type, locate count, power and operation.
	 */
	private void setMarkerInfo(Marker marker, TrackHistoryDTO dto, int index, String typeStr){
		String strText = String.format("%s\n第%d次坐标\n时间:%s\n定位精度:%d\n距离:%f\n类型:%s       定位次数:%s\n电量:%s       操作:%s\n\n", typeStr, index + 1,
				   DateUtil.format("yyyy-MM-dd HH:mm:ss", dto.getTime()), dto.getRadius(), 
				   (float) dto.getDistance(), dto.getType(), dto.getLocateTimes(),
				   dto.getPwr(), dto.getOperation());
		marker.setTitle(strText);
	}
	
	/**
	 * 
	 * @param bFirst 是否调整位置
	 */
	private void drawAllTracks(Boolean bFirst) {
		// Removes every overlay, including all markers, and empties every marker list; each draw
		// method rebuilds its own marker list.
		baiduMap.clear();
		finalMarkers.clear();
		correctedMarkers.clear();
		originalMarkers.clear();
		// With no fetched points only a toast is shown, and the map stays empty after the clear
		// above.
		if(trackHistory.size() == 0){
			MessageUtil.showToast(this, "请先选择一条轨迹记录");
		}else{

			try
			{

				
				// Layers are drawn in the order final, corrected, original. Final and corrected
				// keep only points whose operation is blank or anything other than "discard" in
				// any letter case, so their marker indexes count kept points only. Any exception,
				// such as an unparseable coordinate, ends the remaining draws and leaves the
				// layers already drawn in place.
				CheckBox cb1 = (CheckBox) findViewById(R.id.debug1);
				if (cb1.isChecked()) {
					ArrayList<TrackHistoryDTO> tempDTOs = new ArrayList<TrackHistoryDTO>();
					
					for (int i = 0; i < trackHistory.size(); i++) {
						TrackHistoryDTO thDTo = trackHistory.get(i);
						String operStr = thDTo.getOperation();
						if(StringUtil.isBlank(operStr) || !operStr.equalsIgnoreCase("discard")){
							tempDTOs.add(thDTo);
							thDTo.getLat();
							thDTo.getLon();
						}
					}
					
					drawFinalTrack(tempDTOs, bFirst);
				}
				
				CheckBox cb2 = (CheckBox) findViewById(R.id.debug2);
				if (cb2.isChecked()) {
					ArrayList<TrackHistoryDTO> tempDTOs = new ArrayList<TrackHistoryDTO>();
					
					for (int i = 0; i < trackHistory.size(); i++) {
						TrackHistoryDTO thDTo = trackHistory.get(i);
						String operStr = thDTo.getOperation();
						if(StringUtil.isBlank(operStr) || !operStr.equalsIgnoreCase("discard")){
							tempDTOs.add(thDTo);
							thDTo.getLat();
							thDTo.getLon();
						}
					}
					
					drawCorrectedTrack(tempDTOs);
				}
				
				CheckBox cb3 = (CheckBox) findViewById(R.id.debug3);
				if (cb3.isChecked()) {
					drawOriginalTrack(trackHistory);
				}
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
		}
	}

	/**
	 * Lists the names in AppState.pets; picking one only sets petId, so the next tap on the time
	 * bar opens the time picker for that pet. Cancel just closes the dialog.
	 */
	private void showPetDialog() {
		ArrayList<String> petNamelist = new ArrayList<String>();
		for (PetDTO petDTO : AppState.pets) {
			petNamelist.add(petDTO.getName());
		}
		
		AlertDialog alertDialog = new AlertDialog.Builder(this)
				.setItems(petNamelist.toArray(new CharSequence[petNamelist.size()]), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the row index, and it matches AppState.pets because the names
						// were added in that list's order.
						petId = AppState.pets.get(which).getId();
					}
				}).setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

							}
						}).create();
		alertDialog.show();
	}

	/**
	 * Handles the back button and the time bar; the time picker is started with request code 1,
	 * which onActivityResult checks.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ibtn_left:
				finish();
				break;
			case R.id.ll_track_time:
				if(petId == 0) {
					showPetDialog();
					break;
				}
				Intent intent = new Intent(this, TrackTimeActivity.class);
				intent.putExtra("pid", petId);
				startActivityForResult(intent, 1);
				break;
			default:
				break;
		}
	}

	/**
	 * Each lifecycle callback is forwarded to the MapView so the map pauses, resumes and is
	 * destroyed along with the activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}
	
	/**
	 * Builds a new TextView holding the marker's title and shows it in an info window anchored at
	 * the marker with no vertical offset. The text colour matches the layer's polyline: 1
	 * number_blue, 2 greed, 3 track_color, anything else text_black.
	 */
	private void showTrackInfoWindow(Marker marker, int type) {
		TextView textView = new TextView(getApplicationContext());
		textView.setPadding(20, 10, 20, 10);
		textView.setBackgroundResource(R.drawable.pet_map_track_bg);
		if (type == 1) {
			textView.setTextColor(getResources().getColor(R.color.number_blue));
		} else if (type == 2) {
			textView.setTextColor(getResources().getColor(R.color.greed));
		} else if (type == 3) {
			textView.setTextColor(getResources().getColor(R.color.track_color));
		} else {
			textView.setTextColor(getResources().getColor(R.color.text_black));
		}

		textView.setText(marker.getTitle());
		textView.setMaxWidth(300);
		InfoWindow mInfoWindow = new InfoWindow(textView,
				marker.getPosition(), 0);
		baiduMap.showInfoWindow(mInfoWindow);
	}
	
	/**
	 * Makes a layer current and sizes the slider to its marker list; e.g. five final markers give
	 * max 4, with index as the position. Any other type sets both max and progress to 0. Setting a
	 * changed progress fires TrackSeekListener.
	 */
	private void setCurrentTrack(int type, int index) {
		currentType = type;
		if (type == 1) {
			progressBar.setMax(originalMarkers.size() - 1);
			progressBar.setProgress(index);
		} else if (type == 2) {
			progressBar.setMax(correctedMarkers.size() - 1);
			progressBar.setProgress(index);
		} else if (type == 3) {
			progressBar.setMax(finalMarkers.size() - 1);
			progressBar.setProgress(index);
		} else {
			progressBar.setMax(0);
			progressBar.setProgress(0);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		// The lists are searched in the order original, corrected, final and the first match wins,
		// selecting that layer and index on the slider.
		int index = originalMarkers.indexOf(marker);
		if (index >= 0) {
			setCurrentTrack(1, index);
			showTrackInfoWindow(marker, 1);
		} else if ((index=correctedMarkers.indexOf(marker)) >= 0) {
			setCurrentTrack(2,index);
			showTrackInfoWindow(marker, 2);
		} else if ((index=finalMarkers.indexOf(marker)) >= 0) {
			setCurrentTrack(3, index);
			showTrackInfoWindow(marker, 3);
		}
		return false;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Tapping the map outside a marker closes any open info window.
		baiduMap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 comes from the time picker in onClick; RESULT_OK loads the stored range,
		// result code 1 shows the no-track text, and other codes do nothing.
		if(requestCode == 1) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				loadRecentTrack();
				break;

			case 1:
				this.trackTimeText.setText(R.string.No_track);
			break;
			}

		}
	}

	/**
	 * Reads the range saved for this pet under keys with the pet id appended, e.g.
	 * "TARCK_RECENT_TIME42" for pet 42. A start of 0 means nothing is saved, and nothing happens.
	 * A missing end falls back to now but only appears in the time bar, since only the start time
	 * is passed to the fetch. Always returns false.
	 */
	private boolean loadRecentTrack() {
		final long timeStart = SharedPrefUtil.getLong(this, "TARCK_RECENT_TIME" + petId, 0L);
		long timeEnd = SharedPrefUtil.getLong(this, "TARCK_RECENT_ENDTIME" + petId, 0L);
		if (timeStart != 0) {
			if (timeEnd == 0) {
				timeEnd = new Date().getTime();
			}
			trackTimeText.setText(DateUtil.format(timeStart, "MM/dd HH:mm")
					+ " --- "
					+ DateUtil.format(timeEnd, "MM/dd HH:mm"));
			fetchTrackHistory(timeStart);
		}
		return false;
	}

	/**
	 * Requests the pet's points from the start time through TrackBiz; the result arrives in the
	 * callback, which redraws the map and resets the slider.
	 */
	private void fetchTrackHistory(long time) {
		try {
			trackService.getTrackRecordTest(TestTrackActivity.this,
					petId, time, new ResultCallback() {
						@Override
						public void onStart() {
						}

						@Override
						public void onSuccess(Object data) {
							if (data == null) {
								MessageUtil.showToastById(
										TestTrackActivity.this, R.string.no_data);
							} else {
								// The payload is turned into text and parsed as a JSON array of
								// TrackHistoryDTO, replacing trackHistory. The redraw moves the
								// camera to the final start point if that layer is checked, and
								// the slider is then reset to index 0 of the current layer, whose
								// list the redraw just refilled.
								trackHistory = new Gson().fromJson(String.valueOf(data),
												new TypeToken<List<TrackHistoryDTO>>() {
												}.getType());
								drawAllTracks(true);
								setCurrentTrack(currentType, 0);
							}
						}

						@Override
						public void onError(int status) {
							// The failure toast appears only when ApiJsonHandler.isErrorStatus
							// returns false for the status.
							if (!ApiJsonHandler.isErrorStatus(status)) {
								MessageUtil.showToastById(
										TestTrackActivity.this,
										R.string.Track_get_fail);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Follows the slider: each change shows the info window of the marker at that position in the
	 * current layer's list and pans to it. The size check skips any position the current list does
	 * not reach, and a type outside 1 to 3 does nothing.
	 */
	private class TrackSeekListener implements SeekBar.OnSeekBarChangeListener {
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			Log.e("---------------", "" + progress);
			if (currentType == 1) {
				if (originalMarkers.size() > progress) {
					Marker marker = originalMarkers.get(progress);
					showTrackInfoWindow(marker,currentType);
					moveCameraToMarker(marker);
				}
				
			} else if (currentType == 2) {
				if (correctedMarkers.size() > progress) {
					Marker marker = correctedMarkers.get(progress);
					showTrackInfoWindow(marker,currentType);
					moveCameraToMarker(marker);
				}
				
			} else if (currentType == 3) {
				if (finalMarkers.size() > progress) {
					Marker marker = finalMarkers.get(progress);
					showTrackInfoWindow(marker,currentType);
					moveCameraToMarker(marker);
				}
				
			}
			
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

	}
}
