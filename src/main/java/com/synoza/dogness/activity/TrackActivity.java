/*
 * Shows one pet's recorded walk on a Baidu map and lets the user replay, step through and share
 * it. The track's start and end times are read from shared preferences under keys suffixed with
 * the pet id. restoreTrackState turns them into a list of points, either from the local cache or
 * through fetchTrackTime and then fetchTrackHistory, whose JSON goes through buildTrackPoints.
 * startAnimation then runs AnimTask, which builds each point off the UI thread and draws it on the
 * UI thread. The drawn markers and the SeekBar stay index-aligned, so marker clicks, seek moves
 * and the step buttons all refer to the same position in trackPoints.
 */
package com.synoza.dogness.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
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
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synoza.dogness.AppConstants;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseFragmentActivity;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api.TrackBiz;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.dto.TrackDateTimeDTO;
import com.synoza.dogness.dto.TrackHistoryDTO;
import com.synoza.dogness.share.ScreenshotShare;
import com.synoza.dogness.share.ShareConfig;
import com.synoza.dogness.share.ShareDialog;
import com.synoza.dogness.share.ShareManager;
import com.synoza.dogness.util2.AppUtil;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.GeoUtil;
import com.synoza.dogness.util2.MapUtils;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.SharedPrefUtil;
import com.synoza.dogness.util2.StringUtil;
import com.synoza.dogness.test.TestTrackActivity;
import com.synoza.dogness.widget.LoadingDialog;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 轨迹页面
 */
public class TrackActivity extends BaseFragmentActivity implements View.OnClickListener,
												BaiduMap.OnMapClickListener,
												BaiduMap.OnMapStatusChangeListener,
												BaiduMap.OnMarkerClickListener
												{

	private final static String TAG = "TrackActivity";
	/**
	 * Static and public, so it outlives this activity; fetchTrackHistory overwrites it with the
	 * parsed server JSON and buildTrackPoints filters it into trackPoints.
	 */
	public static ArrayList<TrackHistoryDTO> historyList = new ArrayList<TrackHistoryDTO>();
	private TextView shareText;
	private ImageButton backButton;
	private TextView titleText;
	private TextView trackTimeText;
	private RelativeLayout timeLayout;
	private BaiduMap baiduMap;
	private MapView mapView;
	private LoadingDialog loadingDialog;
	private BitmapDescriptor startIcon;
	private BitmapDescriptor endIcon;
	private BitmapDescriptor historyIcon;

	/**
	 * Number of positions the previous and next buttons move the SeekBar per click.
	 */
	private final int defaultStep = 1;
	private Button beginButton;
	private Button preButton;
	private Button nextButton;
	private Button stopButton;
	private Button startButton;
	private Button endButton;
	private TextView currPosText;
	private TextView countText;
	private SeekBar progressBar;
	private LatLngBounds mapBounds;
	/**
	 * Markers in drawing order, so index i here is index i in trackPoints and on the SeekBar; the
	 * first uses the start icon, the last the end icon, and those between the history icon.
	 */
	private List<Marker> markers = new ArrayList<Marker>();
	/**
	 * Points actually drawn and measured: either loaded from the local cache in restoreTrackState
	 * or rebuilt from historyList in buildTrackPoints.
	 */
	private ArrayList<TrackHistoryDTO> trackPoints = new ArrayList<TrackHistoryDTO>();
	private long petId = 0;	
	private TrackBiz trackService = TrackBiz.getInstance();
	/**
	 * restoreTrackState asks the server for the end time only while this is false.
	 */
	private boolean fetching = false;
	/**
	 * Pause between two drawn points while the replay is animated; with animation off the points
	 * are drawn back to back.
	 */
	private final int animDelay = 300; // millisecond
	
	/**
	 * Calories per kilometre per kilogram of body weight, used by calcCalories.
	 */
	private final double calorieFactor = 0.8214;
	/**
	 * Map rotation already applied to the history markers, so onMapStatusChange can apply only the
	 * difference.
	 */
	private float lastRotate = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_track);
		try {
			initMap(savedInstanceState);//设置地图母版
			startIcon = BitmapDescriptorFactory.fromResource(R.drawable.track_start);
			endIcon = BitmapDescriptorFactory.fromResource(R.drawable.track_end);
			historyIcon = BitmapDescriptorFactory.fromResource(R.drawable.his);
			// The test-track button is shown only in debug mode and opens a test page for the same
			// pet.
			if(AppUtil.isDebugMode(this)){
				TextView btn = (TextView)findViewById(R.id.btn_testTrack);
				btn.setVisibility(View.VISIBLE);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = getIntent();
						Intent newIntent = new Intent(TrackActivity.this,TestTrackActivity.class);
						newIntent.putExtra("pid", intent.getLongExtra("pid", 0));
						newIntent.putExtra("petName", intent.getStringExtra("petName"));
						MapStatus mapStatus = baiduMap.getMapStatus();
						// Passing the current MapStatus lets the test page open on the same view.
						newIntent.putExtra("mapStatus", mapStatus);
						startActivity(newIntent);
					}
				});
			}
			
			// initViews must run before loadPetTrack, because restoreTrackState and startAnimation
			// use the text views, buttons and SeekBar it looks up.
			initViews();
			loadPetTrack();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		try {
			// Dismisses any share loading dialog still on screen before the activity goes away.
			setupStatusBar();
			 //在activity执行onDestroy时执行mapView.onDestroy()，实现地图生命周期管理
	        mapView.onDestroy();
	        // cancel(true) interrupts a Thread.sleep in doInBackground, and the loop there stops
	        // once isCancelled() is true.
	        AsyncTask.Status status = animTask.getStatus();
	        if (status == AsyncTask.Status.RUNNING) {
	        	animTask.cancel(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

    @Override
    protected void onResume() {
        super.onResume();
        //在activity执行onResume时执行mapView. onResume ()，实现地图生命周期管理
        mapView.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
        //在activity执行onPause时执行mapView. onPause ()，实现地图生命周期管理
        mapView.onPause();
    }
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ibtn_left:
			finish();
			break;
		// The share dialog is anchored to the track layout and hands the chosen platform name to
		// shareTrack.
		case R.id.tv_right:	
			new ShareDialog() {
				
				@Override
				public void onShareSelected(String typeName) {
					shareTrack(typeName);
				}
			}.show(this,R.id.relat_track);
			break;
		case R.id.ll_track_time:
			Intent intent = new Intent(this, TrackTimeActivity.class);
			intent.putExtra("pid", petId);
			// Request code 1 is the one onActivityResult checks to handle the chosen time range.
			startActivityForResult(intent, 1); 
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 1){
			switch(resultCode){
			case RESULT_OK:
				try {
					// On success the track is rebuilt from whatever start and end times are now
					// stored for this pet.
					restoreTrackState();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case RESULT_FIRST_USER:
				try {
					// RESULT_FIRST_USER means the pet has no track, so the time row shows that and
					// stops opening the picker.
					trackTimeText.setText(R.string.No_track);
					timeLayout.setClickable(false);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	private void initMap(Bundle savedInstanceState) throws Exception{
		mapView = (MapView) findViewById(R.id.map);
        // The map view must get onCreate before getMap and the listeners below are used.
        mapView.onCreate(this, savedInstanceState);
        //隐藏缩放控件
        mapView.showZoomControls(false);
        
        baiduMap = mapView.getMap();
        baiduMap.setOnMapStatusChangeListener(this);
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setOnMapClickListener(this);
        
        //处理地图状态
        MapStatus getMs = getIntent().getParcelableExtra("mapStatus");  
        MapStatus ms = null;
        // Without a passed-in status the map opens on the app's default coordinates at zoom 18;
        // with one, only its target and zoom are kept, so any rotation or tilt is dropped.
        if(getMs == null){
        	LatLng beijing = new LatLng(AppConstants.DEFAULT_LATITUDE, AppConstants.DEFAULT_LONGITUDE);
        	ms = new MapStatus.Builder().target(beijing).zoom(18).build();
        }else{
        	//传递地图mapStatus，只带入视角和缩放比例
        	ms = new MapStatus.Builder().target(getMs.target).zoom(getMs.zoom).build();
        }
        baiduMap.animateMapStatus(MapStatusUpdateFactory
				.newMapStatus(ms));	//加载之前最近的状态
		//禁用地图旋转手势
        baiduMap.getUiSettings().setRotateGesturesEnabled(false);
        //取本地图的可见区域
        mapBounds = baiduMap.getMapStatus().bound;
	}
	
	private void initViews() throws Exception{

		titleText = (TextView) findViewById(R.id.tv_title);
		String petName = getIntent().getStringExtra("petName");
		// Title is the pet name from the intent, a separator and the track label; a missing name
		// shows as the text null.
		titleText.setText(petName + "---"
				+ getString(R.string.track_capital));

		shareText = (TextView) findViewById(R.id.tv_right);
		shareText.setText(getString(R.string.share));
		shareText.setOnClickListener(this);
		
		backButton = (ImageButton) findViewById(R.id.ibtn_left);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		timeLayout = (RelativeLayout) findViewById(R.id.ll_track_time);
		timeLayout.setOnClickListener(this);
		trackTimeText = (TextView) findViewById(R.id.tv_track_time);

		initControls();
		
	}
	
	/**
	 * 加载设备轨迹
	 */
	private void loadPetTrack() throws Exception {
		Intent intent = getIntent();
		if (intent == null) {
			MessageUtil.showToastById(TrackActivity.this, R.string.data_missing);
		} else {
			// A missing or zero pid cannot key the stored times, so only a toast is shown and no
			// track is loaded.
			petId = intent.getLongExtra("pid", 0);
			if (petId == 0) {
				MessageUtil.showToastById(TrackActivity.this, R.string.data_missing);
			}else{
				restoreTrackState();	
			}
		}
	}	
	
	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus) {
	}
	@Override
	public void onMapStatusChangeStart(MapStatus mapStatus, int arg1) {
	}
	
	@Override
	public void onMapStatusChange(MapStatus mapStatus) {
		try {
			// Keeps the visible area current so moveMapTo pans only when a point is off screen.
			mapBounds = mapStatus.bound;//动态获取视图中的区域
			float rotate = mapStatus.rotate;
			if(rotate != lastRotate){
				//不旋转开始结束点的覆盖物
				for (int i = 1; i <markers.size() - 1 ; i++) {
					Marker m = markers.get(i);
					float crt = m.getRotate();
					m.setRotate(crt - lastRotate + rotate);
				}
				lastRotate = rotate;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onMapStatusChangeFinish(MapStatus mapStatus) {
	}
	
	@Override
	public boolean onMarkerClick(Marker marker) {
		try {
			showMarkerInfo(marker);
			// A clicked marker that isn't in the list gives -1 and leaves the SeekBar as it is.
			int idx = markers.indexOf(marker);
			if(idx >= 0){
				setProgressIndex(idx);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Returning false leaves the map's own marker-click handling in place as well.
		return false;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		baiduMap.hideInfoWindow();
	}

	@Override
	public boolean onMapPoiClick(MapPoi mapPoi) {
		return false;
	}

	private boolean restoreTrackState() throws Exception{
		// Both times are stored per pet; 0 means no value has been saved.
		long lastStart = SharedPrefUtil.getLong(this, "TARCK_RECENT_TIME"+petId, 0);
		long lastEnd = SharedPrefUtil.getLong(this, "TARCK_RECENT_ENDTIME"+petId, 0);
		
		shareText.setVisibility(View.VISIBLE);
		// With no start time there is nothing to load, so the map stays empty and sharing is
		// hidden.
		if(lastStart == 0){//没有保存最近的开始时间,加载空地图
			shareText.setVisibility(View.INVISIBLE);
			return false;
		}
		
		// No stored end time means the range may still be open, so the end time is asked from the
		// server first and that call chains to fetchTrackHistory.
		if(lastEnd==0 && (!fetching)) { //当前时间在调取轨迹时间里面
			fetchTrackTime(petId, lastStart);
		}else{
			// Reached with no end time only while fetching is true; the range is then shown as
			// ending now.
			if(lastEnd==0){
				Date date = new Date();
				lastEnd = date.getTime();
			}
			String timeAreaString = DateUtil.formatTime(lastStart, "MM/dd HH:mm") + " --- "
					+ DateUtil.formatTime(lastEnd, "MM/dd HH:mm");
			trackTimeText.setText(timeAreaString);
			// The local cache is keyed by start time and pet; only a non-empty result skips the
			// network.
			trackPoints = trackService.findTrackHistory(getApplicationContext(), lastStart, petId);
			if(trackPoints.size() > 0){
				startAnimation(false);
				return true;
			}else{				
				// Nothing cached, so the points come from the server and are drawn in its
				// callback.
				fetchTrackHistory(lastStart);
			}
		}
		return false;
	}
	
	private void fetchTrackHistory(final long startTime){
		try {
			trackService.getTrackRecord(TrackActivity.this, petId, startTime, new ResultCallback() {
				
				@Override
				public void onSuccess(Object object) {
					try {
						if (object == null) {
							MessageUtil.showToastById(TrackActivity.this, R.string.no_data);
							shareText.setVisibility(View.INVISIBLE);
						} else {
							// The callback's object is the JSON text of the point list; it is
							// parsed into the shared historyList before filtering.
							TrackActivity.historyList = (ArrayList) new Gson().fromJson(
									String.valueOf(object),
									new TypeToken<List<TrackHistoryDTO>>() {
									}.getType());
							// buildTrackPoints must run before startAnimation, since AnimTask
							// reads trackPoints.
							buildTrackPoints(startTime);
							startAnimation(false);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onStart() {
				}
				
				@Override
				public void onError(int errorCode) {
					// A toast is shown only when ApiJsonHandler.isErrorStatus is false for the
					// code.
					if (!ApiJsonHandler.isErrorStatus(errorCode)) {
						MessageUtil.showToastById(TrackActivity.this, R.string.Track_get_fail);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void fetchTrackTime(final long devId, final long lastStart){
		try {
			trackService.getTrackTimeByStart(this, devId, lastStart, new ResultCallback() {
				@Override
				public void onSuccess(Object object) {
					try {
						if (object != null) {
							// A non-null result is the time record for this start time.
							TrackDateTimeDTO.TrackTimeDTO timeDTO = (TrackDateTimeDTO.TrackTimeDTO) object;
							long endTime = timeDTO.getEndTime();
							// An end time of 0 means the track is still open: nothing is stored
							// and now is shown as the end, so later buildTrackPoints calls keep
							// such points out of the cache.
							if(endTime != 0){
								SharedPrefUtil.putLong(TrackActivity.this, "TARCK_RECENT_ENDTIME" + devId, timeDTO.getEndTime());
							}else{//当前时间在调取轨迹时间里面
								endTime = new Date().getTime();
							}
							String timeAreaString = DateUtil.formatTime(lastStart , "MM/dd HH:mm") + " --- "
									+ DateUtil.formatTime(endTime, "MM/dd HH:mm");
							trackTimeText.setText(timeAreaString);
							// The range text is set first, then the points for the same start time
							// are fetched.
							fetchTrackHistory(lastStart);
						} else {
							MessageUtil.showToastById(TrackActivity.this, R.string.no_data);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onStart() {
				}
				
				@Override
				public void onError(int errorCode) {
					if (!ApiJsonHandler.isErrorStatus(errorCode)) {
						MessageUtil.showToastById(TrackActivity.this, R.string.Track_get_fail);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void buildTrackPoints(long trackTime){
		try {
			// A stored end time marks a closed track, and only then are the kept points written to
			// the local cache.
			long endTime = SharedPrefUtil.getLong(this, "TARCK_RECENT_ENDTIME" + petId, 0);
			// Starting from (0,0) makes the first point far enough away to pass the 10 m filter,
			// and its longitude of 0 marks that no point has been kept yet.
			LatLng prevPoint = new LatLng(0, 0);
			trackPoints.clear();
			for (int i = 0; i < historyList.size(); i++) {
				TrackHistoryDTO thDTo = historyList.get(i);
				String operStr = thDTo.getOperation();
				
				// Raw coordinates are used here; the distances are measured before any map
				// conversion.
				double lat = Double.parseDouble(thDTo.getLat());
				double lon = Double.parseDouble(thDTo.getLon());
				LatLng thisPoint = new LatLng(lat, lon);
				double d = DistanceUtil.getDistance(prevPoint, thisPoint);
				
				// Points flagged "discard" (any case) are dropped, as is any point within 10 m of
				// the last kept point, not the last received one.
				boolean isDiscard = (!StringUtil.isEmpty(operStr) 
						&& operStr.equalsIgnoreCase("discard"));
				boolean lessThan10meter = (d < 10);
				if(!isDiscard && !lessThan10meter){
					// The first kept point gets distance 0 and every later one its metres from the
					// previous kept point, which totalDistance adds up.
					if(prevPoint.longitude == 0){
						thDTo.setDistance(0);
					}else{
						thDTo.setDistance(d);
					}
					
					//已保存结束时间的轨迹才存本地缓存
					if(endTime != 0){
						long devId = petId;
						thDTo.setDevId(devId);
						thDTo.setTrackStartTime(trackTime);
						trackService.saveTrackHistory(getApplicationContext(), thDTo);
					}				
					
					trackPoints.add(thDTo);
					// Only kept points move the reference, so a drift of several 4 m steps counts
					// once it reaches 10 m from the last kept point.
					prevPoint = thisPoint;
				}
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setMarkerInfo(Marker m, TrackHistoryDTO dto, int idx) throws Exception{
		// Title text uses the 1-based position, e.g. index 0 shows as point 1, plus the point's
		// time and power; showMarkerInfo displays this title.
		String strText = String.format(getString(R.string.track_info),idx + 1,
				DateUtil.formatDate("yyyy-MM-dd HH:mm:ss", dto.getTime()),
				dto.getPwr());
		m.setTitle(strText);
	}
	
	private void initControls() throws Exception{ 
		currPosText = (TextView)findViewById(R.id.tv_curr_pos);
		countText = (TextView)findViewById(R.id.tv_count_pos);
		beginButton = (Button)findViewById(R.id.beginMark);
		beginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each of these buttons only moves the SeekBar; its listener does the drawing, and
				// SeekBar keeps the value within 0 and max, so stepping below 0 stays at 0.
				progressBar.setProgress(0); 
			}
		});
		preButton = (Button)findViewById(R.id.preMark);
		preButton.setOnClickListener(new View.OnClickListener() {
     		@Override
     		public void onClick(View v) {
     			progressBar.setProgress(progressBar.getProgress() - defaultStep);	//手动调节进度
     		}
		});
		nextButton = (Button)findViewById(R.id.nextMark);
		nextButton.setOnClickListener(new View.OnClickListener() {
     		@Override
     		public void onClick(View v) {
     			progressBar.setProgress(progressBar.getProgress() + defaultStep);
     		}
		});
		endButton = (Button)findViewById(R.id.endMark);
		endButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The last marker index is the end of the track, the same value setProgressIndex
				// uses as max.
				progressBar.setProgress(markers.size() - 1); 
			}
		});
		progressBar = (SeekBar)findViewById(R.id.seekBar);
		progressBar.setOnSeekBarChangeListener(new SeekBarListener());
		// Max stays 0 until the first point is drawn and setProgressIndex sets it from the marker
		// count.
		progressBar.setMax(0);
		stopButton = (Button)findViewById(R.id.animStopBtn);
		startButton = (Button)findViewById(R.id.animStartBtn);
		
		stopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AsyncTask.Status status = animTask.getStatus();
				// Stopping doesn't cancel the task; it turns the delay off so the remaining points
				// are drawn at once and onPostExecute then restores the static view.
				if(status == AsyncTask.Status.RUNNING){
					animTask.setAnimating(false);
				}
			}
		});
		startButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					startAnimation(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * An AsyncTask can run only once, so a finished task is replaced by a new one, a pending one
	 * is started, and a running one is kept and just has its speed flag changed.
	 */
	private void startAnimation(boolean bAnim) throws Exception {
		AsyncTask.Status status = animTask.getStatus();
		if(status == AsyncTask.Status.FINISHED){
			animTask = new AnimTask();
			animTask.execute();
		}else if(status == AsyncTask.Status.PENDING){
			animTask.execute();
		}
		
		startButton.setVisibility(View.GONE);
		stopButton.setVisibility(View.VISIBLE);
		// false draws the whole track without pauses (used after loading); true replays it at
		// animDelay per point (the start button).
		animTask.setAnimating(bAnim);
		// The SeekBar is disabled during drawing so its listener doesn't pan the map or show info
		// windows while markers are added.
		progressBar.setEnabled(false);
		updateButtons();		
		timeLayout.setVisibility(View.GONE);
	}
	
	private class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			try {
				// Info window and panning happen only when the user can move the SeekBar and a
				// marker exists at that position.
				if(seekBar.isEnabled() && markers.size() > progress){
			    	//拖动到异步轨迹点自动中央
		    		Marker m = markers.get(progress);
		    		showMarkerInfo(m);
		    		moveMapTo(m.getPosition());
				}
				// The counter is always updated, showing the 1-based position.
				currPosText.setText("" + (progress + 1));
				updateButtons();
			} catch (Exception e) {
				e.printStackTrace();
			}
  	    }
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
	
	/**
	 * Called from onPostExecute once every point is drawn: it swaps the buttons back, selects the
	 * first point and re-enables the SeekBar before updateButtons reads its state.
	 */
	private void onAnimStopped() throws Exception {
		startButton.setVisibility(View.VISIBLE);
		stopButton.setVisibility(View.GONE);
		setProgressIndex(0);
		progressBar.setEnabled(true);
		updateButtons();
		timeLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * With the SeekBar enabled, begin and previous are off at position 0 and next and end are off
	 * at the last marker; with 5 markers and progress 4 only begin and previous stay on. While
	 * disabled all four are off.
	 */
	private void updateButtons() throws Exception{
		if(progressBar.isEnabled()){
			if(progressBar.getProgress() == 0){
				beginButton.setEnabled(false);
				preButton.setEnabled(false);
			}else{
				beginButton.setEnabled(true);
				preButton.setEnabled(true);
			}
			if(progressBar.getProgress() == markers.size() - 1){
				nextButton.setEnabled(false);
				endButton.setEnabled(false);
			}else{
				nextButton.setEnabled(true);
				endButton.setEnabled(true);
			}
		}else{
			beginButton.setEnabled(false);
			preButton.setEnabled(false);
			nextButton.setEnabled(false);
			endButton.setEnabled(false);
		}
	}

	private void moveMapTo(LatLng latlng) throws Exception{
		// Pans only to a point outside the visible bounds, keeping the current zoom, so stepping
		// along points already on screen doesn't move the map.
		if(latlng == null || mapBounds == null || mapBounds.contains(latlng)){
			return;
		}
		MapStatus ms = new MapStatus.Builder().target(latlng).zoom(baiduMap.getMapStatus().zoom).build();
		baiduMap.animateMapStatus(MapStatusUpdateFactory
				.newMapStatus(ms));
	}
	
	private void showMarkerInfo(Marker marker) throws Exception{
		TextView textView = new TextView(getApplicationContext());
		textView.setPadding(20, 10, 20, 10);
		textView.setBackgroundResource(R.drawable.pet_map_track_bg);
		textView.setTextColor(getResources().getColor(R.color.text_black));
		textView.setText(marker.getTitle());
		// The window is drawn at the marker's position with a vertical offset of 0.
		InfoWindow mInfoWindow = new InfoWindow(textView, marker.getPosition(), 0);
		baiduMap.showInfoWindow(mInfoWindow);
	}

	private void setProgressIndex(int idx)throws Exception{
		// Max tracks the number of markers drawn so far; e.g. with 5 markers and idx 2 the SeekBar
		// max is 4 and the labels read 3 and /5.
		progressBar.setMax(markers.size() - 1);
		progressBar.setProgress(idx);
		countText.setText("/" + markers.size());
		currPosText.setText("" + (idx + 1));
	}

	/**
	 * Created up front in PENDING state so getStatus checks in startAnimation, onDestroy and the
	 * stop button always have a task.
	 */
	private AnimTask animTask = new AnimTask();
  
	

	/**
     * 启动动画的异步任务，不会锁死界面交互
     */
    private class AnimTask extends AsyncTask<Void, PointInfo, Void> {
    	
    	/**
    	 * Written on the UI thread by setAnimating and read in doInBackground on each point to
    	 * decide whether to pause.
    	 */
    	private boolean animating;

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		try {
				// Runs on the UI thread before drawing, so a replay starts from an empty map and
				// an empty marker list and indexes line up again.
				baiduMap.clear();
	    		markers.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
    	
    	/**
    	 * 主要工作线程，异步执行
    	 */
		@Override
		protected Void doInBackground(Void... params) {
			try {
	    		int iCount = trackPoints.size();
	    		// One PointInfo per track point; the geometry is computed here off the UI thread
	    		// and handed to onProgressUpdate for drawing.
	    		for(int i = 0; i < iCount && !isCancelled(); i++){
	    			PointInfo  infor = createPointInfo(i);
    				//在主线程刷新界面
	    			publishProgress(infor);
	    			// The flag is checked per point, so switching it mid-run changes the speed
	    			// from the next point on.
	    			if(animating){
	    				try {
							Thread.sleep(animDelay);
						} catch (Exception e) {
							e.printStackTrace();
						}
	    			}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}		

		@Override
		protected void onPostExecute(Void result) {
			// Progress updates are posted to the UI thread before this, so every point is drawn by
			// the time the view is reset.
			super.onPostExecute(result);
			try {
				onAnimStopped();//恢复静态轨迹视图				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onProgressUpdate(PointInfo... values) {
			super.onProgressUpdate(values);
			try {
				// Each update carries exactly one point.
				drawPoint(values[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public boolean isAnimating(){
			return animating;
		}
		
		public void setAnimating(boolean anim){
			animating = anim;
		}
		
		/**
		 * Builds the drawing data for one point: its map position, and for every point after the
		 * first a line from the previous point and the bearing between them.
		 */
		private PointInfo createPointInfo(int iPostion) throws Exception{
			PointInfo infor = new PointInfo();		
			infor.index = iPostion;
			infor.dto = trackPoints.get(iPostion);
			
			//读取点的经纬度
			double dLon = Double.parseDouble(infor.dto.getLon());
			double dLat = Double.parseDouble(infor.dto.getLat());
			LatLng curLatLng = new LatLng(dLat, dLon);
			//百度地图中的经纬度是偏移的,使用转换方法才能描点
			curLatLng = MapUtils.convertFromGps(curLatLng);		
			infor.latLng = curLatLng;
			
			//没有前一个点
			if(iPostion <= 0){
				// The first point has no predecessor, so it gets no line and a rotation of 0.
				return infor;
			}
			
			//取上一个点
			TrackHistoryDTO preDto = trackPoints.get(iPostion - 1);
			LatLng preLatLng = new LatLng(Double.parseDouble(preDto.getLat()),
										Double.parseDouble(preDto.getLon()));
			preLatLng = MapUtils.convertFromGps(preLatLng);
			
			List<LatLng> latLngList = new ArrayList<LatLng>();
			latLngList.add(preLatLng);
			latLngList.add(curLatLng);
			// Each segment is a separate 8-pixel polyline from the previous point to this one.
			infor.polyline = new PolylineOptions().points(latLngList).width(8).color(getResources().getColor(R.color.track_color));
			
			
			// The bearing from the previous point is later used to turn that previous point's
			// history marker toward this one.
			infor.rotate = (float) GeoUtil.getBearing(preLatLng.latitude, preLatLng.longitude, curLatLng.latitude, curLatLng.longitude);
			return infor;
		}
		
		private Marker addPointMarker(PointInfo infor, BitmapDescriptor icon) throws Exception{
			
			TrackHistoryDTO curDto = infor.dto;
					
			//读取点的经纬度
			double dLon = Double.parseDouble(curDto.getLon());
			double dLat = Double.parseDouble(curDto.getLat());
			LatLng curLatLng = new LatLng(dLat, dLon);
			//百度地图中的经纬度是偏移的,使用转换方法才能描点
			curLatLng = MapUtils.convertFromGps(curLatLng);			
			
			MarkerOptions startOption = new MarkerOptions()
	    	.position(curLatLng).icon(icon);
	    	// The marker is added to the markers list as it is drawn, so its index matches
	    	// infor.index.
	    	Marker m = (Marker)baiduMap.addOverlay(startOption);
	    	setMarkerInfo(m, curDto, infor.index);
	    	markers.add(m);
	    	return m;
			
		}
		
		/**
		 * The marker that currently carries the end icon; it becomes a history marker when the
		 * next point arrives.
		 */
		private Marker lastMarker;
		/**
		 * Point 0 gets the start icon and point 1 the end icon; from point 2 on the previous end
		 * marker becomes a rotated history marker and the new point takes the end icon, so only
		 * the newest point shows as the end.
		 */
		private void drawPoint(PointInfo infor) throws Exception{
						
			if(infor == null)return;
			//前一个点的覆盖物改为历史物
			if(infor.index == 0){
				addPointMarker(infor, startIcon);							
			}else if(infor.index == 1){	
				lastMarker = addPointMarker(infor, endIcon);
			}else{	
				lastMarker.setIcon(historyIcon);
				lastMarker.setRotate(infor.rotate);
				lastMarker = addPointMarker(infor, endIcon);
			}
			// Keeps the newest point in view even though the SeekBar listener is inactive during
			// drawing.
			moveMapTo(infor.latLng);
			if(infor.polyline != null){
				baiduMap.addOverlay(infor.polyline);
			}
			// Grows the SeekBar range and counters by one point each time a point is drawn.
			setProgressIndex(infor.index);
		}
    }	
    
    /**
     * Carries one point's drawing data from doInBackground to the UI thread; polyline is null and
     * rotate 0 for the first point.
     */
    private class PointInfo{
    	public int index;
    	public TrackHistoryDTO dto;
    	public PolylineOptions polyline;
    	public LatLng latLng;
    	public float rotate;
    }
	
	private void showLoading() {
		// Any earlier loading dialog is dismissed before a new one replaces it.
		setupStatusBar();
		loadingDialog = new LoadingDialog(this);
		loadingDialog.showLoading(R.string.random_loading);
	}

	public void setupStatusBar() {
		if (loadingDialog != null) {
			loadingDialog.dismissLoading();
		}
	}
	
	public void shareTrack(String typeName) {
		showLoading();
		// The share page template gets the walk figures from buildShareParams.
		ShareConfig.getInstance(this).setTemplate("/APPServer/share_track_", buildShareParams());
		ShareConfig.getInstance(this).setDescription(getString(R.string.share_track_content));
		ShareManager.getInstance(this).setPlatformName(typeName);
		// A screenshot of the current map is taken for the selected platform.
		ScreenshotShare.getInstance().capture(baiduMap, this);
	}
	
	public Map<String, Object> buildShareParams() {
		UserService userBiz = UserService.getInstance();
		
		// The pet weight comes from the intent as text and feeds the calorie figure.
		double weight = Double.valueOf(getIntent().getStringExtra("pidWeight"));
		String petAvator = getIntent().getStringExtra("petAvator");
		String userNickName = userBiz.getNickName(this);
		int day = DateUtil.daysSince(userBiz.getCreatedTime(this));
		
		// Distance is in kilometres, and calories are derived from it so both match.
		double distance = totalDistance();
		double calories = calcCalories(distance, weight);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("area", userBiz.getArea(this));
		map.put("des", getString(R.string.use_day, userNickName, day));
		map.put("user_name", userNickName);
		map.put("pet_name", getIntent().getStringExtra("petName"));
		map.put("user_img", userBiz.getAvator(this));
		map.put("pet_img", petAvator);
		map.put("distance", distance);
		map.put("time", formatDuration());
		map.put("cal",calories);
		
		Log.e("clientid", "总"+distance + "卡" + calories + "时" + formatDuration() );
		return map;
	}
	
	public double totalDistance() {
		
		double distance = 0;
		// Adds the per-point metres set in buildTrackPoints.
		for (TrackHistoryDTO trackHistoryDTO : trackPoints) {
			distance += trackHistoryDTO.getDistance();
		}
		
		// A total of 0, e.g. when the stored distances add up to nothing, is recomputed from the
		// coordinates.
		if (distance == 0) {
			distance = sumDistance(trackPoints);
		}
		
		// Metres to kilometres, rounded half up to two places, e.g. 1234.5 m gives 1.23.
		BigDecimal b = new BigDecimal(distance / 1000);
		return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
	
	public double sumDistance(ArrayList<TrackHistoryDTO> lastHistoryDTOs) {
		// As in buildTrackPoints, the (0,0) start with longitude 0 keeps the first point from
		// adding any distance; here no points are filtered.
		LatLng prevPoint = new LatLng(0, 0);
		double distance = 0;
		for (int i = 0; i < lastHistoryDTOs.size(); i++) {
			TrackHistoryDTO thDTo = lastHistoryDTOs.get(i);
			double lat = Double.parseDouble(thDTo.getLat());
			double lon = Double.parseDouble(thDTo.getLon());
			LatLng thisPoint = new LatLng(lat, lon);
			double d = DistanceUtil.getDistance(prevPoint, thisPoint);
			
			if (prevPoint.longitude != 0) {
				distance += d;
			}
			prevPoint = thisPoint;
		}
		return distance;
	}
	

	public String formatDuration() {		
		long lastStart = SharedPrefUtil.getLong(this, "TARCK_RECENT_TIME"+petId, 0);
		long lastEnd = SharedPrefUtil.getLong(this, "TARCK_RECENT_ENDTIME"+petId, 0);
		
		// An open track is measured up to now.
		if(lastEnd==0){
			Date date = new Date();
			lastEnd = date.getTime();
		}
		// The elapsed time is the difference in milliseconds between end and start.
		return DateUtil.formatElapsed(lastEnd - lastStart);
	}
	
	public double calcCalories(double distance, double weight){
		//卡=距离（km）乘以 体重(kg)乘以 系数
		double calories = distance * weight * calorieFactor;
		// Rounded half up to two places, e.g. 1.23 km × 5 kg × 0.8214 = 5.05161 gives 5.05.
		BigDecimal b = new BigDecimal(calories);
		return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}
}
