package com.synoza.dogness.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Circle;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.google.gson.JsonObject;
import com.synoza.dogness.AppState;
import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.activity.FenceSetingActivity;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.activity.RealtimeTrackActivity;
import com.synoza.dogness.activity.VoiceActivity;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.service.MyIntentService;
import com.synoza.dogness.service.OfflineMapService;
import com.synoza.dogness.util2.MapUtils;
import com.synoza.dogness.util2.SharedPrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class HomeMapTest {

	/** Seeds through the server's own paths: posts a form, returns the reply. */
	static JsonObject post(String token, String path, String... kv) throws Exception {
		JsonObject env = Host.post(token, path, kv);
		assertEquals(env.toString(), 1000, env.getAsJsonObject("header").get("status").getAsInt());
		return env;
	}

	static String token(String user) throws Exception {
		return Host.token(user, "secret1");
	}

	/** follower asks to follow the collar, its owner accepts (both accounts have password secret1). */
	static void follow(String follower, String owner, String qr) throws Exception {
		post(token(follower), "/pet/follow_pet_request", "qr_code", qr, "msg", "hi");
		post(token(owner), "/pet/handle_follow_pet", "id", Host.server().petRecords(qr).get(0).get("id").getAsString(), "status", "accept");
	}

	/** A PW300S collar on the newest firmware, bound, with these pet fields. */
	static void collar(String owner, String qr, String... fields) throws Exception {
		Host.server().bindCollar(owner, qr, "PW300S", "1.2.0");
		String[] kv = new String[fields.length + 2];
		kv[0] = "id";
		kv[1] = Host.server().pet(qr).get("id").getAsString();
		System.arraycopy(fields, 0, kv, 2, fields.length);
		post(token(owner), "/pet/update_pet", kv);
	}

	/** As a new process: the user logged out, static pet caches and their listeners reset. */
	static void loggedOut() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
		UserService.getInstance().clearUser(RuntimeEnvironment.getApplication());
		AppState.clearAll();
		AppState.listeners.clear();
		MainActivity.realTimeInfoMap.clear();
	}

	/** Plays the push service: the server's pushes to this user reach MyIntentService (collars answer in 2 s). */
	static void deliverPushes(String username) {
		Host.server().setReplyDelay(2000);
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		Host.deliverPushes(username);
	}

	/** What the map stand-in keeps to draw. */
	@SuppressWarnings("unchecked")
	static List<Object> overlays(MainActivity main) {
		try {
			Method m = BaiduMap.class.getDeclaredMethod("overlays");
			m.setAccessible(true);
			return new ArrayList<Object>((List<Object>) m.invoke(((MapView) main.homeFragment.getView().findViewById(R.id.map)).getMap()));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static List<Marker> markers(MainActivity main) {
		return overlays(main).stream().filter(o -> o instanceof Marker).map(o -> (Marker) o).collect(Collectors.toList());
	}

	static void until(BooleanSupplier done) {
		assertTrue(Host.idleUntil(done, 30000));
	}

	/** From the start, the user backs out of the login screen (the host destroys finished screens). */
	static MainActivity startOnHome() {
		loggedOut();
		MainActivity main = Host.start();
		Activity login = Host.follow(main), guide = Host.follow(login);
		guide.finish();
		login.onBackPressed();
		Host.returnResult(login, main);
		SysApplication.removeActivity(guide);
		SysApplication.removeActivity(login);
		return main;
	}

	/** The view of the main screen's fragment of that class. */
	static View tab(MainActivity main, Class<?> c) {
		return main.getSupportFragmentManager().getFragments().stream().filter(c::isInstance).findFirst().get().getView();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void mapShowsPetsAndDrivesTheSelectedCollar() throws Exception {
		loggedOut();
		BackendServer s = Host.server();
		long me = s.addUser("map1@example.com", "secret1");
		s.addUser("map1f@example.com", "secret1");
		collar("map1@example.com", "HM0101", "name", "Rex");
		collar("map1@example.com", "HM0102");
		collar("map1f@example.com", "HM0103");
		follow("map1@example.com", "map1f@example.com", "HM0103");
		long now = System.currentTimeMillis();
		s.putLocation("HM0101", 22.540, 114.050, now);
		s.putLocation("HM0102", 22.541, 114.051, now);
		s.putLocation("HM0103", 22.542, 114.052, now);
		s.putHeartbeat("HM0101", 80, false, 85, 1200);
		Application app = RuntimeEnvironment.getApplication();
		SharedPrefUtil.putBoolean(app, "SHOW" + "HM0102" + me, false);
		LocationClient.setTestLocation(22.53, 114.04, 10);
		deliverPushes("map1@example.com");

		MainActivity main = Host.login("map1@example.com", "secret1");
		View home = main.homeFragment.getView();
		// my shown pet and the followed one are on the map; the hidden one is left off
		until(() -> markers(main).size() == 2);

		// the pet list drawer lists my pets; picking one fills the info strip
		home.findViewById(R.id.ibtn_left).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.petLayout).getVisibility());
		ListView list = (ListView) home.findViewById(R.id.lv_my_pets);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 0, 0);
		assertEquals("Rex", text(home, R.id.tv_title));
		assertEquals("80%", text(home, R.id.tv_last_pwr));
		assertEquals(R.drawable.sig4, shadowOf(((ImageView) home.findViewById(R.id.dev_sig)).getDrawable()).getCreatedFromResId());
		assertTrue(text(home, R.id.tv_last_location_time).startsWith(main.getString(R.string.last_location_time)));
		assertEquals(View.VISIBLE, home.findViewById(R.id.rl_right_bar).getVisibility());
		home.findViewById(R.id.ibtn_left).performClick();
		list.performItemClick(null, 1, 0); // the hidden one
		assertEquals(main.getString(R.string.pet_no_show), ShadowToast.getTextOfLatestToast());
		assertEquals("Rex", text(home, R.id.tv_title));

		// LED: flash goes to the collar and shows once it answers
		home.findViewById(R.id.ll_led).performClick();
		home.findViewById(R.id.rb_led_flash).performClick();
		until(() -> "flash".equals(s.pet("HM0101").get("led").getAsString()));
		until(() -> "flash".equals(main.homeFragment.myPetsList.get(0).getLed()));

		// refresh location asks the collar for a fix
		home.findViewById(R.id.iv_refresh).performClick();
		until(() -> s.commands("HM0101").stream().anyMatch(c -> "get_current_location".equals(c.get("command").getAsString())));

		// fence: none set yet, so the app offers to set one up
		home.findViewById(R.id.ll_fence).performClick();
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		Intent fence = shadowOf(main).getNextStartedActivity();
		assertEquals(FenceSetingActivity.class.getName(), fence.getComponent().getClassName());
		assertEquals("HM0101", fence.getStringExtra("qrCode"));

		// track on, then the same button opens the realtime track
		home.findViewById(R.id.ll_mode).performClick();
		until(() -> text(home, R.id.tv_title).equals("Rex" + main.getString(R.string.mode_title)));
		assertEquals("on", s.pet("HM0101").get("track").getAsString());
		Host.idle(1000);
		home.findViewById(R.id.ll_mode).performClick();
		Intent track = shadowOf(main).getNextStartedActivity();
		assertEquals(RealtimeTrackActivity.class.getName(), track.getComponent().getClassName());

		// voice (a PW300S collar)
		home.findViewById(R.id.ll_voice).performClick();
		Host.idle(200);
		Intent voice = shadowOf(main).getNextStartedActivity();
		assertEquals(VoiceActivity.class.getName(), voice.getComponent().getClassName());
		assertEquals("Rex", voice.getStringExtra("petName"));

		// navigate with Google Maps installed
		PackageInfo gm = new PackageInfo();
		gm.packageName = "com.google.android.apps.maps";
		gm.setLongVersionCode(939100020);
		shadowOf(app.getPackageManager()).installPackage(gm);
		home.findViewById(R.id.iv_navi).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		Intent navi = shadowOf(main).getNextStartedActivity();
		assertNotNull(navi);
		assertTrue(navi.getDataString(), navi.getDataString().startsWith("google.navigation:"));

		// back twice closes the app; the host destroys the main screen, and the map's action thread ends
		Thread actions = ReflectionHelpers.getField(main.homeFragment, "checkThread");
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		((ActivityController<?>) ReflectionHelpers.getField(shadowOf(main), "controller")).pause().stop().destroy();
		actions.join(1000);
		assertFalse(actions.isAlive());
	}

	@Test
	public void pushesMoveTheMarkerAndRaiseFenceAndLowPowerAlerts() throws Exception {
		BackendServer s = Host.server();
		s.addUser("map2@example.com", "secret1");
		collar("map2@example.com", "HM0201", "name", "Bo");
		s.putLocation("HM0201", 22.540, 114.050, System.currentTimeMillis());
		LatLng c = MapUtils.convertFromGps(new LatLng(22.540, 114.050));
		String tk = token("map2@example.com");
		String fid = post(tk, "/geofance/add_geo_fance", "pet", s.pet("HM0201").get("id").getAsString(), "name", "Yard",
				"fance_center", c.latitude + "," + c.longitude, "radius", "200", "status_", "1").getAsJsonObject("data").get("id").getAsString();
		post(tk, "/pet/switch_fance_positon", "deviceId", "HM0201", "fance_positon", fid);
		deliverPushes("map2@example.com");
		loggedOut();
		MainActivity main = Host.login("map2@example.com", "secret1");
		View home = main.homeFragment.getView();
		until(() -> markers(main).size() == 1);
		home.findViewById(R.id.ibtn_left).performClick();
		((ListView) home.findViewById(R.id.lv_my_pets)).performItemClick(null, 0, 0);

		// fence on: asked by name, sent to the collar, drawn on the map
		home.findViewById(R.id.ll_fence).performClick();
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new StringBuilder()).toString().contains("Yard"));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		until(() -> "1".equals(s.pet("HM0201").get("fance").getAsString()));
		until(() -> overlays(main).stream().anyMatch(o -> o instanceof Circle));

		// the collar moves 1 km away: the marker follows and the fence alert is raised
		s.putLocation("HM0201", 22.549, 114.050, System.currentTimeMillis());
		LatLng moved = MapUtils.convertFromGps(new LatLng(22.549, 114.050));
		until(() -> markers(main).get(0).getPosition().latitude == moved.latitude);
		String leave = main.getString(R.string.Pet_leave_fence, "Bo");
		until(() -> notified(leave));

		// still outside: no second alert; back inside: the entry alert
		int alerts = notifications().size();
		s.putLocation("HM0201", 22.550, 114.050, System.currentTimeMillis());
		LatLng further = MapUtils.convertFromGps(new LatLng(22.550, 114.050));
		until(() -> markers(main).get(0).getPosition().latitude == further.latitude);
		assertEquals(alerts, notifications().size());
		s.putLocation("HM0201", 22.540, 114.050, System.currentTimeMillis());
		until(() -> notified(main.getString(R.string.Pet_into_fence, "Bo")));

		// low battery from the heartbeat, once per band
		s.putHeartbeat("HM0201", 18, false, 85, 100);
		String fence = main.getString(R.string.fence);
		until(() -> notified(main.getString(R.string.mode_LowPower, "Bo", "18%", fence)));
		s.putHeartbeat("HM0201", 17, false, 85, 100);
		until(() -> MainActivity.realTimeInfoMap.get("HM0201").getPower() == 17);
		s.putHeartbeat("HM0201", 14, false, 85, 100);
		until(() -> notified(main.getString(R.string.mode_LowPower, "Bo", "14%", fence)));
		assertTrue(!notified(main.getString(R.string.mode_LowPower, "Bo", "17%", fence)));

		// a disconnected collar refuses the LED: told so, the LED shows its last state again
		s.setOnline("HM0201", false);
		home.findViewById(R.id.ll_led).performClick();
		home.findViewById(R.id.rb_led_on).performClick();
		until(() -> main.getString(R.string.device_disconnected).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(((RadioButton) home.findViewById(R.id.rb_led_off)).isChecked());
	}

	/** Job 7: the first fix starts the offline map service once; on Wi-Fi it downloads the city found
	 * there and the base package (id 1), pauses them on mobile data and resumes them back on Wi-Fi. */
	@Test
	public void firstLocationFixDownloadsTheOfflineMapOnWifi() {
		loggedOut();
		Application app = RuntimeEnvironment.getApplication();
		GeoCoder.addTestPlace(new LatLng(22.531, 114.041), "1 Harbour Road", "Shenzhen");
		MKOfflineMap.addTestCity("Shenzhen", 340);
		MKOfflineMap.addTestCity("China", 1);
		network(ConnectivityManager.TYPE_WIFI);
		LocationClient.clearTestLocation();
		Host.start();
		LocationClient.setTestLocation(22.53, 114.04, 10);
		Host.idle(300);
		LocationClient.setTestLocation(22.60, 114.10, 10);
		Host.idle(300);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(OfflineMapService.class.getName(), started.getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedService());

		ServiceController<OfflineMapService> service = Robolectric.buildService(OfflineMapService.class, started).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		assertEquals(30, downloaded("Shenzhen"));
		assertEquals(30, downloaded("China"));
		network(ConnectivityManager.TYPE_MOBILE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(30, downloaded("Shenzhen"));
		network(ConnectivityManager.TYPE_WIFI);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(100, downloaded("Shenzhen"));
		assertEquals(100, downloaded("China"));

		// stopped, the service lets go of the offline map and the geocoder: a download under way and
		// a lookup not yet answered reach it no more
		GeoCoder.addTestPlace(new LatLng(23.13, 113.26), "2 River Road", "Guangzhou");
		GeoCoder.addTestPlace(new LatLng(22.27, 113.58), "3 Bay Road", "Zhuhai");
		MKOfflineMap.addTestCity("Guangzhou", 257);
		MKOfflineMap.addTestCity("Zhuhai", 140);
		service.withIntent(new Intent(started).putExtra("LatLng", new LatLng(23.13, 113.26))).startCommand(0, 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
		service.withIntent(new Intent(started).putExtra("LatLng", new LatLng(22.27, 113.58))).startCommand(0, 3);
		service.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(30, downloaded("Guangzhou"));
		assertEquals(-1, downloaded("Zhuhai"));
	}

	/** The phone's network is Wi-Fi or mobile data, the other one down; the system tells the apps. */
	static void network(int type) {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int t : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
			NetworkInfo info = ShadowNetworkInfo.newInstance(t == type ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, t, 0, true,
					t == type ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
			shadowOf(cm).setNetworkInfo(t, info);
			if (t == type) {
				shadowOf(cm).setActiveNetworkInfo(info);
			}
		}
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** The last download ratio that the offline map service logged for the city, -1 for none. */
	static int downloaded(String city) {
		int ratio = -1;
		for (ShadowLog.LogItem l : ShadowLog.getLogsForTag("------OfflineMapService")) {
			if (l.msg.startsWith("------ OfflineMapState:" + city + " ")) {
				ratio = Integer.parseInt(l.msg.substring(l.msg.lastIndexOf(' ') + 1));
			}
		}
		return ratio;
	}

	static List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	static boolean notified(String text) {
		return notifications().stream().anyMatch(n -> text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))));
	}
}
