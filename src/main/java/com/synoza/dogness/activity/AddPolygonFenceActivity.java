/*
 * Lets the user draw a polygon geofence on a Baidu map, then saves it as a pet's new fence or as
 * an update to an existing one. Each map tap adds a vertex marker joined to the previous one by a
 * line. Tapping the first marker with at least three vertices replaces the drawing with a filled
 * polygon held in fencePolygon. Saving checks the name against the other fence names, turns the
 * polygon's points into a Gson JSON list and calls GeoFenceManager. In edit mode the stored fence
 * is parsed and drawn on load. The location listener centres the map on the first fix only when
 * adding.
 */
package com.synoza.dogness.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseFragmentActivity;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api.GeoFenceManager;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.dto.GeoFenceDTO;
import com.synoza.dogness.dto.LatLngDTO;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.StringUtil;
import com.synoza.dogness.widget.BaseEditText;

import java.util.ArrayList;
import java.util.List;

public class AddPolygonFenceActivity extends BaseFragmentActivity implements
		View.OnClickListener, BaiduMap.OnMapClickListener,
		BaiduMap.OnMarkerClickListener {

	private TextView titleTv;
	private TextView saveTv;
	private ImageButton backIbtn;
	private BaseEditText nameEt;
	
	private MapView mapView;
	private BaiduMap baiduMap;
	
	/**
	 * Set only in edit mode, from the passed GeoFenceDTO.
	 */
	private long fenceId;

	/**
	 * Holds the fence's own original name, so an edit may keep its name even though it appears in
	 * fenceNameList; it stays "" when adding.
	 */
	private String fenceName = "";
	private String fenceCenter = "";
	private boolean isEdit = false;	// 是否是从编辑栏目打开的

	// 百度地图
	private LocationClient locationClient;
	public MyLocationListener locationListener = new MyLocationListener();

	/**
	 * Names of the pet's other fences, used for the duplicate check. It becomes null if the intent
	 * lacks the extra, and the save check allows for that.
	 */
	private ArrayList<String> fenceNameList = new ArrayList<String>();
	
	/**
	 * Cleared after the first location fix, so later fixes never move the camera.
	 */
	private boolean isFirstLocate = true;

	/**
	 * Vertex markers in tap order. The first one is the closing target, and the list is emptied
	 * once the polygon is closed.
	 */
	private ArrayList<Marker> markers = new ArrayList<Marker>();
	/**
	 * Null until a polygon is closed or loaded for editing; saving refuses while it is null.
	 */
	private Polygon fencePolygon;
	// 多边形栅栏类型
	private final int fenceType = 2;
	
	private void initMap(Bundle savedInstanceState) {
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(this, savedInstanceState);
		
		// The guard keeps the map listeners and the location client from being set up twice.
		if (baiduMap == null) {
			baiduMap = mapView.getMap();
			bindMapListeners();
			
			baiduMap.setMyLocationEnabled(true);
			locationClient = new LocationClient(this);
			locationClient.registerLocationListener(locationListener);
			LocationClientOption option = new LocationClientOption();
			// "bd09ll" is the Baidu SDK's lat/lng type, so location fixes line up with the map
			// overlays.
			option.setCoorType("bd09ll"); // 设置坐标类型
			locationClient.setLocOption(option);
			locationClient.start();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_fence_polygon);
		
		// Must run before initTitleAndIntent, because loadEditFence adds its polygon to baiduMap.
		initMap(savedInstanceState);
		
		setupStatusBar();
		
		initTitleAndIntent();
	}

	private void setupStatusBar() {
		titleTv = (TextView)findViewById(R.id.tv_title);
		saveTv = (TextView) findViewById(R.id.tv_right);
		backIbtn = (ImageButton)findViewById(R.id.ibtn_left);
		nameEt = (BaseEditText) findViewById(R.id.et_fence_name);
		initNameWatcher();
	}
	
	private void initNameWatcher() {
		nameEt.addTextChangedListener(new TextWatcher() {      
            ///这个是在改变之前
			@Override
            public void beforeTextChanged(CharSequence arg0, int arg1,
                    int arg2, int arg3) {
            }
           
            //这个是在改变的时候
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                    int arg3) {
            }
           
            //这个是改变之后的时候
            @Override
            public void afterTextChanged(Editable arg0) {
               // Warns at 20 or more trimmed characters without blocking input; the save check
               // rejects only more than 20, so a name of exactly 20 shows the warning but still
               // saves.
               if (nameEt.getText().toString().trim().length() >= 20) {
                   MessageUtil.showToastById(
                           AddPolygonFenceActivity.this,
                           R.string.character_length_limit_20);
               }
            }
        });
	}

	private void initTitleAndIntent() {
		backIbtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.add_fence);
		saveTv.setVisibility(View.VISIBLE);
		saveTv.setText(R.string.save);
		
		backIbtn.setOnClickListener(this);
		saveTv.setOnClickListener(this);

		Intent intent = getIntent();
		if (intent != null) {
			isEdit = intent.getBooleanExtra("isEdit", false);
			fenceNameList = intent.getStringArrayListExtra("fenceNameList");
		}
		
		// 编辑栅栏的时候，需要将进入前的栅栏名字，中心点画出来
		if (isEdit) {
			loadEditFence();
		}
	}

	private void loadEditFence() {
		Intent intent = getIntent();
		if (intent != null) {
			// Precondition in edit mode: the intent carries a GeoFenceDTO under "GeoFenceDTO"; its
			// id, name and center are read directly.
			GeoFenceDTO fenceDTO = (GeoFenceDTO) intent
					.getSerializableExtra("GeoFenceDTO");
			fenceId = fenceDTO.getId();
			fenceName = fenceDTO.getName();
			// 回显栅栏名
			nameEt.setText(fenceName);
			// Puts the cursor after the restored name.
			nameEt.setSelection(fenceName.length());
			
			fenceCenter = fenceDTO.getFance_center();// 栅栏中心点
			
			if (fenceCenter != null) {
				// The stored center is a JSON array of LatLngDTO, parsed with a TypeToken so Gson
				// keeps the element type.
				List<LatLngDTO> latLngDTOs = new Gson().fromJson(fenceCenter,
						new TypeToken<List<LatLngDTO>>() {
						}.getType());      //得到中心点集合
				// At least three points are needed; with fewer, nothing is drawn and fencePolygon
				// stays null until the user draws a new one.
				if (latLngDTOs != null && latLngDTOs.size() > 2) {
					List<LatLng> latLngList = new ArrayList<>();
					for (int i = 0; i < latLngDTOs.size(); i++) {
						LatLngDTO dto = latLngDTOs.get(i);
						LatLng latLng = new LatLng(dto.getLat(), dto.getLon());
						latLngList.add(latLng);
					}
					
					PolygonOptions polygonOptions = new PolygonOptions()
							.points(latLngList)
							.fillColor(getResources().getColor(R.color.fance_fill))
							.stroke(new Stroke(2, getResources().getColor(R.color.fance_stroke)));
					// The loaded polygon becomes fencePolygon, so saving without redrawing resends
					// the same points.
					fencePolygon = (Polygon) baiduMap.addOverlay(polygonOptions);					
					
					LatLngBounds.Builder builder2 = new LatLngBounds.Builder();
				    for (LatLng p : latLngList) {
				    	builder2 = builder2.include(p);
				    }
				    LatLngBounds latlngBounds = builder2.build();
				    // The camera moves to the centre of the points' bounding box at the fixed
				    // AppState.mapZoom; the zoom is not fitted to the bounds.
				    baiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(latlngBounds.getCenter(), AppState.mapZoom));
				}
			}
		}
	}

	// 绑定地图点击事件
	private void bindMapListeners() {
		mapView.showZoomControls(false);
		baiduMap.setOnMapClickListener(this);
		baiduMap.setOnMarkerClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ibtn_left:
			finish();
			break;
		case R.id.tv_right:
			// Checks run in order: empty, longer than 20, duplicate name, then a missing polygon.
			// Each one shows a toast and returns.
			String name = nameEt.getText().toString().trim();
			// 判断栅栏名字是否合理
			if (TextUtils.isEmpty(name)) {
				MessageUtil.showToastById(this, R.string.name_cant_empty);
				return;
			} else if (name.length() > 20) {
				MessageUtil.showToastById(this,
						R.string.character_length_limit_20);
				return;
			} else if (fenceNameList != null && fenceNameList.size() > 0) {
				for (String tempName : fenceNameList) {
					boolean nameEqual = StringUtil.isEqual(tempName,
							name);
					if (nameEqual) {
						// A match is allowed only when the name equals this fence's original name.
						// When editing "Home" and keeping "Home", the save passes; when adding,
						// fenceName is "", so any match is rejected.
						if (!StringUtil.isEqual(name, fenceName)) {
							MessageUtil.showToastById(
									AddPolygonFenceActivity.this,
									R.string.fence_name_exist);
							return;
						}
					}
				}
			}
			// 判断是否已画出栅栏
			if (fencePolygon == null) {
				MessageUtil.showToastById(this, R.string.no_fence);
				return;
			}
			
			// 保存栅栏按钮不可点会
			saveTv.setEnabled(false);

			DateUtil.initCalendar(this);

			// 判断是否是保存栅栏还是添加栅栏
			saveFence();

			break;
		default:
			break;
		}
	}

	/** 保存或者添加围栏 */
	private void saveFence() {
		String name = nameEt.getText().toString().trim();
		List<LatLng> latLngs = fencePolygon.getPoints();
		List<LatLngDTO> latLngDTOs = new ArrayList<>();
		
		// Points are copied in the polygon's own order, which matches the order of the taps or of
		// the loaded list.
		for (int i = 0; i < latLngs.size(); i++) {
			LatLng latLng = latLngs.get(i);
			LatLngDTO latLngDTO = new LatLngDTO();
			latLngDTO.setLat(latLng.latitude);
			latLngDTO.setLon(latLng.longitude);
			latLngDTOs.add(latLngDTO);
		}
		final String fenceCenter = new Gson().toJson(latLngDTOs);
		if (isEdit) {
			updateFence(fenceId, name, fenceCenter);
		} else {
			// The pet is looked up in AppState by the intent's "qrCode"; if none is found, a toast
			// appears and Save is enabled again.
			String qrCode = getIntent().getStringExtra("qrCode");
			PetDTO petDTO = AppState
					.findPetByQrCode(qrCode);
			if (petDTO == null) {
				MessageUtil.showToastById(this,
						R.string.data_missing);
				saveTv.setEnabled(true);
			} else {
				saveNewFence(name, petDTO.getId(), fenceCenter);
			}
		}
	}

	private void saveNewFence(String name, final long pid, final String fenceCenter) {
		GeoFenceManager geoFenceBiz = GeoFenceManager.getInstance();
		try {
			geoFenceBiz.addGeoFence(
							this, pid, name,
							fenceCenter, 0, fenceType+"", new ResultCallback() {

								@Override
								public void onSuccess(Object responseObject) {
									// RESULT_OK tells the caller that a fence was added before
									// this screen closes.
									setResult(RESULT_OK);
									finish();
								}

								@Override
								public void onError(int statusCode) {
									// The toast depends on ApiJsonHandler.isErrorStatus returning
									// false, but Save is enabled again in either case.
									if (!ApiJsonHandler.isErrorStatus(statusCode)) {
										// 保存栅栏资料失败
										MessageUtil.showToastById(
												AddPolygonFenceActivity.this,
												R.string.Save_Fence_Fail);
									}

									saveTv.setEnabled(true);

								}

								@Override
								public void onStart() {

								}
							});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateFence(long id, String name, final String fenceCenter) {
		GeoFenceManager geoFenceBiz = GeoFenceManager.getInstance();
		UserService userBiz = UserService.getInstance();
		try {
			geoFenceBiz.updateGeoFence(
							this, id, name,
							fenceCenter, 0, fenceType+"", new ResultCallback() {
								@Override
								public void onSuccess(Object responseObject) {
									setResult(RESULT_OK);
									finish();
								}
								@Override
								public void onError(int statusCode) {
									// A failed update only enables Save again; no message is
									// shown.
									saveTv.setEnabled(true);
								}
								@Override
								public void onStart() {
								}
							});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onMapClick(LatLng ll) {
		// Every tap adds a vertex. After a polygon is closed the marker list is empty, so the next
		// tap starts a new outline while the old polygon stays visible.
		addVertex(ll);
	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Location updates stop before the map is destroyed; the listener also returns early when
		// mapView is null.
		locationClient.stop();
		// 关闭定位图层
		baiduMap.setMyLocationEnabled(false);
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
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Only addVertex adds markers, and closePolygon clears the map and the list together, so
		// any clicked marker means the list has an element. Only the first vertex closes the
		// shape.
		if (marker == markers.get(0)) {
			closePolygon();
		}
		// Returning false lets the SDK carry on with its default marker handling.
		return false;
	}
	
	private void addVertex(LatLng ll) {
		// The first vertex gets its own icon to mark where to tap to close. Each later vertex gets
		// a red circle and a line segment from the previous vertex.
		if (markers.size() == 0) {
			// start from here
			MarkerOptions markerOptions = new MarkerOptions().position(ll).anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.female_select));
			Marker m = (Marker) baiduMap.addOverlay(markerOptions);
			markers.add(m);
		} else {
			// 添加一个顶点
			Marker lastMarker = markers.get(markers.size() - 1);
			List<LatLng> points = new ArrayList<>();
			points.add(lastMarker.getPosition());
			points.add(ll);
			PolylineOptions polylineOptions = new PolylineOptions().points(points)
					.width(8).color(getResources().getColor(R.color.track_color));
			baiduMap.addOverlay(polylineOptions);
			
			MarkerOptions markerOptions = new MarkerOptions().position(ll).anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.red_circle));
			Marker m = (Marker) baiduMap.addOverlay(markerOptions);
			markers.add(m);
		}
	}
	
	private void closePolygon() {
		// With fewer than three vertices, tapping the first marker does nothing. For example, four
		// taps and then a tap on the first marker give a quadrilateral.
		if (markers.size() >= 3) {
			List<LatLng> latLngList = new ArrayList<>();
			for (int i = 0; i < markers.size(); i++) {
				latLngList.add(markers.get(i).getPosition());
			}
			
			PolygonOptions polygonOptions = new PolygonOptions()
					.points(latLngList)
					.stroke(new Stroke(2, getResources().getColor(R.color.fance_stroke)))
					.fillColor(getResources().getColor(R.color.fance_fill));
			// Clearing the map removes the markers, the line segments and any earlier polygon,
			// including a loaded fence, so only the new polygon remains.
			baiduMap.clear();
			markers.clear();
			fencePolygon = (Polygon) baiduMap.addOverlay(polygonOptions);
		}
		
	}

	/**
	 * 定位SDK监听函数
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {

			// map view 销毁后不在处理新接收的位置
			if (location == null || mapView == null) {
				return;
			}

			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();

			baiduMap.setMyLocationData(locData);
			
			// The map centres on the user only on the first fix and only when adding, so edit mode
			// stays on the loaded fence.
			if (isFirstLocate && !isEdit) {
				LatLng myLatLng = new LatLng(location.getLatitude(), location.getLongitude());
				MapStatus.Builder build = new MapStatus.Builder();
				build.target(myLatLng).zoom(AppState.mapZoom);
				baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(build.build()));
				isFirstLocate = false;
			}
			
		}

		public void handlePoiLocation(BDLocation poiLocation) {
		}
	}
}
