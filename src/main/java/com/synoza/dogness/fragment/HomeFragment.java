/*
 * Shows the user's own pets and family members' pets as markers on a Baidu map, keeps their
 * position, battery and signal details current, draws the selected pet's geofence and raises
 * alerts when an own pet crosses it. Pet lists come from PetBiz through myPetUICallBack, which is
 * registered with AppState, and through getPetListOfFriend. Per-device live data is read from the
 * shared MainActivity.realTimeInfoMap, and allMarkers links each map marker to a pet's QR code.
 * Most broadcast actions become ActionDTO objects in a queue; a polling thread wakes
 * actionHandler, which takes them out one per message and passes them to handleAction. Call order
 * matters: onCreate registers the receivers and the listener, onCreateView builds the map and
 * location client, initData starts the polling thread and the first load, and onDestroy interrupts
 * the thread and unregisters the receivers.
 */
package com.synoza.dogness.fragment;

import static com.synoza.dogness.api2.ApiConfig.ERROR_NET;
import static com.synoza.dogness.api2.ApiConfig.ERROR_TIMEOUT;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synoza.dogness.AppConstants;
import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.activity.LoginActivity;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.api.GeoFenceManager;
import com.synoza.dogness.api.PetBiz;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.ActionDTO;
import com.synoza.dogness.dto.GeoFenceDTO;
import com.synoza.dogness.dto.LatLngDTO;
import com.synoza.dogness.dto.Permission;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.dto.PetLocDTO;
import com.synoza.dogness.dto.RealTimeInfoDTO;
import com.synoza.dogness.dto.RegisterStatusDTO;
import com.synoza.dogness.dto.StopLctDTO;
import com.synoza.dogness.fragment.base.BaseFragment;
import com.synoza.dogness.fragment.dialog.IndicateDialogFragment;
import com.synoza.dogness.util2.AlertNotifier;
import com.synoza.dogness.util2.AppUtil;
import com.synoza.dogness.util2.CoordinateTransform;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.DensityUtil;
import com.synoza.dogness.util2.MapUtils;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.PermissionHelper;
import com.synoza.dogness.util2.SharedPrefUtil;
import com.synoza.dogness.util2.StringUtil;
import com.synoza.dogness.test.CxLogActivity;
import com.synoza.dogness.test.IPActivity;
import com.synoza.dogness.widget.ConfirmDialog3;
import com.synoza.dogness.widget.GuideDialog;
import com.synoza.dogness.widget.MyBatteryView;
import com.synoza.dogness.zxing.CameraChecker;
import com.synoza.dogness.zxing.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Receives map taps, POI taps, camera changes, marker taps and my-location taps from the map. All
 * of these listener roles are wired in initMap, so none of the callbacks fire before onCreateView
 * has run.
 */
public class HomeFragment extends BaseFragment implements BaiduMap.OnMapClickListener,
        BaiduMap.OnMapStatusChangeListener, BaiduMap.OnMarkerClickListener, BaiduMap.OnMyLocationClickListener {

    private static final String TAG = "HomeFragment";          //用于LOG的TAG
    /**
     * Request code for an activity result. When a result with this code comes back with RESULT_OK,
     * onActivityResult turns tracking off for the selected pet.
     */
    public static final int TRACK_REQUEST = 5454;

    /**
     * The title bar's right button starts the QR scan through onScanQrClick, which needs a saved
     * login token before it asks for the camera.
     */
    @ViewInject(click = "onScanQrClick", id = R.id.tv_right)
    private TextView addTv;

    @ViewInject(id = R.id.tv_title)
    public TextView titleTv;

    @ViewInject(id = R.id.tv_last_pwr)
    private TextView tvLastPwr;
    @ViewInject(id = R.id.tv_last_location_time)
    private TextView tvLastLocationTime;
    @ViewInject(id = R.id.battery)
    private MyBatteryView batteryView;
    @ViewInject(id = R.id.dev_sig)
    private ImageView iv_sig;

    @ViewInject(id = R.id.pet_other_infor)
    private View petInforView;

    private Activity act;

    private HomeMyPetListview homeMyPetListview;

    private HomePetControl   homePetControl;

    private HomePromptBiz    homePromptBiz;

    private PetBiz           petBiz        = PetBiz.getInstance();
    private UserService      userBiz       = UserService.getInstance();
    /**
     * Current list of the user's own pets. SetMyPetListData replaces the reference rather than
     * refilling it, so a list obtained from this field earlier does not see later updates.
     */
    public List<PetDTO>      myPetsList    = new ArrayList<PetDTO>();                  //我的宠物
    private List<PetDTO>     memberPetsList= new ArrayList<PetDTO>();                  //家人宠物
    /**
     * QR code of the selected pet. hideInfoWindow resets it, and handleAction, isShowPet and
     * onActivityResult read it to decide which pet the panel and controls refer to.
     */
    private String           qrCode        = "";
    private GeoFenceManager  geoFenceBiz   = GeoFenceManager.getInstance();
    /**
     * Last alerted fence state per device id: true once a leave alert has been shown, false after
     * the matching return alert. AlertFence uses it so that each crossing alerts only once.
     */
    private HashMap<String, Boolean> isOutMap   = new HashMap<String, Boolean>();

    private MapView          mapView;
    private BaiduMap baiduMap;
    private LocationClient   mLocClient;
    private BroadcastReceiver receiver;
    private ReflashReceiver   reflashReceiver;
    private PetDTO            selPetDto;

    // 保存所有的Marker
    // 理论上每只宠物只有一个Marker
    private Map<Marker,String> allMarkers   = new HashMap<Marker,String>();
    /**
     * Fallback avatar, decoded once in onCreate. addMarker uses it as the starting icon for every
     * new marker before the real avatar is applied.
     */
    private Bitmap defaultBd;

    /**
     * True until the first location reading has been handled. MyLocationListener moves the camera
     * and starts the offline map only on that first reading.
     */
    private boolean          isFirst  = true;
    /**
     * The selected marker. A second tap on it cycles through overlapping markers, and several
     * paths raise it to the top again after markers are redrawn.
     */
    public  Marker           clickMarker;

    public MyLocationListener myListener= new MyLocationListener();

    /**
     * Set by ShowInfoWindow and cleared by hideInfoWindow. IsShowInforByShow refreshes the detail
     * panel on position updates only while this is true.
     */
    private Boolean bShowInfoWindow = false;

    //初始化权限
    private void checkPermission() {
        // mLocClient must already exist, and initMap creates it before calling here. On grant, the
        // client is set to use GPS with a scan span of 120000 ms (two minutes between readings)
        // and is started; on refusal, showExitDiglog offers only leaving the app.
        PermissionHelper.forFragment(this)
                .setPermission(new Permission(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE}) {

                    @Override
                    public void onApplyResult(boolean result) {

                        if (result) {

                            LocationClientOption option = new LocationClientOption();
                            option.setOpenGps(true);// 打开gps
                            option.setCoorType("");     // 设置坐标类型
                            option.setScanSpan(120000);    //定位间隔
                            mLocClient.setLocOption(option);
                            mLocClient.start();
                        } else {
                            showExitDiglog();
                        }
                    }
                }).requestPermissions(getActivity(), false);
    }



    /**
     * Listener registered with AppState in onCreate. Each delivered own-pet list replaces
     * myPetsList and seeds a live-data entry and a marker for every pet that has no entry in
     * MainActivity.realTimeInfoMap yet, so pets that are already tracked keep their live position.
     */
    ResultCallback myPetUICallBack = new ResultCallback() {
        @Override
        public void onStart() {

        }

        @Override
        public void onSuccess(Object data) {
            if(null != data) {
                SetMyPetListData(data);

                for(PetDTO petDTO : myPetsList) {
                    try {

                        // Parses the pet's saved location JSON. An exception anywhere in this loop
                        // body is caught for each pet, so a bad entry skips only that pet.
                        PetLocDTO locDTO = new Gson().fromJson(petDTO.getLocation(), PetLocDTO.class);

                        if(null == locDTO) {
                            locDTO = new PetLocDTO();

                            // 首次进入,获取宠物的地址
                            if(0 != AppState.altitude && 0 != AppState.accuracy) {

                                // A pet with no stored location is placed at this device's last
                                // reading, which MyLocationListener keeps in AppState.altitude
                                // (latitude) and AppState.accuracy (longitude); both must be
                                // non-zero. The position is converted to WGS84 because pet
                                // positions later go through MapUtils.convertFromGps, and an
                                // existing live entry is moved to the same spot.
                                double locValue[] = CoordinateTransform.bd09ToWgs84(AppState.altitude, AppState.accuracy);
                                locDTO.setLat(locValue[0]);
                                locDTO.setLon(locValue[1]);

                                RealTimeInfoDTO dto = MainActivity.realTimeInfoMap.get(petDTO.getQr_code());
                                if(null != dto) {
                                    dto.setLat(locDTO.getLat() + "");
                                    dto.setLon(locDTO.getLon() + "");
                                }

                            }else {
                                // Without a device reading, the app-wide default coordinates are
                                // used instead.
                                locDTO.setLon(AppConstants.DEFAULT_LONGITUDE);
                                locDTO.setLat(AppConstants.DEFAULT_LATITUDE);
                            }

                        }

                        // Only pets absent from the shared map get a new entry and a marker. This
                        // keeps repeated list deliveries from stacking duplicate markers, and it
                        // is why cleanAllData clears this map together with the overlays.
                        if(null == MainActivity.realTimeInfoMap.get(petDTO.getQr_code())) {
                            RealTimeInfoDTO realTimeInfoDTO = new RealTimeInfoDTO();
                            realTimeInfoDTO.setDevId(petDTO.getQr_code());
                            realTimeInfoDTO.setStepCount(petDTO.getSteps_count());
                            realTimeInfoDTO.setPower(petDTO.getPower());
                            realTimeInfoDTO.setChr(petDTO.getChr());
                            realTimeInfoDTO.setLat(String.valueOf(locDTO.getLat()));
                            realTimeInfoDTO.setLon(String.valueOf(locDTO.getLon()));
                            realTimeInfoDTO.setTime(locDTO.getTime());
                            realTimeInfoDTO.setSig(petDTO.getSig());

                            MainActivity.realTimeInfoMap.put(petDTO.getQr_code(), realTimeInfoDTO);

                            LatLng latLng = new LatLng(locDTO.getLat(), locDTO.getLon());
                            // Stored coordinates are GPS-based and are converted to the map's
                            // coordinate system before the marker is placed.
                            latLng = MapUtils.convertFromGps(latLng);

                            addMarker(latLng, petDTO, true);
                        }

                        // Keeps selPetDto pointing at the freshly delivered object for the
                        // selected pet, so the control view shows its current settings.
                        if (petDTO.getQr_code().equals(qrCode)) {
                            selPetDto = petDTO;
                            homePetControl.setControlView(selPetDto);
                        }

                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // Fences are fetched only once per app session, after the first non-null list; see
                // getFenceData.
                getFenceData();
            }
        }

        @Override
        public void onError(int status) {

        }
    };

    /**
     * Without a login token the user is sent to the login screen instead of the scanner. With a
     * token, the camera permission is requested only if the device has a camera.
     */
    public void onScanQrClick(View v) {
        if(StringUtil.isEmpty(userBiz.getToken(getActivity()))) {
            MessageUtil.showToastById(act, R.string.please_login_first);
            Intent intent = new Intent(act, LoginActivity.class);
            startActivity(intent);
        }else {
            boolean ishascamera = CameraChecker.hasCamera(getActivity());

            if (ishascamera) {
                checkCameraPermission();
            } else {
                MessageUtil.showToastById(act, R.string.Camera_canot_use);
            }
        }
    }

    /**
     * Opens the QR capture screen only after the camera permission is granted; a refusal shows a
     * toast and does nothing else.
     */
    private void checkCameraPermission() {
        PermissionHelper.forFragment(this)
                .setPermission(new Permission(new String[]{Manifest.permission.CAMERA}) {
            @Override
            public void onApplyResult(boolean result) {
                if (result) {
                    CaptureActivity.start(act, true);
                } else {
                    MessageUtil.showToastById(getActivity(), R.string.need_cameras_permissions);
                }
            }
        }).requestPermissions(getActivity(), false);
    }

    /**
     * Receivers are registered here, before any view exists, and are unregistered in onDestroy, so
     * broadcasts can arrive while there is no view. Queued actions are handled only after initData
     * starts checkThread. act must be set before registerLocalReceiver is called, because that
     * method registers on act.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //UI监听
        AppState.addListener(myPetUICallBack);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.dogchain.refreshui");
        intentFilter.addAction("com.dogchain.refreshdog");
        intentFilter.addAction("com.dogchain.refreshonepet");
        intentFilter.addAction("com.dogchain.refence");
        intentFilter.addAction("com.dogchain.heartpet");
        intentFilter.addAction("com.dogchain.stoplct");
        intentFilter.addAction("com.dogchain.stoptrack");
        intentFilter.addAction("com.dogchain.stopfence");
        receiver = new ActionReceiver();
        act = getActivity();
        registerLocalReceiver(receiver, intentFilter);

        // Decoded once and reused by addMarker for every placeholder icon.
        defaultBd = BitmapFactory.decodeResource(getResources(), R.drawable.dog_default_avatar);

        //广播监听
        IntentFilter filterReflash = new IntentFilter();
        // ReflashReceiver handles these actions directly in onReceive instead of passing them
        // through the queue.
        filterReflash.addAction("reflash_home_icon");
        filterReflash.addAction("com.dogchain.lowpower");
        filterReflash.addAction("com.dogchain.dev_ota_tool");
        filterReflash.addAction("com.dogchain.add_pet_success");
        reflashReceiver = new ReflashReceiver();
        registerLocalReceiver(reflashReceiver, filterReflash);
    }

    /**
     * From API 33 the receiver is registered with RECEIVER_NOT_EXPORTED, so it accepts only
     * broadcasts from this app. Older versions have no such flag and use the plain overload.
     */
    private void registerLocalReceiver(BroadcastReceiver broadcastReceiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            act.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            act.registerReceiver(broadcastReceiver, filter);
        }
    }

    /**
     * Makes this fragment the map's click, marker, my-location and camera listener and turns on
     * the my-location layer. It then creates the location client with MyLocationListener and asks
     * for permissions; the permission grant is what starts location updates. mapView must already
     * be set, as onCreateView does.
     */
    private void initMap() {

        baiduMap = mapView.getMap();

        mapView.showZoomControls(false);

        baiduMap.setMyLocationEnabled(true);  //定位数据源

        baiduMap.setOnMapClickListener(this);

        baiduMap.setOnMarkerClickListener(this);

        baiduMap.setOnMyLocationClickListener(this);

        baiduMap.setOnMapStatusChangeListener(this);

        //百度地图定位
        mLocClient = new LocationClient(getActivity());     //声明LocationClient类
        mLocClient.registerLocationListener(myListener);    //注册监听函数

        checkPermission();
    }

    /**
     * Builds the view tree, the list, control and prompt helpers that share it, and the map.
     * mapView.onCreate must run before initMap reads the map from it.
     */
    @Override
    protected View onCreateView() {
        View inflaterView = LayoutInflater.from(act).inflate(R.layout.fragment_home, null);

        // 如果是内部或者是测试环境,默认增加查看Log的按钮
         if(AppUtil.isDebugEnabled(getActivity())) {

            // Debug builds show two buttons, one opening CxLogActivity and one opening IPActivity.
            Button btn = (Button) inflaterView.findViewById(R.id.debugLog);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CxLogActivity.class);
                    startActivity(intent);
                }
            });

            Button btnIp = (Button) inflaterView.findViewById(R.id.debugIp);
            btnIp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), IPActivity.class);
                    startActivity(intent);
                }
            });
         }

        homeMyPetListview  =  new HomeMyPetListview(inflaterView,act, this);
        homePetControl     =  new HomePetControl(inflaterView, act, this);
        homePromptBiz      =  new HomePromptBiz(inflaterView, act, this);

        mapView = (MapView) inflaterView.findViewById(R.id.map);

        // The map view's own lifecycle starts here and ends in onDestroyView.
        mapView.onCreate(getActivity(), null); //地图生命周期管理

        initMap();
        initGPS();

        return inflaterView;
    }


    /**
     * Shows the home tutorial only while the HOME_INDICATE_DIALOG preference still holds its
     * default of true, then stores false so later calls skip it.
     */
    private void showIndicateDialog() {
        String indicateStr = "HOME_INDICATE_DIALOG";
        boolean  bShow = SharedPrefUtil.getBoolean(act, indicateStr, true);
        if(bShow && null != getChildFragmentManager()) {
            //第一次启动显示首页Indicate弹出框
            IndicateDialogFragment indicateDialog = new IndicateDialogFragment();
            if(!indicateDialog.isVisible()) {
                indicateDialog.show(getChildFragmentManager(),"indicateDialog");
                SharedPrefUtil.putBoolean(act,indicateStr,false);
            }
        }
    }

    /**
     * Called after a pet is added. The five-page guide is shown once, and the flag is written
     * before the guide is shown, so a repeated add_pet_success broadcast cannot open it again.
     */
    private void showPetIndicate() {

        String indicateStr = "HOME_INDICATE_ADD_PET";
        boolean  bShow = SharedPrefUtil.getBoolean(act,indicateStr, true);
        if(bShow && null != getChildFragmentManager()) {

            SharedPrefUtil.putBoolean(act, indicateStr, false);

            GuideDialog.show(getActivity(),
                    new int[] {R.layout.fragment_home_indicate_pet_list,
                            R.layout.fragment_home_indicate_pet_light,
                            R.layout.fragment_home_indicate_pet_track,
                            R.layout.fragment_home_indicate_pet_fence,
                            R.layout.fragment_home_indicate_pet_voice});
        }
    }

    /**
     * Each time the fragment becomes visible, the pet lists are fetched again for a logged-in
     * user. Without a token, only the pet controls are hidden.
     */
    @Override
    protected void onVisible() {

        if(StringUtil.isEmpty(userBiz.getToken(getActivity()))) {
            homePetControl.hidePetControl();
        }else {
            getMyPetListPost();
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

    /**
     * Interrupting checkThread ends its loop, either through the interrupt flag or through the
     * InterruptedException in its sleep. Both receivers were registered on act in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        checkThread.interrupt();
        act.unregisterReceiver(receiver);
        act.unregisterReceiver(reflashReceiver);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    /**
     * Starts checkThread. A Java Thread can be started only once, so this must run only once for
     * each fragment instance.
     */
    @Override
    protected void initData() {
        titleTv.setText(R.string.home_title);
        addTv.setVisibility(View.VISIBLE);

        Drawable rightDrawable = getResources().getDrawable(R.drawable.icon_scan_ui);
        addTv.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);

        checkThread.start();
        showIndicateDialog();  //首页教程

        if (!StringUtil.isEmpty(userBiz.getToken(getActivity()))) {
            getMyPetListPost();
        }
    }



    //根据marker查找同一个区域内的下一个marker，防止重叠
    private Marker getNextMarkInSameArea(Marker marker) {
        // Walks the markers in the map's key order and picks the first marker within 40 dp that
        // comes after the current one. If there is none, it wraps to the first such neighbour
        // found before it, or returns the current marker when nothing is near. Example: with order
        // [A, B, C] and all three overlapping, current B gives C, current C gives A and current A
        // gives B, so repeated taps cycle through the pile.
        ArrayList<Marker> mList = new ArrayList<Marker>(allMarkers.keySet());
        LatLng markLatLng = marker.getPosition();
        Marker firstMark = null;
        Marker backMark = null;
        Boolean bPassCurMark = false;
        for (int i = 0; i < mList.size(); i++) {
            Marker tempMark = mList.get(i);
            if (tempMark == marker) {
                //当前点，不计算，标识经过当前点
                bPassCurMark = true;
            } else {
                LatLng tempLatLng = tempMark.getPosition();
                // The on-screen pixel distance is converted to dp so that the 40 threshold means
                // the same on every screen density. It depends on the current zoom, so markers
                // that count as overlapping when zoomed out stop overlapping when zoomed in.
                if (DensityUtil.pxToDp(getActivity(), MapUtils.pixelDistance(baiduMap, markLatLng, tempLatLng)) < 40) {
                    //同一区域内 不大于40的认为同一区域
                    if (firstMark == null)
                    {
                        firstMark = tempMark;
                    }
                    if (true == bPassCurMark)
                    {
                        backMark = tempMark;
                        break;
                    }
                }
            }
        }

        if (backMark == null)
        {
            if (firstMark != null)
            {
                backMark = firstMark;
            } else {
                backMark = marker;
            }
        }

        return backMark;
    }

    //显示点击的marker，isClick标识是否由点击marker触发
    private void showClickMarker(Marker marker, boolean isClick) {

        // A repeated tap on the selected marker cycles to an overlapping marker without moving the
        // camera. Any other call centres the map on the marker at the current zoom.
        boolean isMove = false;
        if(null != marker) {
            if (isClick && marker == clickMarker) {
                marker = getNextMarkInSameArea(marker);
            } else {
                isMove = true;
            }

            clickMarker = marker;

            titleTv.setText(R.string.home_title);
            // The marker's QR code becomes the selection. Only an own pet gets the title,
            // controls, fence and panel; a family pet's code leads to hideInfoWindow below, which
            // clears the selection again.
            qrCode = allMarkers.get(marker);
            if(!StringUtil.isBlank(qrCode)) {
                for(int i = 0; i < myPetsList.size(); ++i) {
                    PetDTO petDTO = myPetsList.get(i);
                    if(qrCode.equals(petDTO.getQr_code())) {
                        selPetDto = petDTO;
                        titleTv.setText(selPetDto.getName());
                        // When AppState.checkFirmwareVersion returns 0, the controls stay hidden
                        // and the dev_no_compatible toast is shown instead.
                        if (0 == AppState.checkFirmwareVersion(petDTO)) {
                            MessageUtil.showToastById(getActivity(), R.string.dev_no_compatible);
                            homePetControl.hidePetControl();
                        } else {
                            homePetControl.showPetControl(qrCode, selPetDto);
                        }
                        petInforView.setVisibility(View.VISIBLE);


                        DrawFance();

                        // Per-user visibility key: "SHOW" + QR code + user id, so QR code AB12 and
                        // user 7 give SHOWAB127, and a missing key counts as shown. addMarker,
                        // isShowPet and ShowMarkById use the same key.
                        String fileName = qrCode +  String.valueOf(userBiz.getUserId(getActivity()));
                        boolean isShow = SharedPrefUtil.getBoolean(getActivity(), "SHOW" + fileName, true);
                        if (isShow) {
                            ShowInfoWindow(marker, qrCode);
                        }
                        break;
                    }
                }
            }

            for(int j = 0; j < memberPetsList.size(); ++j) {
                if(memberPetsList.get(j).getQr_code().equals(qrCode)){
                    hideInfoWindow();
                    break;
                }
            }

            if (isMove == true)
            {
                //百度地图当前缩放级别
                MapStatus baiduMs = new MapStatus.Builder().target(marker.getPosition()).zoom(baiduMap.getMapStatus().zoom).build();
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(baiduMs));
            }

            // Raised last so that the selected marker draws above the markers it overlaps.
            marker.setToTop();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Returning true below marks the tap as handled by this listener.
        showClickMarker(marker, true);

        return true;
    }

    //拉取最新宠物信息
    private void getMyPetListPost() {

        // The own-pet result is not read here. The family list is always requested afterwards, on
        // success and on failure alike, and toasts appear only for network and timeout errors.
        try {

            petBiz.getMyPetList(getActivity(), new ResultCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Object data) {
                    // 获取家人的宠物
                    getPetListOfFriend();
                }

                @Override
                public void onError(int status) {
                    switch (status) {
                        case ERROR_NET:
                            MessageUtil.showToastById(getActivity(), R.string.net_error);
                            break;
                        case ERROR_TIMEOUT:
                            MessageUtil.showToastById(getActivity(), R.string.net_time_out);
                            break;
                    }

                    // 请求失败的情况下也获取家人的宠物信息
                    getPetListOfFriend();
                }

            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getFenceData() {

        // AppState.dataLoaded is set before the requests go out, so fences are fetched only for
        // the pets of the first delivered list. getFencePost gets no callback here, so the results
        // are not used in this class.
        if(!AppState.dataLoaded) {
            AppState.dataLoaded = true;
            for (PetDTO dto : myPetsList) {
                getFencePost(dto.getId(), null, true);
            }
        }
    }

    private void getPetListOfFriend() {

        try {
            // Replaces memberPetsList, then creates a live-data entry and a marker for each family
            // pet that has a parsed location and no entry yet. For every other family pet, only
            // the avatar of its existing marker is refreshed; the selected marker is raised
            // afterwards so it stays above any markers just added.
            petBiz.getPetListOfFriend((Context) getActivity(), new ResultCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Object data) {

                    SetMemberPetListData(data);

                    for(PetDTO petDTO : memberPetsList) {
                        PetLocDTO locDTO = new Gson().fromJson(petDTO.getLocation(), PetLocDTO.class);

                        // 一开始没有获取过宠物在地图里面的信息
                        if(null != locDTO && null == MainActivity.realTimeInfoMap.get(petDTO.getQr_code())) {

                            RealTimeInfoDTO realTimeInfoDTO = new RealTimeInfoDTO();
                            realTimeInfoDTO.setDevId(petDTO.getQr_code());
                            realTimeInfoDTO.setStepCount(petDTO.getSteps_count());
                            realTimeInfoDTO.setPower(petDTO.getPower());
                            realTimeInfoDTO.setLat(String.valueOf(locDTO.getLat()));
                            realTimeInfoDTO.setLon(String.valueOf(locDTO.getLon()));
                            realTimeInfoDTO.setTime(locDTO.getTime());

                            MainActivity.realTimeInfoMap.put(petDTO.getQr_code(), realTimeInfoDTO);

                            LatLng latLng = new LatLng(locDTO.getLat(), locDTO.getLon());
                            latLng = MapUtils.convertFromGps(latLng);

                            addMarker(latLng, petDTO, false);

                        } else {
                            //地图上已经有宠物标记, 更新头像
                            for(Marker m : allMarkers.keySet()){
                                String devId = allMarkers.get(m);

                                if(null != devId && devId.equals(petDTO.getQr_code())) {
                                    // Uses the same status test as the first half of isPetOnline
                                    // to choose the online look, without the deadline check.
                                    boolean equals = "".equals(petDTO.getStatus_());
                                    MarkerIconHelper.getInstance().applyFriendIcon(petDTO.getAvator(),
                                            equals,m);
                                    break;
                                }
                            }
                        }
                    }

                    if(null != clickMarker) {
                        clickMarker.setToTop();
                    }
                }

                @Override
                public void onError(int status) {

                    switch (status) {
                        case ERROR_NET:
                            MessageUtil.showToastById(getActivity(), R.string.net_error);
                            break;
                        case ERROR_TIMEOUT:
                            MessageUtil.showToastById(getActivity(), R.string.net_time_out);
                            break;
                    }
                }
            }, false);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    //判断宠物是否在线
    private boolean isPetOnline(PetDTO petDTO){

        // A pet counts as online only when its status passes the check and its deadline, compared
        // in milliseconds with System.currentTimeMillis, has not yet passed. For example, a
        // deadline one second in the past makes the pet offline whatever its status.
        boolean isOnline = "".equals(petDTO.getStatus_());
        if(isOnline && petDTO.getDeadline() < System.currentTimeMillis()) {
            isOnline = false;
        }

        return isOnline;
    }

    // isMypet 传递的是是否为自己的宠物，传入false的情况下为家人宠物
    private void addMarker(LatLng latLng, PetDTO petDTO , boolean isMypet) {

        // Draws nothing when the coordinates or the pet are missing, or when the pet's SHOW
        // preference is off. Each new marker first gets an icon built from defaultBd and is then
        // handed to MarkerIconHelper to apply the real avatar. Own pets use the deadline-aware
        // online test; family pets use only the status.
        if(null == latLng || null == petDTO) {
            return;
        }

        if(isMypet) {
            // 判断是否已经待机,添加Marker
            boolean isOnline = isPetOnline(petDTO);
            String fileName = petDTO.getQr_code() + String.valueOf(userBiz.getUserId(getActivity()));
            boolean  isShow = SharedPrefUtil.getBoolean(getActivity(), "SHOW" + fileName, true);
            if(isShow){
                BitmapDescriptor defaultDesc = MarkerIconHelper.getInstance().createMyIcon(null, isOnline, false, defaultBd);
                MarkerOptions markerOptions  = new MarkerOptions().position(latLng).icon(defaultDesc);  //图标
                Marker marker = (Marker) baiduMap.addOverlay(markerOptions);
                // Every drawn marker must be recorded here, because selection, cycling and
                // position updates all find markers through allMarkers.
                allMarkers.put(marker, petDTO.getQr_code());
                MarkerIconHelper.getInstance().applyMyIcon(petDTO.getAvator(),isOnline, false,marker);
            }
        }else {

            boolean isOnline = "".equals(petDTO.getStatus_());

            String fileName = petDTO.getQr_code() +  String.valueOf(userBiz.getUserId(getActivity()));
            boolean isShow= SharedPrefUtil.getBoolean(getActivity(), "SHOW" + fileName, true);
            if(isShow) {
                BitmapDescriptor defaultDesc = MarkerIconHelper.getInstance().createFriendIcon(null, isOnline, defaultBd);
                MarkerOptions markerOptions = new MarkerOptions().position(latLng).icon(defaultDesc);  //图标
                Marker marker = (Marker) baiduMap.addOverlay(markerOptions);
                allMarkers.put(marker, petDTO.getQr_code());
                MarkerIconHelper.getInstance().applyFriendIcon(petDTO.getAvator(), isOnline, marker);
            }
        }
    }

    //根据开关信息是否显示宠物详细信息
    private void IsShowInforByShow(Marker curMark, String devId) {
        // Used on position updates so that the panel is refreshed only if it is already open; a
        // move never opens it.
        if(bShowInfoWindow) {
            ShowInfoWindow(curMark,devId);
        }
    }

    //根据信号强度显示信号图标
    private void setDevSig(int sig){
        // Maps signal strength to five icons: 80 and above gives sig4, 60 to 79 gives sig3, 30 to
        // 59 gives sig2, 1 to 29 gives sig1, and 0 or less gives sig0. For example, 45 shows sig2.
        if(sig>=80){
            iv_sig.setImageResource(R.drawable.sig4);
        }else if(sig>=60){
            iv_sig.setImageResource(R.drawable.sig3);
        }else if(sig>=30){
            iv_sig.setImageResource(R.drawable.sig2);
        }else if(sig>0){
            iv_sig.setImageResource(R.drawable.sig1);
        }else{
            iv_sig.setImageResource(R.drawable.sig0);
        }
    }

    //显示宠物详细信息
    private void ShowInfoWindow(Marker curMark, String devId) {

        // Needs both a marker and a selected pet. Fills in battery, charge state, signal and
        // last-location time from the pet's live-data entry, then resets all own markers to their
        // normal icon before highlighting this one, so only one marker looks selected. An
        // exception inside is logged and ends the update early.
        if(null == curMark || null == selPetDto) {
            return;
        }
        bShowInfoWindow = true;
        try {

            RealTimeInfoDTO realTimeInfoDTO = MainActivity.realTimeInfoMap.get(devId);

            String power = realTimeInfoDTO.getPower() + "";
            tvLastPwr.setText(power + "%");

            boolean bCharge = true;
            // A charge flag of 0 draws the battery as not charging; any other value draws it as
            // charging.
            if(0 == realTimeInfoDTO.getChr())
            {
                bCharge = false;
            }
            batteryView.setBatteryLevel(realTimeInfoDTO.getPower(), bCharge);

            setDevSig(realTimeInfoDTO.getSig());

            tvLastLocationTime.setText(getString(R.string.last_location_time) + "  " + getLocTime(realTimeInfoDTO.getTime()));
            setMyNormalMark();
            boolean isOnline = isPetOnline(selPetDto);
            MarkerIconHelper.getInstance().applyMyIcon(selPetDto.getAvator(), isOnline, true, curMark);

        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public String getLocTime(long t){//今天与非今天使用不同的时间格式
        String time;
        // A time of 0 gives the no_location text; any other value is formatted.
        if(t==0){
            time= getString(R.string.no_location);
        }else {
            SimpleDateFormat sdf = new SimpleDateFormat("");
            if ((sdf.format(new Date())).equals(sdf.format(t))){
                SimpleDateFormat sdf2 = new SimpleDateFormat("");
                time = sdf2.format(t);
            }else{
                SimpleDateFormat sdf2 = new SimpleDateFormat("");
                time = sdf2.format(t);
            }
        }
        return time;

    }

    private void setMyNormalMark() {
        // Redraws each marker whose QR code AppState.findPetByQrCode can resolve, using its
        // normal, non-highlighted own-pet icon. Markers it cannot resolve are left as they are.
        for(Marker m : allMarkers.keySet()) {
            String devId = allMarkers.get(m);
            PetDTO petDTO = AppState.findPetByQrCode(devId);
            if(null != petDTO) {
                // 判断是否已经待机,添加Marker
                boolean isOnline = isPetOnline(petDTO);
                MarkerIconHelper.getInstance().applyMyIcon(petDTO.getAvator(), isOnline, false, m);
            }
        }
    }

    public void hideInfoWindow() {
        // Clears the selection and everything that depends on it: the map info window, controls,
        // detail panel, pet list view, title, drawn fence and marker highlight. clickMarker is
        // kept, so a later tap on the same marker counts as a repeat tap and cycles.
        bShowInfoWindow = false;
        baiduMap.hideInfoWindow();
        homePetControl.hidePetControl();
        petInforView.setVisibility(View.GONE);
        qrCode = "";
        homeMyPetListview.hidePetListView();
        titleTv.setText(R.string.home_title);

        cleanFance();

        setMyNormalMark();
    }

    //引导开启定位
    private void initGPS() {
        // Prompts only when both the GPS and the network location providers are off. The confirm
        // button opens the system location settings.
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // 判断GPS模块是否开启，如果没有则提示开启
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && !locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
            View viewDialog = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_confirm, null);
            TextView tvTitle = (TextView) viewDialog.findViewById(R.id.tv_title);
            Button btnCancle = (Button) viewDialog.findViewById(R.id.btn_left);
            Button btnConfirm = (Button) viewDialog.findViewById(R.id.btn_right);
            tvTitle.setText(R.string.open_gps_title);
            btnCancle.setText(R.string.cancel);
            btnConfirm.setText(R.string.turn_on);
            dialog.show();
            // The content view is set after show because an AlertDialog installs its own layout
            // when it is first shown, which would replace content set earlier.
            dialog.setContentView(viewDialog);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            btnCancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Request code 0 has no case in onActivityResult, so nothing there handles the
                    // return from settings.
                    startActivityForResult(intent, 0);
                    dialog.dismiss();
                }
            });
        }
    }

    @Override
    public boolean onMyLocationClick() {
        return false;
    }


    @Override
    public void onMapClick(LatLng latLng) {
        // A tap on empty map deselects the current pet.
        hideInfoWindow();
    }

    @Override
    public boolean onMapPoiClick(MapPoi mapPoi) {
        // A tap on a point of interest is handled like a tap on empty map; returning false leaves
        // the tap unconsumed.
        onMapClick(mapPoi.getPosition());

        return false;
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus) {
    }

    @Override
    public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

    }

    @Override
    public void onMapStatusChange(MapStatus mapStatus) {

    }

    @Override
    public void onMapStatusChangeFinish(MapStatus mapStatus) {

        // Saves the camera centre and zoom in AppState after each move. MyLocationListener reads
        // these values on its first reading to restore the camera.
        AppState.latitude  = mapStatus.target.latitude;
        AppState.longitude = mapStatus.target.longitude;
        AppState.mapZoom   = mapStatus.zoom;
    }

    private void StopFenceOrTrack(Intent intent, String type){

        // Handles a device's fence or tracking being switched off. It updates the matching own pet
        // (fance "0" or track "off"), stores the pet in AppState, refreshes the controls and fence
        // for the selected pet, shows a one-button notice naming the pet (or the device id when no
        // pet matches), and reloads the lists. Calling DrawFance after fance is set to "0" removes
        // the drawn fence, because getFenceAndDeal then returns before drawing.
        if(null == intent || null == type || type.isEmpty()){
            return;
        }

        StopLctDTO stopLctDTO = (StopLctDTO) intent.getSerializableExtra("data");
        String name = stopLctDTO.getDevId();   //默认显示设备号
        for(PetDTO petDTO : myPetsList) {

            if(petDTO.getQr_code().equals(stopLctDTO.getDevId())) {
                name = petDTO.getName();
                if(type.equals("com.dogchain.stopfence")){
                    petDTO.setFance("0");
                }
                else if(type.equals("com.dogchain.stoptrack")){
                    petDTO.setTrack("off");
                }

                AppState.updatePet(petDTO);
                if (petDTO.getQr_code().equals(qrCode)) {
                    selPetDto = petDTO;
                    homePetControl.setControlView(selPetDto);
                    DrawFance();
                }
                break;
            }
        }

        String title;
        if(type.equals("com.dogchain.stopfence")){
            String timeStr = new SimpleDateFormat("").format(stopLctDTO.getTime());
            title = getString(R.string.fence_close_notice, name, timeStr);
        }else{
            String timeStr = new SimpleDateFormat("").format(stopLctDTO.getTime());
            title = getString(R.string.trace_close_notice, name, timeStr);
        }

        ConfirmDialog3 confirmOneBtnDialog = new ConfirmDialog3(getActivity());
        confirmOneBtnDialog.setCancelable(false);
        confirmOneBtnDialog.show(title, "",getString(R.string.ok));

        getMyPetListPost();
    }

    private void StopLctReceiver(Intent intent) {
        // Works like StopFenceOrTrack but turns off both the fence and tracking, and uses the
        // low-power notice when the event reports low power. It runs directly in the receiver
        // instead of through the action queue.
        StopLctDTO stopLctDTO = (StopLctDTO) intent.getSerializableExtra("data");
        String name = stopLctDTO.getDevId();   //默认显示设备号
        for(PetDTO petDTO : myPetsList) {

            if(petDTO.getQr_code().equals(stopLctDTO.getDevId())){
                name = petDTO.getName();
                petDTO.setFance("0");
                petDTO.setTrack("off");
                AppState.updatePet(petDTO);
                if (petDTO.getQr_code().equals(qrCode)) {
                    selPetDto = petDTO;
                    homePetControl.setControlView(selPetDto);
                    DrawFance();
                }
                break;
            }
        }

        String title;
        if(stopLctDTO.isLowPower()){
            title = getString(R.string.low_close_notice, name, DateUtil.formatTime(getContext(), stopLctDTO.getTime()));
        }else {
            title = getString(R.string.lct_close_notice, name, DateUtil.formatTime(getContext(), stopLctDTO.getTime()));
        }
        ConfirmDialog3 confirmOneBtnDialog = new ConfirmDialog3(getActivity());
        confirmOneBtnDialog.setCancelable(false);
        confirmOneBtnDialog.show(title, "",getString(R.string.ok));



        getMyPetListPost();
    }



    //接收到action，更新UI
    // 重新绘制宠物图标,显示在地图上,并且弹出所选宠物位置,以及详细参数信息
    private void handleAction(ActionDTO actionDTO)
    {
       // Called by actionHandler for each queued action. refreshui moves or creates markers for
       // all pets from their live data; refreshdog wipes the map and reloads; refreshonepet
       // updates one pet, or sends refreshui when no QR code was given; refence redraws the
       // selected pet's fence and then sends refreshui; heartpet refreshes the open panel. The
       // selected marker is raised at the end unless refreshui returned early.
       String action = actionDTO.getAction();

       if(action.equals("com.dogchain.refreshui")){
           // With no own pets nothing is drawn, not even family pets.
           if (null == myPetsList || myPetsList.size() < 1){
               return;
           }

           // 判断用户是否登录
           if (!StringUtil.isEmpty(userBiz.getToken(getActivity()))) {

                for (int i = 0; i < myPetsList.size(); i++) {
                    PetDTO petDTO = myPetsList.get(i);

                    RealTimeInfoDTO realTimeInfoDTO = MainActivity.realTimeInfoMap.get(petDTO.getQr_code());
                    if (null != realTimeInfoDTO && null != realTimeInfoDTO.getLat() && null != realTimeInfoDTO.getLon()) {
                        // Live coordinates are stored as strings. A non-numeric value throws here,
                        // and actionHandler catches it, which ends this action.
                        LatLng latLng = new LatLng(Double.parseDouble(realTimeInfoDTO.getLat()),Double.parseDouble(realTimeInfoDTO.getLon()));
                        latLng = MapUtils.convertFromGps(latLng);
                        addPetInfo(petDTO, latLng, true);
                    }
                }

                // With no family pets, the selected marker is raised here, because this return
                // skips the raise at the end.
                if (null == memberPetsList || memberPetsList.size() < 1){
                    if(null != clickMarker) {
                        clickMarker.setToTop();
                    }
                    return;
                }

                for (int i = 0; i < memberPetsList.size(); i++) {
                    PetDTO petDTO = memberPetsList.get(i);

                    RealTimeInfoDTO realTimeInfoDTO = MainActivity.realTimeInfoMap.get(petDTO.getQr_code());
                    if (null != realTimeInfoDTO && null != realTimeInfoDTO.getLat() && null != realTimeInfoDTO.getLon()) {
                        LatLng latLng = new LatLng(Double.parseDouble(realTimeInfoDTO.getLat()), Double.parseDouble(realTimeInfoDTO.getLon()));
                        latLng = MapUtils.convertFromGps(latLng);

                        addPetInfo(petDTO, latLng, false);
                    }
                }
           }else {
                // Without a token, all map and list state is wiped.
                cleanAllData();
           }
       }else if(action.equals("com.dogchain.refreshdog")){

            // Clearing first removes every marker and live entry, so the following list load can
            // create them again.
            cleanAllData();
            if (!StringUtil.isEmpty(userBiz.getToken(getActivity()))) {
                getMyPetListPost();
            }

        }else if(action.equals("com.dogchain.refreshonepet")){

            String qrcode = actionDTO.getQrcode();

            if(TextUtils.isEmpty(qrcode)) {
                // Without a QR code, the update falls back to redrawing every pet through the
                // refreshui broadcast, which reaches ActionReceiver and comes back through the
                // queue.
                getActivity().sendBroadcast(new Intent("com.dogchain.refreshui"));
                return;
            }

            boolean ismy = false;
            for(int i = 0; i < myPetsList.size(); ++i) {
                PetDTO petDTO = myPetsList.get(i);
                if(petDTO.getQr_code().equals(qrcode)) {
                    ismy = true;
                    RealTimeInfoDTO realTimeInfoDTO = MainActivity.realTimeInfoMap.get(qrcode);
                    if (null != realTimeInfoDTO && null != realTimeInfoDTO.getLat() && null != realTimeInfoDTO.getLon()) {
                        LatLng latLng = new LatLng(Double.parseDouble(realTimeInfoDTO.getLat()),
                                Double.parseDouble(realTimeInfoDTO.getLon()));

                        latLng = MapUtils.convertFromGps(latLng);

                        addPetInfo(petDTO, latLng, true);
                    }
                }
            }

            // Family pets are searched only when no own pet has this code, so a code found in both
            // lists is treated as an own pet.
            if(!ismy) {
                for (int j = 0; j < memberPetsList.size(); ++j) {
                    PetDTO petDTO = memberPetsList.get(j);
                    if (petDTO.getQr_code().equals(qrcode)) {
                        RealTimeInfoDTO realTimeInfoDTO = MainActivity.realTimeInfoMap.get(petDTO.getQr_code());
                        if (null != realTimeInfoDTO && null != realTimeInfoDTO.getLat() && null != realTimeInfoDTO.getLon()) {
                            LatLng latLng = new LatLng(Double.parseDouble(realTimeInfoDTO.getLat()), Double.parseDouble(realTimeInfoDTO.getLon()));
                            latLng = MapUtils.convertFromGps(latLng);

                            addPetInfo(petDTO, latLng, false);
                        }
                    }
                }
            }

        }else if (action.equals("com.dogchain.refence")){
            // 重画围栏
            selPetDto = AppState.findPetByQrCode(qrCode);
            // selPetDto is reloaded from AppState first, so the controls and the fence use the
            // latest fence settings.
            homePetControl.upPetDto(selPetDto);
            DrawFance();

            getActivity().sendBroadcast(new Intent("com.dogchain.refreshui"));
        }else  if (action.equals("com.dogchain.heartpet") && qrCode != null){
            ShowInfoWindow(clickMarker, qrCode);
        }

        //把点过的宠物移到地图最上面
        if(null != clickMarker) {
            clickMarker.setToTop();
        }
    }

    //更新宠物（我的或者家人的）简单基本信息宠物、显示、位置
    private void addPetInfo(PetDTO petDTO, LatLng latLng, boolean isMy) {

        // A pet with no marker yet gets one through addMarker; otherwise its existing marker is
        // looked up so isShowPet can move it. Only own pets are checked against their fence, using
        // the same converted coordinates that are used for drawing.
        Marker marker = null;

        if(null != latLng) {
            boolean isContain = allMarkers.containsValue(petDTO.getQr_code());

            if (!isContain) {
                addMarker(latLng, petDTO, isMy);
            } else {
                //地图上有宠物位置图标
                //获取该marker，更新位置
                if(!StringUtil.isBlank(petDTO.getQr_code())) {
                    for (Map.Entry<Marker, String> entry : allMarkers.entrySet()) {
                        if (StringUtil.isSameValue(petDTO.getQr_code(), entry.getValue())) {
                            marker = entry.getKey();
                        }
                    }
                }
            }
        }

        isShowPet(petDTO, latLng, marker, isMy);

        //报警
        if(isMy){
            handleFence(petDTO, latLng.latitude, latLng.longitude);
        }
    }

    private void isShowPet(PetDTO petDTO, LatLng latLng, Marker marker, boolean isMy) {

        // Only existing markers are changed. If the pet's SHOW preference is on, the marker is
        // moved and, for the selected own pet, the open panel is refreshed. If the preference is
        // off, the marker is removed from the map and from allMarkers, after deselecting when it
        // was the selected own marker.
        if (null != marker) {
            String fileName = petDTO.getQr_code() + String.valueOf(userBiz.getUserId(getActivity()));
            boolean isShow = SharedPrefUtil.getBoolean(getActivity(), "SHOW" + fileName, true);
            if (isShow) {
                marker.setPosition(latLng);

                if (isMy && petDTO.getQr_code().equals(qrCode)) {
                    IsShowInforByShow(marker, qrCode);
                }

            } else {
                if (isMy && marker == clickMarker){

                    hideInfoWindow();
                }
                allMarkers.remove(marker);
                marker.remove();
            }
        }
    }

    //清除所有本地数据
    private void cleanAllData()
    {
        // baiduMap.clear removes every overlay, so allMarkers and the live-data map are cleared
        // with it to keep them in step; hideInfoWindow then resets the selection.
        if(null !=baiduMap) {
            baiduMap.clear();

        }
        if(null !=myPetsList) {
            SetMyPetListData(null);
        }

        if(null !=memberPetsList) {
            SetMemberPetListData(null);
        }

        if(null != allMarkers) {
            allMarkers.clear();
        }

        hideInfoWindow();
        MainActivity.realTimeInfoMap.clear();
        titleTv.setText(R.string.home_title);
    }

    // 处理电子围栏
    private void handleFence(PetDTO petDto, double petLat, double petLng) {
        // Only a fance value of "1" starts a check; blank or "0" returns at once. The fence
        // position field is parsed as an integer id, so a non-numeric value throws
        // NumberFormatException to the caller.
        String fence = petDto.getFance();
        String fencePos = petDto.getFance_positon();

        if(StringUtil.isBlank(fence) || "0".equals(fence)) {
            return;
        }

        if("1".equals(fence)) {
            //围栏已开启
            dealPositionFance(petDto, Integer.parseInt(fencePos), petLat, petLng);
        }
    }


    // 处理首选围栏
    private void dealPositionFance(final PetDTO petDto, final int pos, final double petLat, final double petLng) {
        // A polygon fence tests whether the pet's point lies inside it. A circular fence compares
        // the straight-line distance in metres with the radius: 120 m from the centre with a 100 m
        // radius is outside, while exactly 100 m counts as inside.
        getFenceAndDeal(petDto, ""+pos, new FenceCallback() {
            @Override
            public void onPolygonFence(List<LatLng> latLngList) {
                //多边形围栏
                LatLng point = new LatLng(petLat, petLng);
                boolean isOutOfRange = !SpatialRelationUtil.isPolygonContainsPoint(latLngList, point);
                AlertFence(petDto, isOutOfRange);
            }

            @Override
            public void onCircleFence(LatLng latLng, int radius) {
                double distance = DistanceUtil.getDistance(latLng, new LatLng(petLat, petLng));

                // 圆形围栏
                boolean isOutOfRange = distance > radius;
                AlertFence(petDto, isOutOfRange);
            }
        });
    }

    private void AlertFence(PetDTO petDto, boolean isOutOfRange) {

        // Alerts only when the state changes. The first out-of-range position shows the leave
        // alert and records true; further positions outside stay silent; the next position inside
        // shows the return alert and records false. A pet that is inside when first seen raises
        // nothing.
        String devId = petDto.getQr_code();
        String petName = petDto.getName();

        if(isOutOfRange && (isOutMap.get(devId)==null || !isOutMap.get(devId))) {
            AlertNotifier.getInstance().showAlert(getActivity(), getString(R.string.Pet_leave_fence, petName), petDto.getRing(), true);
            isOutMap.put(devId, true);
            Log.e("********-----isOutMap", "devId:" + devId);
        } else if(!isOutOfRange && isOutMap.get(devId) != null && isOutMap.get(devId)) {
            AlertNotifier.getInstance().showAlert(getActivity(), getString(R.string.Pet_into_fence, petName), petDto.getRing(), true);
            isOutMap.put(devId, false);
        }
    }

    @Override
    public void onDestroyView() {
        // Location updates and the my-location layer are stopped before the map view is destroyed,
        // because MyLocationListener writes to baiduMap.
        if (mLocClient.isStarted()) {
            mLocClient.stop();
        }
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        super.onDestroyView();
    }



    private void SetMyPetListData(Object data) {
        // null gives a new empty list without birthday prompts. The list view is told to refresh
        // in both cases.
        if(data == null) {
            myPetsList = new ArrayList<PetDTO>();
        } else {
            myPetsList = (List<PetDTO>) data;

            //在此处开始做宠物的提示
            homePromptBiz.toopBirthday(myPetsList);
        }

        homeMyPetListview.notifyDataSetChanged(myPetsList);
    }

    private void SetMemberPetListData(Object data) {
        // null clears the current list in place; non-null data replaces the reference.
        if(data == null) {
            memberPetsList.clear();
        } else {
            memberPetsList = (List<PetDTO>) data;
        }
    }

    public void ShowMarkById(String idStr) {
        // Selects the given device's marker and centres the map on it. When the pet is hidden by
        // its SHOW preference, a toast says so. When it has no marker yet, refreshui is broadcast
        // so markers are rebuilt, and showClickMarker then returns without effect because the
        // marker is null; this is why add_pet_success calls this method again after 2 seconds.
        Marker marker = null;
        for(Map.Entry<Marker,String> entry : allMarkers.entrySet()) {
            if(StringUtil.isSameValue(idStr, entry.getValue())) {
                marker = entry.getKey();
                break;
            }
        }

        String fileName = idStr + String.valueOf(userBiz.getUserId(getActivity()));
        boolean  isShow = SharedPrefUtil.getBoolean(getActivity(), "SHOW" + fileName, true);

        if(!isShow) {
            MessageUtil.showToast(getActivity(), getString(R.string.pet_no_show));
        }else {
            if(marker == null) {
                Intent intent = new Intent("com.dogchain.refreshui");
                getActivity().sendBroadcast(intent);
            }
            showClickMarker(marker, false);
        }
    }

    //==================围栏====================================================================================================
    interface FenceCallback {

        /**
         * Called for a polygon fence, with its vertices in stored order.
         */
        void onPolygonFence(List<LatLng> latLngList);

        /**
         * Called for a circular fence with its centre and radius. dealPositionFance compares the
         * radius with a DistanceUtil distance in metres.
         */
        void onCircleFence(LatLng latLng, int radius);
    }

    // 获取宠物的围栏
    private void getFencePost(long petId, final ResultCallback callBack, boolean noDaiog) {
        // Passes the cached fence lookup on to callBack when one is given. With a null callback
        // the request still runs, but its result is dropped. noDaiog is passed through unchanged.
        try {
            geoFenceBiz.getCachedGeoFences(getActivity(),petId, new ResultCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Object data) {
                    if (callBack != null){
                        callBack.onSuccess(data);
                    }
                }

                @Override
                public void onError(int status) {
                    if (callBack != null){
                        callBack.onError(status);
                    }
                }
            }, noDaiog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 重绘围栏
     */
    public void DrawFance() {
        // Removes any drawn fence before asking for the selected pet's fence. The new overlay is
        // kept in circleFance or polygonFance so that cleanFance can remove it later.
        if (null != selPetDto) {
            cleanFance();
            getFenceAndDeal(selPetDto, selPetDto.getFance_positon(), new FenceCallback() {
                @Override
                public void onPolygonFence(List<LatLng> latLngList) {
                    //多边形围栏
                    PolygonOptions polygonOptions = new PolygonOptions().points(latLngList)
                            .stroke(new Stroke(1, getResources().getColor(R.color.fance_stroke)))
                            .fillColor(getResources().getColor(R.color.fance_fill2));

                    polygonFance = (Polygon) baiduMap.addOverlay(polygonOptions);
                }

                @Override
                public void onCircleFence(LatLng latLng, int radius) {
                    //圆形围栏
                    CircleOptions circleOptions = new CircleOptions()
                            .center(latLng)
                            .radius(radius)
                            .stroke(new Stroke(1, getResources().getColor(R.color.fance_stroke)))
                            .fillColor(getResources().getColor(R.color.fance_fill2));

                    circleFance = (Circle) baiduMap.addOverlay(circleOptions);
                }
            });
        }
    }

    /**
     * Fence overlays drawn by DrawFance and removed by cleanFance.
     */
    private Circle circleFance = null;
    private Polygon polygonFance = null;

    private void cleanFance() {
        // Each reference is reset to null after removal, so a second call does nothing.
        if (null != circleFance) {
            circleFance.remove();
            circleFance = null;
        }

        if (null != polygonFance) {
            polygonFance.remove();
            polygonFance = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK for TRACK_REQUEST is acted on: tracking is set to off for the selected QR
        // code.
        if (Activity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case TRACK_REQUEST:
                    homePetControl.SetModeById(qrCode, "off");
                    break;
            }
        }
    }

    // 获取围栏并按类型处理
    private void getFenceAndDeal(final PetDTO petDTO, final String posStr, final FenceCallback fanceCallBack) {
        // Fetches the pet's fences and passes the one whose id equals posStr to the callback.
        // Nothing is called when the pet's fance is blank or "0", when no fence id matches, or on
        // error. Status "2" is a polygon whose fance_center holds a JSON list of points; any other
        // status is read as a circle whose centre is "lat,lon", so "22.5,113.9" becomes
        // LatLng(22.5, 113.9) with the stored radius.
        try {
            getFencePost(petDTO.getId(), new ResultCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Object data) {

                    if(data != null) {
                        try {
                            String fence = petDTO.getFance();
                            if (StringUtil.isBlank(fence) || "0".equals(fence)){
                                return;
                            }

                            if (fence.equals("1")) {
                                List<GeoFenceDTO> onePetFenceList = (List<GeoFenceDTO>) data;
                                for (int i = 0; i < onePetFenceList.size(); i++) {
                                    GeoFenceDTO nowGeoFenceDTO = onePetFenceList.get(i);
                                    if (posStr.equals("" + nowGeoFenceDTO.getId())) {

                                        // 判断是否是多边形围栏
                                        if ("2".equals(nowGeoFenceDTO.getStatus_().trim())) {

                                            String fenceCenter = nowGeoFenceDTO.getFance_center();
                                            List<LatLngDTO> latLngDTOs = new Gson().fromJson(fenceCenter, new TypeToken<List<LatLngDTO>>() {
                                            }.getType());
                                            List<LatLng> latLngList = new ArrayList<LatLng>();
                                            for (int k = 0; k < latLngDTOs.size(); k++) {
                                                LatLngDTO dto = latLngDTOs.get(k);
                                                LatLng latLng = new LatLng(dto.getLat(), dto.getLon());
                                                latLngList.add(latLng);
                                            }

                                            fanceCallBack.onPolygonFence(latLngList);

                                        } else {
                                            int radius = nowGeoFenceDTO.getRadius();
                                            String latLon[] = nowGeoFenceDTO.getFance_center().split(",");

                                            LatLng latLng = new LatLng(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
                                            fanceCallBack.onCircleFence(latLng, radius);
                                        }

                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(int status) {

                }
            },true);
        }catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showExitDiglog() {
        // Shown when the location permission is refused. Its only button exits the whole app
        // through SysApplication.exitApp.
        new ConfirmDialog3(getContext()).show(
                getString(R.string.setting_permissions),
                getString(R.string.need_location_permissions),
                getString(R.string.know),
                false,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SysApplication.exitApp();
                    }
                });
    }


    /**
     * Actions from ActionReceiver waiting for handleAction. ConcurrentLinkedQueue lets the
     * receiver add actions and the handler take them without explicit locking.
     */
    ConcurrentLinkedQueue<ActionDTO> queue = new ConcurrentLinkedQueue<ActionDTO>();

    /**
     * Polls the queue. While it holds actions, a message is sent to actionHandler on every pass;
     * otherwise the thread sleeps for 50 ms. An interrupt during the sleep returns at once, and an
     * interrupt at any other time ends the loop at the next check.
     */
    Thread checkThread = new Thread() {

        @Override
        public void run() {
            while (!isInterrupted()) {
                if(!queue.isEmpty()) {
                    actionHandler.sendEmptyMessage(1);
                }else {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    };

    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the fragment. Each message takes at most one action from the queue, and messages
     * that find it empty simply return. Exceptions in handleAction are logged, so one bad action
     * does not stop later ones.
     */
    Handler actionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ActionDTO actionDTO = queue.poll();

            if(null != actionDTO) {
                try {
                    handleAction(actionDTO);
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     *监听一些广播
     */
    private class ActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The three stop actions are handled at once from the intent's data. Every other
            // action becomes an ActionDTO, carrying the intent's qrcode extra when there is one,
            // and goes through the queue.
            final String action = intent.getAction();

            ActionDTO actionDTO = new ActionDTO(action);

            if(action != null) {

                if(action.equals("com.dogchain.stoplct")) {
                    StopLctReceiver(intent);
                }else  if(action.equals("com.dogchain.stopfence")) {
                    StopFenceOrTrack(intent, "com.dogchain.stopfence");
                }else  if(action.equals("com.dogchain.stoptrack")){
                    StopFenceOrTrack(intent, "com.dogchain.stoptrack");

                }else {

                    String qrcode = intent.getStringExtra("qrcode");
                    if(!TextUtils.isEmpty(qrcode)) {
                        actionDTO.setQrcode(qrcode);
                    }
                    queue.offer(actionDTO);
                }
            }
        }
    }


    private class ReflashReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {

            //更改宠物的状态数据
            if(intent.getAction().equals("reflash_home_icon")) {
                // Updates the status of the pet named in the JSON payload, stores the pet, and
                // redraws that pet's marker, highlighted when it is the selected pet.
                String data      = intent.getStringExtra("data");
                RegisterStatusDTO   rsDTO = com.alibaba.fastjson.JSON.parseObject(data, RegisterStatusDTO.class);

                PetDTO petDTO = AppState.findPetByQrCode(rsDTO.getDevId());
                if(null != petDTO) {
                    petDTO.setStatus_(rsDTO.getData());

                    AppState.updatePet(petDTO);
                    for(Marker m : allMarkers.keySet()){
                        String devId =allMarkers.get(m);
                        if(rsDTO.getDevId().equals(devId)) {

                            String ckId = allMarkers.get(clickMarker);
                            boolean isClick = rsDTO.getDevId().equals(qrCode);
                            boolean isOnline = isPetOnline(petDTO);
                            MarkerIconHelper.getInstance().applyMyIcon(
                                    petDTO.getAvator(), isOnline , isClick, m
                            );
                            break;
                        }
                    }
                }
            }else if (intent.getAction().equals("com.dogchain.lowpower")){
                //只有当应用运行在前台的时候才显示
                if (!SysApplication.ActivityTracker.getInstance().isInForeground()){
                    return;
                }
                // The low-power text is shown only while the app is in the foreground; the check
                // above returns otherwise.
                String lowPower = intent.getStringExtra("lowString");
                MessageUtil.showToast(SysApplication.appContext,lowPower);

            }else if (intent.getAction().equals("com.dogchain.dev_ota_tool")) {
                if (null != myPetsList ) {
                    if (myPetsList.size() > 0) {
                        //检测出当前的版本号更新,要去时实的更新相应宠物的相应版本
                        homePromptBiz.toopUpDev(myPetsList);                    }
                }
            }else if (intent.getAction().equals("com.dogchain.add_pet_success")) {

                //刚加进来的
                String qrStr = intent.getStringExtra("qrCode");
                // Selects the new pet now and again after 2000 ms, because its marker may not
                // exist until the refresh triggered by the first call has finished.
                if (!TextUtils.isEmpty(qrStr)){
                    ShowMarkById(qrStr);
                }
                //延时后再次定位到新添加的宠物
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String qrStr = intent.getStringExtra("qrCode");
                        if (!TextUtils.isEmpty(qrStr)){
                            ShowMarkById(qrStr);
                        }

                    }
                }, 2000);

                // The add-pet guide follows; it is shown only the first time.
                showPetIndicate();
            }
        }
    }

    /**
     * Receives readings from the location client at the scan span set in checkPermission.
     */
    public class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            // Readings that arrive before the map exists are ignored.
            if (location == null || null == baiduMap) {
                return;
            }

            //百度地图定位
            MyLocationData locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                    .direction(100).latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();

            baiduMap.setMyLocationData(locData);

            // Draws the device position with the my_position icon. The direction is fixed at 100
            // and is not taken from the reading.
            BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.my_position);

            MyLocationConfiguration config = new MyLocationConfiguration(null, true, mCurrentMarker, 0, 0);
            baiduMap.setMyLocationConfigeration(config);

            // For the listed location types nothing is stored. For any other type, the reading is
            // saved in AppState.altitude (latitude) and AppState.accuracy (longitude), which
            // myPetUICallBack uses to place pets that have no location.
            switch (location.getLocType()) {

                // 定位失败
                case 0:
                case 62:
                case 63:
                case 67:
                case 167:
                    break;
                default:

                    AppState.altitude = location.getLatitude();
                    AppState.accuracy = location.getLongitude();
                    break;

            }

            // Only the first reading moves the camera, to a position stored in AppState, at the
            // zoom saved there. If a device position has been stored, the camera goes to this
            // reading; otherwise it goes to the last centre saved by onMapStatusChangeFinish. A
            // full reload is also requested when an own pet has no stored location, so that pet
            // can be placed at the new reading.
            if (isFirst) {

                if(0 != AppState.altitude || 0 != AppState.accuracy) {
                    AppState.latitude = location.getLatitude();
                    AppState.longitude = location.getLongitude();

                    boolean isReload = false;
                    for(int i = 0 ; i < myPetsList.size(); i ++) {
                        PetDTO petDTO = myPetsList.get(i);
                        if(null != petDTO && TextUtils.isEmpty(petDTO.getLocation())) {
                            isReload  = true;
                            break;
                        }
                    }

                    if(isReload) {
                        final Intent refrshImageIntent = new Intent("com.dogchain.refreshdog");
                        getActivity().sendBroadcast(refrshImageIntent);
                    }
                }

                LatLng moveLatLng = new LatLng(AppState.latitude, AppState.longitude);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(moveLatLng).zoom(AppState.mapZoom);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));

                // The offline map is started around this reading, using the raw coordinates even
                // when the reading's type was not stored.
                LatLng latLng = new LatLng(location.getLatitude(),location.getLongitude());
                ((MainActivity)getActivity()).startOfflineMap(latLng); //初始化离线地图

                // Cleared even when the first reading was one of the listed types that store
                // nothing, so later readings never move the camera.
                isFirst = false;
            }
        }

        public void onPoiLocation(BDLocation poiLocation) {
        }
    }
}
