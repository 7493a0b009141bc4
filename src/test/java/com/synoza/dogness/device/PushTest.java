package com.synoza.dogness.device;

import static com.synoza.dogness.device.VoiceTest.app;
import static com.synoza.dogness.device.VoiceTest.dialogText;
import static com.synoza.dogness.device.VoiceTest.loginWithCollars;
import static com.synoza.dogness.device.VoiceTest.open;
import static com.synoza.dogness.device.VoiceTest.pipePushes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.ToggleButton;

import com.synoza.dogness.AppState;
import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.activity.VoiceActivity;
import com.synoza.dogness.dto.RealTimeInfoDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

/** The collar's pushes, through the app's push service, reach the screens and stores that listen for them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	static boolean notified(String text) {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			if (text.equals(shadowOf(n).getContentText().toString())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void collarPushesReachTheScreensThatListen() {
		String qr = "QRP1";
		BackendServer s = Host.server();
		s.addUser("push1@example.com", "secret1");
		s.bindCollar("push1@example.com", qr, "PW300S", "1.0.0");
		s.addTrack(qr, System.currentTimeMillis() - 60000, 0); // out on a walk
		MainActivity main = VoiceTest.login("push1@example.com", qr);
		pipePushes();

		// realtime location
		s.putLocation(qr, 22.61, 114.12, System.currentTimeMillis());
		assertTrue(Host.idleUntil(() -> MainActivity.realTimeInfoMap.get(qr) != null, 5000));
		RealTimeInfoDTO fix = MainActivity.realTimeInfoMap.get(qr);
		assertEquals("22.61", fix.getLat());
		assertEquals("114.12", fix.getLon());

		// low battery: a notification, and the home screen says it
		s.putHeartbeat(qr, 15, false, 2, 300);
		String low = main.getString(R.string.lowPower, "", "15%");
		assertTrue(Host.idleUntil(() -> low.equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertTrue(notified(low));

		// the collar stopped the walk, the fence, then its locating for a low battery
		s.collarStops(qr, "stopTrack", false);
		assertTrue(Host.idleUntil(() -> dialogText().contains(main.getString(R.string.trace_close_notice, "", "")), 5000));
		assertEquals("off", AppState.findPetByQrCode(qr).getTrack());
		s.collarStops(qr, "stopFance", false);
		assertTrue(Host.idleUntil(() -> dialogText().contains(main.getString(R.string.fence_close_notice, "", "")), 5000));
		s.collarStops(qr, "stopLct", true);
		String stopped = main.getString(R.string.low_close_notice, "", "\u0000").split("\u0000")[0];
		assertTrue(Host.idleUntil(() -> dialogText().startsWith(stopped), 5000));

		// the finder sound ended on the collar: the ring toggle goes off
		VoiceActivity voice = open(VoiceActivity.class, "deviceId", qr);
		ToggleButton ring = voice.findViewById(R.id.tb_pet_ring);
		ring.performClick();
		assertTrue(Host.idleUntil(() -> "on".equals(AppState.findPetByQrCode(qr).getFindDevice()), 5000));
		assertTrue(ring.isChecked());
		s.collarStops(qr, "find_device", false);
		assertTrue(Host.idleUntil(() -> !ring.isChecked(), 5000));
		assertEquals("off", AppState.findPetByQrCode(qr).getFindDevice());
	}

	@Test
	public void lowPowerIsToldOncePerLevelAndNotWhileCharging() {
		String qr = "QRP3";
		MainActivity main = loginWithCollars("push3@example.com", "1.0.0", qr);
		pipePushes();
		Host.server().putLocation(qr, 22.61, 114.12, System.currentTimeMillis());
		assertTrue(Host.idleUntil(() -> MainActivity.realTimeInfoMap.get(qr) != null, 5000));
		int[] power = {19, 18, 16, 14, 12, 9};
		for (int p : power) {
			Host.server().putHeartbeat(qr, p, p == 14, 2, 0);
			assertTrue(Host.idleUntil(() -> MainActivity.realTimeInfoMap.get(qr).getPower() == p, 5000));
		}
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(2, shadowOf(nm).getAllNotifications().size());
		assertTrue(notified(main.getString(R.string.lowPower, "", "19%")));
		assertTrue(notified(main.getString(R.string.lowPower, "", "9%")));
	}
}
