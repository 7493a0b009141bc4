/*
 * Hosts the app's four-tab main screen: a pager that the user cannot swipe, holding home, chat,
 * pet and me fragments and driven by a radio-button bar, with the visible index kept in the static
 * currentTab. Startup runs onCreate, then findViews, initFragments, initPush and bindListeners,
 * after restoring the saved map position and server IP, and sends the user to login when no token
 * or area is stored. Tabs other than home need a token; without one the bar is pinned to home and
 * login starts, and onActivityResult re-enables the buttons and picks the tab. onResume and
 * startPushRetry restart the push client when it stays offline, loadPets refreshes the shared
 * realTimeInfoMap, and logout and onTokenInvalid tear down user, chat and push state.
 */
package com.synoza.dogness.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.synoza.dogness.AppConstants;
import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.activity.base.BaseFragmentActivity;
import com.synoza.dogness.adapter.MainPagerAdapter;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api.DeviceManager;
import com.synoza.dogness.api.FriendMessageManager;
import com.synoza.dogness.api.ObjectCache;
import com.synoza.dogness.api.PetBiz;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.dto.PetLocDTO;
import com.synoza.dogness.dto.PetTypeDTO;
import com.synoza.dogness.dto.RealTimeInfoDTO;
import com.synoza.dogness.dto.SortModelDTO;
import com.synoza.dogness.fragment.HomeFragment;
import com.synoza.dogness.fragment.HomePromptBiz;
import com.synoza.dogness.fragment.MeFragment;
import com.synoza.dogness.fragment.PetFragment;
import com.synoza.dogness.api2.ApiConfig;
import com.synoza.dogness.util.LocationRefreshManager;
import com.synoza.dogness.util.SysConfigLoader;
import com.synoza.dogness.util.UpdateChecker;
import com.synoza.dogness.util2.ChatHelper;
import com.synoza.dogness.util2.CoordinateTransform;
import com.synoza.dogness.util2.SharedPrefUtil;
import com.synoza.dogness.util2.StringUtil;
import com.synoza.dogness.service.MyIntentService;
import com.synoza.dogness.service.MyPushService;
import com.synoza.dogness.service.OfflineMapService;
import com.synoza.dogness.test.FileLogger;
import com.synoza.dogness.tim.business.login.TimLoginManager;
import com.synoza.dogness.tim.model.FriendManager;
import com.synoza.dogness.tim.model.GroupConfigManager;
import com.synoza.dogness.tim.ui.ChatFragment;
import com.synoza.dogness.widget.NoScrollViewPager;
import com.igexin.sdk.PushManager;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * Static so other screens can toggle the unread markers; they point at the views of the most
     * recently created MainActivity, assigned in findViews, and logout hides all three.
     */
    public static ImageView petRedDot, meRedDot;
    public static TextView friendUnreadBadge;
    /**
     * Request codes for LoginActivity; onActivityResult compares the returned result code against
     * the first four to choose which tab to show.
     */
    public static final int REQUEST_LOGIN_HOME = 1000;
    public static final int REQUEST_LOGIN_PET = 1001;
    public static final int REQUEST_LOGIN_ME = 1002;
    public static final int REQUEST_LOGIN_FRIEND = 1003;
    public static final int REQUEST_LOGIN = 1004;


    /**
     * Latest realtime state per device, keyed by pet QR code; loadPets only replaces entries that
     * already exist and broadcasts a refresh for each one it replaces.
     */
    public static Map<String, RealTimeInfoDTO> realTimeInfoMap = new HashMap<String, RealTimeInfoDTO>();
    /**
     * These indexes must match the order in which initFragments adds the fragments: home, chat,
     * pet, me.
     */
    private static final int TAB_HOME = 0;
    private static final int TAB_FRIEND = 1;
    private static final int TAB_PET = 2;
    private static final int TAB_ME = 3;
    /**
     * Index of the visible tab, updated by every path that changes the pager page.
     */
    public static int currentTab = 0;

    private static final String TAG = "MainActivity";
    // ----------
    private RadioGroup navigateGroup;
    private NoScrollViewPager viewPager;
    public MeFragment meFragment;
    public ChatFragment chatFragment;
    public HomeFragment homeFragment;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private RadioButton homeRadio, friendRadio, petRadio, meRadio;

    private UserService accountManager = UserService.getInstance();
    public static List<PetTypeDTO> petTypes = new ArrayList<PetTypeDTO>();
    public static List<SortModelDTO> sortModels = new ArrayList<SortModelDTO>();
    private Intent mapServiceIntent;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private UpdateChecker pushHelper;
    /**
     * Ticks once per second while waiting for the push client to come online; created by
     * startPushRetry.
     */
    private Timer retryTimer;


	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	setContentView(R.layout.activity_main);

        SysApplication.initImSdk();

        SysConfigLoader.requestFetch();

        // 加载上次的经纬度
    	AppState.latitude = SharedPrefUtil.getDouble(this, "mapLat", AppConstants.DEFAULT_LATITUDE);
        AppState.longitude = SharedPrefUtil.getDouble(this, "mapLon", AppConstants.DEFAULT_LONGITUDE);
        // Zoom defaults to 18 on first launch; onDestroy writes these three values back.
        AppState.mapZoom = SharedPrefUtil.getFloat(this, "mapZoom", 18);
        // A blank stored IP leaves ApiConfig's current server unchanged.
        String ip = accountManager.getServerIpForCurrentUser(this);
        if(!StringUtil.isBlank(ip)) {
            //用这个IP登录
            ApiConfig.setServerIp(ip);
        }

        pushHelper = new UpdateChecker(this);
        pushHelper.checkUpdate(true);

        // Must run after setContentView because it binds the views and then builds the fragments,
        // wires push and listeners, and may start the login screen.
        findViews();
    }

    /**
     * 开始离线地图服务
     * @param loc    定位得到的 经纬度
     * @return void
     */
    public void startOfflineMap(LatLng loc) {
        // The intent is kept so onDestroy can stop the same service; calling this again replaces
        // the stored intent.
        mapServiceIntent = new Intent(this, OfflineMapService.class);
        mapServiceIntent.putExtra("LatLng", loc);
        startService(mapServiceIntent);
    }

    /**
     * 结束，关闭进程
     */
    @Override
    public void onDestroy() {
        try {
            // Saving happens after super.onDestroy but before the process is killed, so the map
            // position reaches the next onCreate; an exception in any step is only printed and
            // skips the remaining steps, including the kill.
            super.onDestroy();
    		/* 存储上次的经纬度 */
            SharedPrefUtil.putDouble(this, "mapLat", AppState.latitude);
            SharedPrefUtil.putDouble(this, "mapLon", AppState.longitude);
            SharedPrefUtil.putFloat(this, "mapZoom", AppState.mapZoom);

            PushManager.getInstance().stopService(this);
            // 关闭离线地图服务
            if (mapServiceIntent != null) {
                stopService(mapServiceIntent);
            }
            // 结束自己这个进程
            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {

        super.onResume();
        FileLogger.writeLog("", "");
        // A false isOnline means the push client has not reported in: pets are reloaded only for a
        // logged-in user, then push is initialised again and startPushRetry polls for it to come
        // online.
        if (!MyIntentService.isOnline) {
            FileLogger.writeLog("", "");
            if (UserService.getInstance().getToken(this) != null) {
                loadPets(MainActivity.this);
            }
            PushManager.getInstance().initialize(this, MyPushService.class);
            PushManager.getInstance().registerPushIntentService(getApplicationContext(),
                    MyIntentService.class);
            // 开始一个定时器来看是否在线
            startPushRetry();
        }
        // Milliseconds elapsed since SysApplication.startTime, logged on every resume.
        long t = System.currentTimeMillis() - SysApplication.startTime;
        Log.e("MainActivity", "onResume: AppStartTime:" + t);
    }

    /**
     * Clears in-memory state first and then the per-user chat and account data; the alias is read
     * before clearUser, so the push alias can still be unbound. An exception is printed and stops
     * the remaining steps.
     */
    public void logout() {
        try {

            ObjectCache.reset();
            AppState.clearAll();
            HomePromptBiz.isToopUpDev = false;
            TimLoginManager.logout(null);

            String alias = accountManager.getAlias(this);
            if (!TextUtils.isEmpty(alias)) {
                PushManager.getInstance().unBindAlias(this, alias, true);
            }
            // 隐藏未读标志
            petRedDot.setVisibility(View.INVISIBLE);
            meRedDot.setVisibility(View.INVISIBLE);
            friendUnreadBadge.setVisibility(View.INVISIBLE);
            // 应该要执行清理操作
            if (!StringUtil.isEmpty(UserService.getInstance().getToken(this))) {
                ChatHelper.getInstance().logout(true);
                // 清理所有的信息
                FriendMessageManager.getInstance().clearAllMessages(this);
                SharedPrefUtil.putString(getApplicationContext(), "IMuser", "");
                SharedPrefUtil.putString(getApplicationContext(), "", "");
                ChatFragment.clearChatData();
                GroupConfigManager.getInstance().reset();
                FriendManager.getInstance().clear();
                // 通知
                Intent refrshImageIntent = new Intent("com.dogchain.refreshdog");
                sendBroadcast(refrshImageIntent);

                accountManager.clearUser(this);
                // 到主页
                homeRadio.setChecked(true);
                // Both the radio and the pager are moved, because setChecked does not fire the
                // onClick listener.
                resetToHomeTab();
            }
            // Runs whether or not a token was present.
            ApiConfig.setServerIp("");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Broadcasts the invalid-token event before logout clears state, and reopens login only when
     * the app is in the foreground; otherwise the user stays logged out until a gated tab is
     * clicked or the activity is created again.
     */
    public void onTokenInvalid() {

        Intent i = new Intent("com.dogchain.token.invaild");
        sendBroadcast(i);
        logout();
        if (SysApplication.ActivityTracker.getInstance().isInForeground()) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, REQUEST_LOGIN);
        }
    }

    @Override
    public void onClick(View v) {
        // Home needs no login. For the other three, a missing token reverts the bar to home,
        // disables the pet and me buttons until onActivityResult re-enables them, and starts
        // LoginActivity with the tab's code as an extra.
        switch (v.getId()) {
            case R.id.rb_home:
                viewPager.setCurrentItem(TAB_HOME, false);
                currentTab = TAB_HOME;
                break;

            case R.id.rb_friend:
                if (StringUtil.isEmpty(accountManager.getToken(this))) {
                    homeRadio.setChecked(true);
                    meRadio.setClickable(false);
                    petRadio.setClickable(false);

                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("requestCode", REQUEST_LOGIN_FRIEND);
                    startActivityForResult(intent, REQUEST_LOGIN_FRIEND);
                } else {
                    viewPager.setCurrentItem(TAB_FRIEND, false);
                    currentTab = TAB_FRIEND;
                }
                break;

            case R.id.rb_pet:
                if (StringUtil.isEmpty(accountManager.getToken(this))) {
                    homeRadio.setChecked(true);
                    petRadio.setClickable(false);
                    meRadio.setClickable(false);
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("requestCode", REQUEST_LOGIN_PET);
                    startActivityForResult(intent, REQUEST_LOGIN_HOME);
                } else {
                    viewPager.setCurrentItem(TAB_PET, false);
                    currentTab = TAB_PET;
                }
                break;
            case R.id.rb_me:
                if (StringUtil.isEmpty(accountManager.getToken(this))) {
                    homeRadio.setChecked(true);
                    meRadio.setClickable(false);
                    petRadio.setClickable(false);
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("requestCode", REQUEST_LOGIN_ME);
                    startActivityForResult(intent, REQUEST_LOGIN_ME);
                } else {
                    viewPager.setCurrentItem(TAB_ME, false);
                    currentTab = TAB_ME;
                }
                break;

            default:
                break;
        }
    }

    private void setupStatusBar() {
        // 设置状态栏
        // 创建状态栏的管理实例
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        // 激活状态栏设置
        tintManager.setStatusBarTintEnabled(true);
        // 设置一个颜色给系统栏
        tintManager.setStatusBarTintColor(R.color.emojicon_tab_nomal);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = this.getWindow();
            /** 透明状态栏* */
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    private void findViews() {
        navigateGroup = (RadioGroup) findViewById(R.id.rg_navigate);
        homeRadio = (RadioButton) findViewById(R.id.rb_home);
        friendRadio = (RadioButton) findViewById(R.id.rb_friend);
        petRadio = (RadioButton) findViewById(R.id.rb_pet);
        meRadio = (RadioButton) findViewById(R.id.rb_me);
        petRedDot = (ImageView) findViewById(R.id.img_pet_red);
        meRedDot = (ImageView) findViewById(R.id.img_me_red);
        friendUnreadBadge = (TextView) findViewById(R.id.img_friend_red);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        // Runs after every view is bound, since initFragments and bindListeners use them.
        initFragments();
    }

    private void initFragments() {
        homeFragment = new HomeFragment();
        Fragment pet = new PetFragment();
        chatFragment = new ChatFragment();
        meFragment = new MeFragment();

        fragments.add(homeFragment);
        fragments.add(chatFragment);
        fragments.add(pet);
        fragments.add(meFragment);

        MainPagerAdapter viewPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(0);

        navigateGroup.check(R.id.rb_home);
        // With four pages, a limit of 4 keeps every fragment alive across tab switches, so none is
        // rebuilt.
        viewPager.setOffscreenPageLimit(4);

        // initPush also attaches the navigation listeners through bindListeners.
        initPush();
        // 检查登录状态

        if (StringUtil.isEmpty(accountManager.getToken(this)) || TextUtils.isEmpty(accountManager.getArea(this))) {
            // A missing token or area sends the user to login; location init runs only for a
            // complete account, and its exceptions are printed and ignored.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("requestCode", REQUEST_LOGIN_PET);
            startActivityForResult(intent, REQUEST_LOGIN_HOME);
        } else {
            try {
                PetBiz.getInstance().initLocation(this, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 初始化推送绑定设备
     */
    private void initPush() {
        // Push, the device type refresh and the chat login run only with a token; the listeners
        // are bound either way.
        if (!TextUtils.isEmpty(accountManager.getToken(this))) {
            PushManager.getInstance().turnOnPush(getApplicationContext());
            DeviceManager.getInstance().refreshType(getApplicationContext(), null, null, false);
            ChatHelper.getInstance().login("" + accountManager.getAlias(getApplicationContext()));
        }
        bindListeners();
    }

    private void bindListeners() {
        // 点击导航按钮响应
        homeRadio.setOnClickListener(this);
        friendRadio.setOnClickListener(this);
        petRadio.setOnClickListener(this);
        meRadio.setOnClickListener(this);

        // Keeps the radio bar and currentTab in step with the page, including changes made by
        // setCurrentItem calls.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case TAB_HOME:
                        navigateGroup.check(R.id.rb_home);
                        break;
                    case TAB_FRIEND:
                        navigateGroup.check(R.id.rb_friend);
                        break;
                    case TAB_PET:
                        navigateGroup.check(R.id.rb_pet);
                        break;
                    case TAB_ME:
                        navigateGroup.check(R.id.rb_me);
                        break;
                    default:
                        break;
                }
                currentTab = position;

            }

        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes to SysApplication without affecting the return value; only
        // handleVolumeKey decides whether the event is consumed.
        SysApplication.handleBackKey(this, keyCode);
        return SysApplication.handleVolumeKey(keyCode);
    }

    /**
     * 请求宠物列表数据
     */
    public static void loadPets(final Activity activity) {
        try {
            // Static so other screens can trigger the refresh; errors are ignored, and each pet
            // has its own try, so one bad record does not stop the loop.
            PetBiz.getInstance().getMyPetList(activity, new ResultCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(Object obj) {
                    if (obj != null) {
                        List<PetDTO> myPetsList = (List<PetDTO>) obj;
                        for (PetDTO pet : myPetsList) {

                            // Each listed device is removed from LocationRefreshManager before its
                            // state is rebuilt.
                            LocationRefreshManager.getInstance().removeDevice(pet.getQr_code());
                            try {
                                // Gson returns null for a null or empty location string, which
                                // triggers the fallback below.
                                PetLocDTO position = new Gson().fromJson(pet.getLocation(), PetLocDTO.class);
                                if (position == null) {
                                    position = new PetLocDTO();
                                    // When both AppState.altitude and AppState.accuracy are
                                    // non-zero, the fallback position comes from converting them
                                    // with bd09ToWgs84; otherwise, for example with both zero, it
                                    // is DEFAULT_LATITUDE and DEFAULT_LONGITUDE.
                                    if (AppState.altitude != 0 && AppState.accuracy != 0) {
                                        double[] latlon = CoordinateTransform.bd09ToWgs84(AppState.altitude, AppState.accuracy);
                                    /* 地图进来的经纬度是百度坐标 转换成地球坐标 */
                                        position.setLat(latlon[0]);
                                        position.setLon(latlon[1]);

                                        // The existing entry's coordinates are updated in place,
                                        // though the entry is replaced just below.
                                        RealTimeInfoDTO su = realTimeInfoMap.get(pet.getQr_code());

                                        if (su != null){
                                            su.setLat("" + position.getLat());
                                            su.setLon("" + position.getLon());
                                        }
                                    }
                                    else{
                                        position.setLon(AppConstants.DEFAULT_LONGITUDE);
                                        position.setLat(AppConstants.DEFAULT_LATITUDE);
                                    }


                                }
                                // Only devices already in realTimeInfoMap are refreshed; a pet
                                // with no entry gets no new entry and no broadcast.
                                if (realTimeInfoMap.get(pet.getQr_code()) != null){
                                    RealTimeInfoDTO rt = new RealTimeInfoDTO();
                                    rt.setDevId(pet.getQr_code());
                                    rt.setStepCount(pet.getSteps_count());
                                    rt.setPower(pet.getPower());
                                    rt.setChr(pet.getChr());
                                    rt.setLat(String.valueOf(position.getLat()));
                                    rt.setLon(String.valueOf(position.getLon()));
                                    rt.setTime(position.getTime());
                                    rt.setSig(pet.getSig());

                                    realTimeInfoMap.put(pet.getQr_code(), rt);

                                    // The new entry is checked for power level before the UI
                                    // refresh for this QR code is broadcast.
                                    MyIntentService.checkPowerLevel(rt);

                                    Intent refrshUiIntent = new Intent("com.dogchain.refreshonepet");
                                    refrshUiIntent.putExtra("qrcode", pet.getQr_code());
                                    activity.sendBroadcast(refrshUiIntent);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorNo) {
                }
            }, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-enables the buttons that a login redirect disabled and switches with the page animation;
     * the radio bar follows through onPageSelected.
     */
    public void selectFriendTab() {
        petRadio.setClickable(true);
        friendRadio.setClickable(true);
        meRadio.setClickable(true);
        viewPager.setCurrentItem(TAB_FRIEND);
        currentTab = TAB_FRIEND;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is passed to meFragment only for RESULT_OK while the me tab is showing.
        int page = viewPager.getCurrentItem();

        if (resultCode == Activity.RESULT_OK && page == TAB_ME) {
            meFragment.onActivityResult(requestCode, resultCode, data);
        }

        // Always undoes the setClickable(false) done when a gated tab redirected to login.
        petRadio.setClickable(true);
        friendRadio.setClickable(true);
        meRadio.setClickable(true);
        // The branch is chosen by resultCode; RESULT_OK (-1) and RESULT_CANCELED (0) match no case
        // and leave the page as it is.
        switch (resultCode) {

            case REQUEST_LOGIN_HOME:
                // Also checks the home radio directly, because onPageSelected does not fire when
                // the page is already home.
                viewPager.setCurrentItem(TAB_HOME);
                homeRadio.setChecked(true);
                viewPager.setCurrentItem(TAB_HOME, false);
                currentTab = TAB_HOME;
                break;
            case REQUEST_LOGIN_PET:
                viewPager.setCurrentItem(TAB_PET);
                currentTab = TAB_PET;
                break;
            case REQUEST_LOGIN_FRIEND:
                viewPager.setCurrentItem(TAB_FRIEND);
                currentTab = TAB_FRIEND;
                break;
            case REQUEST_LOGIN_ME:
                viewPager.setCurrentItem(TAB_ME);
                currentTab = TAB_ME;
                break;
            default:
                break;

        }

    }

    private void resetToHomeTab() {
        viewPager.setCurrentItem(TAB_HOME, false);
        currentTab = TAB_HOME;
    }

    /**
     推送在30秒内如果没有在线,那么重启推送服务
     */
    private int retryCount = -1;

    /**
     * A retryCount of -1 means no timer is running, so repeated onResume calls do not stack
     * timers. The task fires at once and then every second, and the first tick moves the count to
     * 0. On the tick where the count reaches 30, about 30 seconds in, a client that is still
     * offline is stopped, paused for a second on the timer thread and initialised again. Coming
     * online earlier, or reaching 30, cancels the timer and resets the count to -1.
     */
    public void startPushRetry() {
        if (retryCount == -1) {
            retryTimer = new Timer();
            retryTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    retryCount++;
                    String str = "" + retryCount;
                    if (retryCount >= 30) {
                        str += "" + retryCount;
                        if (!MyIntentService.isOnline) {
                            PushManager.getInstance().stopService(getApplicationContext());
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            PushManager.getInstance().initialize(MainActivity.this, MyPushService.class);
                            PushManager.getInstance().registerPushIntentService(getApplicationContext(),
                                    MyIntentService.class);
                        }
                        retryTimer.cancel();
                        retryCount = -1;
                        str += "\n\n大于30了关闭统计:" + retryCount;
                    } else if (MyIntentService.isOnline) {
                        retryTimer.cancel();
                        str += "" + retryCount;
                        retryCount = -1;
                    }
                    FileLogger.writeLog("", str);
                }
            }, 0, 1000);
        }
    }

    /**
     * Zero or a negative count hides the badge. Counts from 1 to 9 use the point1 background, and
     * counts of 10 or more use point2; above 99 the text becomes the time_more string, so 7 shows
     * "7", 42 shows "42" and 150 shows time_more.
     */
    public void updateUnreadBadge(long totalUnreadMsgs) {
        if (totalUnreadMsgs <= 0) {
            friendUnreadBadge.setVisibility(View.INVISIBLE);
        } else {
            friendUnreadBadge.setVisibility(View.VISIBLE);
            String text = String.valueOf(totalUnreadMsgs);
            if (totalUnreadMsgs < 10) {
                friendUnreadBadge.setBackground(getResources().getDrawable(R.drawable.point1));
            } else {
                friendUnreadBadge.setBackground(getResources().getDrawable(R.drawable.point2));
                if (totalUnreadMsgs > 99) {
                    text = getResources().getString(R.string.time_more);
                }
            }
            friendUnreadBadge.setText(text);
        }
    }
}
