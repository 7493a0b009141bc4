/*
 * Feeds Getui pass-through messages to MyIntentService and checks which broadcasts the app sends
 * for each push type. owner logs in a collar owner, creates the service and routes the backend's
 * pushes to it through the main looper. Tests then call mark before each step, so since, find and
 * await only look at broadcasts sent after that point. Some pushes are caused by server actions
 * (location, heartbeat, firmware upgrade, going offline). Others are built by hand in the server's
 * {"type","data"} shape and delivered directly. A second test covers a pet hidden from the map and
 * a logged-out user.
 */
package com.synoza.dogness.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;
import com.synoza.dogness.AppState;
import com.synoza.dogness.Host;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.api.DeviceManager;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.DevOtaDTO;
import com.synoza.dogness.dto.DevReplyDTO;
import com.synoza.dogness.dto.RealTimeInfoDTO;
import com.synoza.dogness.dto.StopLctDTO;
import com.synoza.dogness.service.MyIntentService;
import com.synoza.dogness.util2.SharedPrefUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.nio.charset.StandardCharsets;
import java.util.List;

import server.BackendServer;

/** Getui pass-through pushes ({"type":T,"data":{...}}) become the app's broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class MyIntentServiceTest {
	/**
	 * Created in owner; deliver depends on it, so owner must run first.
	 */
	private MyIntentService getui;
	/**
	 * The count of broadcasts recorded so far, set by mark; since returns the broadcasts after it.
	 */
	private int mark;

	private Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The push SDK hands a pass-through message to the app's service. */
	private void deliver(String payload) {
		getui.onReceiveMessageData(getui, new GTTransmitMessage("task", "msg", payload.getBytes(StandardCharsets.UTF_8)));
	}

	/** Logs in the owner of a collar, with the service ready; the server's pushes reach it as Getui would bring them. */
	private MainActivity owner(String user, String qr) {
		BackendServer s = Host.server();
		s.addUser(user, "secret1");
		s.bindCollar(user, qr, "PW300S", "1.0.0");
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The alerts ring: the host's media answers with a short sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		getui = Robolectric.buildService(MyIntentService.class).create().get();
		Handler mainThread = new Handler(Looper.getMainLooper());
		// Posting to the main looper delivers each push on the UI thread, as the push SDK would,
		// instead of on the server's thread.
		s.setPushListener((alias, payload) -> mainThread.post(() -> deliver(payload)));
		MainActivity main = Host.login(user, "secret1");
		// Login loads the pet list in the background; pushes for the collar can only be matched
		// once the pet is in AppState.
		assertTrue(Host.idleUntil(() -> AppState.findPetByQrCode(qr) != null, 10000));
		return main;
	}

	/** Broadcasts sent since the last mark. */
	private List<Intent> since() {
		List<Intent> all = shadowOf(app()).getBroadcastIntents();
		// Math.min keeps the start in range if the recorded list is shorter than the mark, which
		// gives an empty list instead of an exception.
		return all.subList(Math.min(mark, all.size()), all.size());
	}

	private void mark() {
		mark = shadowOf(app()).getBroadcastIntents().size();
	}

	/**
	 * Returns the first matching broadcast since the mark, or null.
	 */
	private Intent find(String action) {
		for (Intent i : since()) {
			if (action.equals(i.getAction())) {
				return i;
			}
		}
		return null;
	}

	private Intent await(String action) {
		assertTrue("no broadcast " + action, Host.idleUntil(() -> find(action) != null, 8000));
		return find(action);
	}

	@Test
	public void everyPushTypeBecomesItsBroadcast() throws Exception {
		String qr = "PSH001";
		MainActivity main = owner("push-all@example.com", qr);
		BackendServer s = Host.server();

		// Pushes that the server sends by itself.
		mark();
		// One location push must give two broadcasts: a one-pet refresh carrying the QR code, and
		// track data carrying the latitude.
		s.putLocation(qr, 22.5, 113.9, System.currentTimeMillis());
		assertEquals(qr, await("com.dogchain.refreshonepet").getStringExtra("qrcode"));
		assertEquals("22.5", ((RealTimeInfoDTO) await("com.dogchain.save_track_data")
				.getSerializableExtra("realTimeInfoDTO")).getLat());

		mark();
		s.putHeartbeat(qr, 18, false, 2, 500);
		await("com.dogchain.heartpet");
		// With power at 18, the low-power text must include "18%".
		assertTrue(await("com.dogchain.lowpower").getStringExtra("lowString").contains("18%"));

		mark();
		// The callback is empty because the test checks only the broadcasts that the upgrade's
		// pushes trigger.
		DeviceManager.getInstance().upgradeFirmware(main, qr, new ResultCallback() {
			public void onStart() {
			}

			public void onSuccess(Object data) {
			}

			public void onError(int errorCode) {
			}
		});
		assertEquals(qr, ((DevReplyDTO) await("com.dogchain.devreply").getSerializableExtra("data")).getDevId());
		assertEquals("1.2.0", ((DevOtaDTO) await("com.dogchain.dev_ota").getSerializableExtra("data")).getFwVer());
		// The OTA push also updates the stored pet's firmware version, not only the broadcast.
		assertEquals("1.2.0", AppState.findPetByQrCode(qr).getFwVer());

		mark();
		s.setOnline(qr, false);
		assertTrue(await("reflash_home_icon").getStringExtra("data").contains(qr));

		// The rest, in the same shape as the server sends them.
		String[][] table = {
				{"follow_pet_request", "com.dogchain.newmembers"},
				{"transfer_pet", "com.dogchain.refreshdog"},
				{"handle_follow_pet", "com.dogchain.refreshdog"},
				{"find_device", "com.dogchain.find_device"},
				{"stopLct", "com.dogchain.stoplct"},
				{"stopFance", "com.dogchain.stopfence"},
				{"stopTrack", "com.dogchain.stoptrack"}};
		for (String[] row : table) {
			mark();
			// Called directly, not through the main looper, and checked at once, so each broadcast
			// must be sent before deliver returns.
			deliver("{\"type\":\"" + row[0] + "\",\"data\":{\"devId\":\"" + qr + "\",\"time\":1700000000000}}");
			Intent i = find(row[1]);
			assertNotNull(row[0] + " gave no " + row[1] + " but " + since(), i);
			// Some broadcasts carry the push data as a StopLctDTO under "data", others only the
			// device ID under "devId"; the device ID is checked in whichever form is present.
			if (i.hasExtra("data")) {
				assertEquals(row[0], qr, ((StopLctDTO) i.getSerializableExtra("data")).getDevId());
			} else if (i.hasExtra("devId")) {
				assertEquals(row[0], qr, i.getStringExtra("devId"));
			}
		}
		// The find_device push in the table must also turn the pet's find-device state to "off".
		assertEquals("off", AppState.findPetByQrCode(qr).getFindDevice());
	}

	@Test
	public void locationOfAHiddenPetOrWhileLoggedOutRefreshesNothing() throws Exception {
		String qr = "PSH002";
		MainActivity main = owner("push-hidden@example.com", qr);
		// The pet's "show on map" switch turned off, as MyPetControlActivity stores it.
		SharedPrefUtil.putBoolean(main, "SHOW" + qr + UserService.getInstance().getUserId(main), false);
		mark();
		Host.server().putLocation(qr, 22.6, 113.8, System.currentTimeMillis());
		// The location is still recorded in realTimeInfoMap for a hidden pet; the extra 300 ms
		// give any late broadcast time to appear before the absence checks.
		assertTrue(Host.idleUntil(() -> MainActivity.realTimeInfoMap.containsKey(qr), 8000));
		Host.idle(300);
		assertNull(find("com.dogchain.refreshonepet"));
		assertNull(find("com.dogchain.save_track_data"));

		main.logout();
		mark();
		deliver("{\"type\":\"stopTrack\",\"data\":{\"devId\":\"" + qr + "\"}}");
		// After logout, a push the app otherwise handles must give no stop-track broadcast.
		assertFalse(since().stream().anyMatch(i -> "com.dogchain.stoptrack".equals(i.getAction())));
	}
}
