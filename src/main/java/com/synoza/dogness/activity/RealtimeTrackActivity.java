/*
 * Shows a device's in-progress track on a Baidu map and keeps extending it with live points. After
 * the map, broadcast receiver and buttons are set up, initDevice resolves the device from the
 * "qrCode" extra, fetchTrackTime gets the track's start time and starts a one-second timer, and
 * fetchTrackHistory downloads the recorded points. filterTrackPoints drops discarded and
 * near-duplicate points into filteredTrackList, which DrawTrackTask turns into segments off the UI
 * thread and draws on it. Live points from broadcasts are appended through addLivePoint, or queued
 * in pendingLivePoints while the task runs. The save and delete buttons send a device command and
 * close the activity on success.
 */
package com.synoza.dogness.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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
import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseFragmentActivity;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api.DeviceManager;
import com.synoza.dogness.api.TrackBiz;
import com.synoza.dogness.dto.RealTimeInfoDTO;
import com.synoza.dogness.dto.StopLctDTO;
import com.synoza.dogness.dto.TrackDateTimeDTO;
import com.synoza.dogness.dto.TrackHistoryDTO;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.GeoUtil;
import com.synoza.dogness.util2.MapUtils;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.SharedPrefUtil;
import com.synoza.dogness.util2.StringUtil;
import com.synoza.dogness.widget.ConfirmDialog2;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as marker-click, map-click and map-status listener in initMap; only the status-change
 * callback that records the bounds does any work among the status callbacks.
 */
public class RealtimeTrackActivity extends BaseFragmentActivity implements BaiduMap.OnMapClickListener,BaiduMap.OnMapStatusChangeListener,BaiduMap.OnMarkerClickListener {

    private static final String TAG = "RealtimeTrackActivity";
    /**
     * The zoom is saved under this key in onDestroy and read back in initMap, falling back to
     * AppState.mapZoom when nothing is stored.
     */
    private static final String ZOOM_PREF_KEY = "RealtimeMapZoom";
    private ImageButton backButton;
    private MapView mapView;
    private BaiduMap baiduMap;
    private TextView trackTimeView;
    private Button saveButton;
    private Button deleteButton;
    private String qrCode;
    /**
     * Visible region used by centerOnPoint to decide whether the map must pan; set once in initMap
     * and then on every status change.
     */
    private LatLngBounds mapBounds;
    private BitmapDescriptor startIcon;
    private BitmapDescriptor endIcon;
    private BitmapDescriptor historyIcon;
    /**
     * Raw server points, replaced as a whole by each successful history fetch.
     */
    private ArrayList<TrackHistoryDTO> historyList=new ArrayList<TrackHistoryDTO>();
    /**
     * Points actually drawn: a point's index here is its marker number, and buildPoint reads the
     * element before it to make the connecting segment, so its order must be kept.
     */
    private ArrayList<TrackHistoryDTO> filteredTrackList = new ArrayList<TrackHistoryDTO>();
    /**
     * Stays 0 until initDevice finds the pet for the QR code.
     */
    private long deviceId=0;
    // 画图的线程
    private DrawTrackTask drawTask = new DrawTrackTask();
    private TrackBiz trackDataManager = TrackBiz.getInstance();
    /**
     * Track start time from the server; shown by the timer, passed to the history fetch and
     * compared with the stored value when the track is deleted.
     */
    private long startTime=0;
    private BroadcastReceiver receiver = new TrackReceiver();
    // Live points that arrive while the draw task runs; they are added once it has finished.
    private ArrayList<TrackHistoryDTO> pendingLivePoints = new ArrayList<TrackHistoryDTO>();

    private Handler handler = new Handler();
    /**
     * Reposts itself before updating the text, so it ticks every second until onDestroy removes
     * it.
     */
    private Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 1000);
            String timeStr = DateUtil.formatTime(startTime);
            trackTimeView.setText(timeStr);
        }
    };

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {
    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {
        // Kept current so centerOnPoint tests against what the user now sees.
        mapBounds = mapStatus.bound;
    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_realtime_track);
        // Any setup failure is only printed; the activity stays open in whatever state it reached.
        try {
            initMap(savedInstanceState);
            startIcon = BitmapDescriptorFactory.fromResource(R.drawable.track_start);
            endIcon = BitmapDescriptorFactory.fromResource(R.drawable.track_end);
            historyIcon = BitmapDescriptorFactory.fromResource(R.drawable.his);
            // The three actions handled by TrackReceiver: a live point, and two kinds of stop
            // notice.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.dogchain.save_track_data");
            intentFilter.addAction("com.dogchain.stoplct");
            intentFilter.addAction("com.dogchain.stoptrack");
            // From API 33 a runtime receiver must state whether it is exported;
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, intentFilter);
            }
            setupStatusBar();
            // Runs last because it starts the network calls whose callbacks use the icons, the
            // receiver and the time view set up above.
            initDevice();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        try {
            // Stopped first so the timer cannot keep posting to a destroyed activity.
            handler.removeCallbacks(timeUpdater);
            if (baiduMap != null) {
                // The zoom is read while the map still exists, before mapView.onDestroy.
                float zoom = baiduMap.getMapStatus().zoom;
                SharedPrefUtil.putFloat(this, ZOOM_PREF_KEY, zoom);
            }
            mapView.onDestroy();
            AsyncTask.Status status = drawTask.getStatus();
            if (status == AsyncTask.Status.RUNNING) {
                // cancel(true) makes isCancelled true, which ends the loop in doInBackground after
                // the current point.
                drawTask.cancel(true);
            }
            super.onDestroy();
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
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

    private void initMap(Bundle savedInstanceState) throws Exception {
        mapView = (MapView) findViewById(R.id.map);

        // Passes the saved state on to the map view, which needs its own lifecycle calls (also in
        // onResume, onPause and onDestroy).
        mapView.onCreate(this, savedInstanceState);

        // region 获取百度地图对象
        mapView.showZoomControls(false);
        baiduMap = mapView.getMap();
        baiduMap.setOnMarkerClickListener(this);
        baiduMap.setOnMapClickListener(this);
        baiduMap.setOnMapStatusChangeListener(this);
        
        baiduMap.getUiSettings().setRotateGesturesEnabled(false);
        // endregion

        // region 设置初始位置
        LatLng moveLatLng = new LatLng(AppState.latitude, AppState.longitude);
        MapStatus.Builder builder = new MapStatus.Builder();
        // Stored zoom if one exists, otherwise the app-wide default.
        float zoom = SharedPrefUtil.getFloat(this, ZOOM_PREF_KEY, AppState.mapZoom);
        builder.target(moveLatLng).zoom(zoom);
        // Centres on the position held in AppState before any track point is known.
        baiduMap.animateMapStatus(MapStatusUpdateFactory
                .newMapStatus(builder.build()));
        
        // The bounds are otherwise only updated when the map status changes.
        mapBounds = baiduMap.getMapStatus().bound;
        
        // endregion
    }

    private void setupStatusBar() throws Exception {
        trackTimeView = (TextView) findViewById(R.id.track_time);
        // region 顶部状态按钮事件关联

        backButton = (ImageButton) findViewById(R.id.tbn_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveButton = (Button) findViewById(R.id.track_over_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Save" sends the "off" command; the recorded track is kept.
                stopDevice();
            }
        });

        deleteButton = (Button) findViewById(R.id.track_over_del);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deleting asks for confirmation first; cancelling does nothing.
                ConfirmDialog2 confirmDialog = new ConfirmDialog2(RealtimeTrackActivity.this, new ConfirmDialog2.ConfirmDialogListener(){

                    @Override
                    public void onCancel(View view) {
                        
                    }

                    @Override
                    public void onConfirm(View view) {
                        deleteTrack();
                    }
                    
                });
                confirmDialog.show(getString(R.string.track_over_del),"", 
                        RealtimeTrackActivity.this.getString(R.string.cancel), RealtimeTrackActivity.this.getString(R.string.ok));
            }
        });
        // endregion
    }

    private void initDevice() throws Exception {
        qrCode = getIntent().getStringExtra("qrCode");
        // Without a QR code only a toast is shown and no track is loaded.
        if (!StringUtil.isEmpty(qrCode)) {
            deviceId = AppState.findPetByQrCode(qrCode).getId();
            fetchTrackTime();
        } else {
            MessageUtil.showToastById(this, R.string.data_missing);
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        try {
            // The info window shows the title that setMarkerInfo gave the marker.
            showMarkerInfoWindow(marker);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns false whether or not the window could be shown.
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping the map closes any open marker info window.
        baiduMap.hideInfoWindow();
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        return false;
    }

    private void fetchTrackTime() throws Exception {
        trackDataManager.getTrackTime(this, deviceId, new ResultCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object result) {
                try {
                    TrackDateTimeDTO trackDateTimeDTO = (TrackDateTimeDTO)result;
                    // Only the first time entry is used; an empty list throws here, is caught, and
                    // leaves the timer stopped and no history fetched.
                    TrackDateTimeDTO.TrackTimeDTO timeDTOs = trackDateTimeDTO.getTrackTime().get(0);

                    startTime = timeDTOs.getStartTime();
                    // The timer and the history fetch both start only once the start time is
                    // known.
                    handler.post(timeUpdater);
                    fetchTrackHistory(startTime);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int status) {
                // The activity closes only for statuses that ApiJsonHandler.isErrorStatus does not
                // flag; flagged ones leave it open.
                if (!ApiJsonHandler.isErrorStatus(status)) {
                    // Failed to get tags from server.
                    MessageUtil.showToastById(RealtimeTrackActivity.this, R.string.Track_get_fail);
                    finish();
                }
            }
        });
    }
    
    private void fetchTrackHistory(final long time) throws Exception{
        trackDataManager.getTrackRecord(this, deviceId, time, new ResultCallback() {


            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    try{
                        // The result is turned into text and parsed as a JSON array of points,
                        // replacing the previous list.
                        historyList = new Gson().fromJson(String.valueOf(result), new TypeToken<List<TrackHistoryDTO>>(){}.getType());

                        // Filtering must finish before the task starts, because the task reads
                        // filteredTrackList.
                        filterTrackPoints(time);
                        startDrawTask(false);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(int status) {
                if (!ApiJsonHandler.isErrorStatus(status)) {
                    // Failed to get tags from server.
                    MessageUtil.showToastById(RealtimeTrackActivity.this, R.string.Track_get_fail);
                    finish();
                }
            }
        });
    }

    private class DrawTrackTask extends AsyncTask<Void, TrackPoint, Void> {
        private boolean animate;

        public boolean getAnimate() {
            return animate;
        }

        public void setAnimate(boolean anim) {
            animate = anim;
        }

        public DrawTrackTask() {
             
        }

        /**
         * The marker that currently shows the end icon; drawPoint demotes it when the next point
         * arrives.
         */
        private Marker lastMarker;
        
        /**
         * Converts the point's GPS coordinates to map coordinates, adds the marker and gives it
         * its info title.
         */
        private Marker createMarker(TrackPoint infor, BitmapDescriptor descriptor) throws Exception{
            TrackHistoryDTO curDto = infor.dto;
            double dLon = Double.parseDouble(curDto.getLon());
            double dLat = Double.parseDouble(curDto.getLat());
            LatLng curLatLng = new LatLng(dLat, dLon);
            curLatLng = MapUtils.convertFromGps(curLatLng);
            MarkerOptions  startOption = new MarkerOptions().position(curLatLng).icon(descriptor);
            Marker marker = (Marker) baiduMap.addOverlay(startOption);

            setMarkerInfo(marker, curDto, infor.index);
            return marker;
        }

        /**
         * Index 0 gets the start icon and is never changed; index 1 becomes the first end marker;
         * each later point turns the previous end marker into a history marker turned to the new
         * segment's bearing and becomes the new end. With three points: start at 0, point 1 is end
         * then history, point 2 is end.
         */
        private void drawPoint(TrackPoint infor) throws Exception {
            if(infor != null) {
                if (infor.index == 0) {
                    createMarker(infor, startIcon);
                } else if(infor.index == 1){
                    lastMarker = createMarker(infor, endIcon);
                }else {
                    lastMarker.setIcon(historyIcon);
                    lastMarker.setRotate(infor.rotation);
                    lastMarker = createMarker(infor, endIcon);
                }
    
                // Pans only when the new point lies outside the visible bounds.
                centerOnPoint(infor.latLng);
                if (infor.line != null) {
                     baiduMap.addOverlay(infor.line);
                }
            }
        }
        
        /**
         * Runs on the background thread; for index 0 there is no line and the rotation stays 0,
         * and for later points it adds an 8-pixel segment from the previous point and that
         * segment's bearing.
         */
        public TrackPoint buildPoint(int iPosition) throws Exception {
            TrackPoint infor = new TrackPoint();

            infor.index = iPosition;
            infor.dto = filteredTrackList.get(iPosition);
            double dLon = Double.parseDouble(infor.dto.getLon());
            double dLat = Double.parseDouble(infor.dto.getLat());
            LatLng curLatLng = new LatLng(dLat, dLon);
            curLatLng = MapUtils.convertFromGps(curLatLng);
            infor.latLng = curLatLng;
            
            if (iPosition > 0) {
                TrackHistoryDTO preDto = filteredTrackList.get(iPosition - 1);

                LatLng preLatLng = MapUtils.convertFromGps(new LatLng(Double.parseDouble(preDto.getLat()), Double
                        .parseDouble(preDto.getLon())));
                List<LatLng> latLngList = new ArrayList<LatLng>();
                latLngList.add(preLatLng);
                latLngList.add(curLatLng);
                infor.line = new PolylineOptions().points(latLngList).width(8)
                        .color(getResources().getColor(R.color.track_color));
                infor.rotation = (float) GeoUtil.getBearing(preLatLng.latitude, preLatLng.longitude,
                            curLatLng.latitude, curLatLng.longitude);
            }
            return infor;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Removes all existing overlays so a redraw does not stack on an older one.
            baiduMap.clear();

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Runs on the UI thread after the last point, so live points queued during the run are
            // added in arrival order behind the history.
            for (TrackHistoryDTO dto : pendingLivePoints) {
                try {
                    addLivePoint(dto);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            pendingLivePoints.clear();
        }

        @Override
        protected void onProgressUpdate(TrackPoint... values) {
            super.onProgressUpdate(values);

            try {
                // Each published value holds one point, drawn on the UI thread as soon as it is
                // built.
                drawPoint(values[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The size is read once; live points are queued rather than appended while the
                // task runs, so the list does not change under this loop.
                int iCount = filteredTrackList.size();
                for (int i = 0; i < iCount && !isCancelled(); i++) {
                    TrackPoint infor = buildPoint(i);
                    publishProgress(infor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }
    
    private void deleteTrack(){
        sendDeviceCommand(qrCode, "delete");
    }
    private void stopDevice() {
        sendDeviceCommand(qrCode, "off");
    }

    //region history draw
    private class TrackPoint {
        /**
         * Position in filteredTrackList, which drawPoint uses to choose the icon.
         */
        public int index;
        public TrackHistoryDTO dto;
        public PolylineOptions line;
        public LatLng latLng;
        public float rotation;
    }


    /**
     * Uses the raw coordinates without map conversion; if either point cannot be parsed it returns
     * 0, so addLivePoint treats that point as a duplicate and drops it.
     */
    private double distanceBetween(TrackHistoryDTO dto1, TrackHistoryDTO dto2) {
        double distance = 0;

        try {
            double lat1 = Double.parseDouble(dto1.getLat());
            double lon1 = Double.parseDouble(dto1.getLon());
            LatLng latLng1 = new LatLng(lat1, lon1);
            double lat2 = Double.parseDouble(dto2.getLat());
            double lon2 = Double.parseDouble(dto2.getLon());
            LatLng latLng2 = new LatLng(lat2, lon2);
            distance = DistanceUtil.getDistance(latLng1, latLng2);
        } catch(Exception e) {
            e.printStackTrace();
        }

        return distance;
    }

    /**
     * Keeps points whose operation is empty or anything but "discard" (any case) and that lie at
     * least 10 m from the last kept point. Example: A, then B 6 m from A, then C 15 m from A keeps
     * A and C, since distance is measured from the last kept point and not the last raw one.
     */
    private void filterTrackPoints(long stmp) throws Exception {
        // Starting at (0, 0) means the first point is kept unless it lies within 10 m of that
        // spot.
        LatLng lastLatLng = new LatLng(0, 0);

        filteredTrackList.clear();
        for (int i = 0; i < historyList.size(); i++) {
            TrackHistoryDTO thDTo = historyList.get(i);
            String operStr = thDTo.getOperation();
            // Coordinates are parsed before the operation check, so an unparsable coordinate on
            // any point throws out of the whole filter and nothing is drawn.
            double curLat = Double.parseDouble(thDTo.getLat());
            double curLon = Double.parseDouble(thDTo.getLon());
            LatLng  curLatLng = new LatLng(curLat, curLon);
            
            if(StringUtil.isEmpty(operStr) || !operStr.equalsIgnoreCase("discard")) {
                // Skip points closer than 10 meters to the last kept one.
                if (!(DistanceUtil.getDistance(lastLatLng, curLatLng) < 10)) {
                    filteredTrackList.add(thDTo);
                    lastLatLng = curLatLng;
                }
            }
        }
    }
    
    private void centerOnPoint(LatLng latlng) throws Exception {
        if (latlng != null && mapBounds != null) {
            if (!mapBounds.contains(latlng)) {
                MapStatus ms = baiduMap.getMapStatus();

                // 移动地图
                MapStatus getMs = new MapStatus.Builder().target(latlng).zoom(ms.zoom).build();
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(getMs));
            }
        }
    }
    
    private void setMarkerInfo(Marker marker, TrackHistoryDTO dto, int iIndex) throws Exception {
        // The shown number is 1-based, next to the point's formatted time and power value.
        String strText = String.format(getString(R.string.track_info), iIndex+1,
                DateUtil.format("yyyy-MM-dd HH:mm:ss", dto.getTime()), dto.getPwr());
        marker.setTitle(strText);
    }
    
    private void startDrawTask(boolean bAnim) throws Exception {
        // FINISHED needs a fresh task and PENDING can still run; while RUNNING nothing is started
        // and the current run carries on.
        AsyncTask.Status status = drawTask.getStatus();
        if( status == AsyncTask.Status.FINISHED) {
            drawTask = new DrawTrackTask();
            drawTask.execute();
        }else if(status == AsyncTask.Status.PENDING){
            drawTask.execute();
        }
        drawTask.setAnimate(bAnim);
    }

    private void addLivePoint(TrackHistoryDTO trackDto) throws Exception {
        // A live point within 10 m of the last kept point is dropped, as in filterTrackPoints.
        if (filteredTrackList.size() > 0) {
            TrackHistoryDTO lastDto = filteredTrackList.get(filteredTrackList.size() - 1);
            double dDistance = distanceBetween(lastDto, trackDto);
            if (dDistance < 10) {
                return;
            }
        }

        filteredTrackList.add(trackDto);
        // Uses the task's helpers directly on the UI thread to draw just the new point and its
        // segment, without clearing the map.
        TrackPoint infor = drawTask.buildPoint(filteredTrackList.size() -1);
        drawTask.drawPoint(infor);
    }
    //endregion
    
    private class TrackReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context,Intent intent){
            try {
                // Both stop actions close the activity only when the notice names this device's QR
                // code.
                if("com.dogchain.stoplct".equals(intent.getAction())){
                    StopLctDTO stopLctDTO = (StopLctDTO)intent.getSerializableExtra("data");
                    if (stopLctDTO.getDevId().equals(qrCode)) {
                        RealtimeTrackActivity.this.finish();
                    }
                }
                else if("com.dogchain.stoptrack".equals(intent.getAction())){
                    StopLctDTO stopLctDTO = (StopLctDTO)intent.getSerializableExtra("data");
                    if (stopLctDTO.getDevId().equals(qrCode)) {
                        RealtimeTrackActivity.this.finish();
                    }
                }
                else if("com.dogchain.save_track_data".equals(intent.getAction())){
                    RealTimeInfoDTO  realTimeInfoDTO = (RealTimeInfoDTO)intent.getSerializableExtra("realTimeInfoDTO");

                    // Points for other devices, or arriving before the QR code is known, are
                    // ignored.
                    if (realTimeInfoDTO == null || qrCode == null || !qrCode.equals(realTimeInfoDTO.getDevId())) {
                        return;
                    }

                    TrackHistoryDTO trackDto = new TrackHistoryDTO();
                    trackDto.setDevId(deviceId);
                    trackDto.setLat(realTimeInfoDTO.getLat());
                    trackDto.setLon(realTimeInfoDTO.getLon());
                    trackDto.setTime(realTimeInfoDTO.getTime());
                    // Power is stored as text, as setMarkerInfo shows it.
                    trackDto.setPwr("" + realTimeInfoDTO.getPower());
                    trackDto.setSpeed(realTimeInfoDTO.getSpeed());

                    // Drawing now would race with the running task over filteredTrackList and
                    // lastMarker, so the point waits for onPostExecute.
                    if (drawTask.getStatus() == AsyncTask.Status.RUNNING) {
                        pendingLivePoints.add(trackDto);
                        return;
                    }
                    addLivePoint(trackDto);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends "off" or "delete" for the device; on success the caller gets RESULT_OK and the
     * activity closes, and on failure it stays open.
     */
    private void sendDeviceCommand(String qrCode, final String cmd) {
        try {
            DeviceManager.getInstance().toggleTrack(this, qrCode, cmd, new ResultCallback() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(Object result) {

                    if("delete".equals(cmd)){
                        // Only for delete: the value is stored per device, read with 0 as default.
                        long timeStart = SharedPrefUtil.getLong(RealtimeTrackActivity.this, "TARCK_RECENT_TIME" + deviceId, 0);
                        if(timeStart == startTime){
                            //如果这个时间等于轨迹最新生成时的时间就清空这个值
                            SharedPrefUtil.putLong(RealtimeTrackActivity.this, "TARCK_RECENT_TIME" + deviceId, 0);
                        }
                    }

                    setResult(RESULT_OK);

                    finish();
                }

                @Override
                public void onError(int status) {
                    // The failure toast appears only for statuses that
                    // ApiJsonHandler.isErrorStatus does not flag.
                    if (!ApiJsonHandler.isErrorStatus(status)) {
                        MessageUtil.showToastById(RealtimeTrackActivity.this, R.string.Failure);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void showMarkerInfoWindow(Marker marker) throws Exception
    {
        // The window is a padded text view with the track background, shown at the marker's
        // position with no vertical offset.
        TextView textView = new TextView(getApplicationContext());
        textView.setPadding(20,10, 20, 10);
        textView.setBackgroundResource(R.drawable.pet_map_track_bg);
        textView.setTextColor(getResources().getColor(R.color.text_black));
        textView.setText(marker.getTitle());
        InfoWindow mInfoWindow = new InfoWindow(textView, marker.getPosition(), 0);
        this.baiduMap.showInfoWindow(mInfoWindow);
    }
}
