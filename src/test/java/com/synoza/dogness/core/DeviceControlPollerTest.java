/*
 * Drives DeviceManager.toggleTrack against the in-process backend and follows the app's wait for
 * the collar to answer. sendTrackOn logs in the owner of one collar and sends the command. waiting
 * reports whether the wait is still open by looking for a registered receiver whose class name
 * ends in ControlReplyReceiver. ticks moves the main looper's clock forward one second at a time.
 * The three tests end the wait in three ways: a reply push, the server's stored command result
 * with no push, or silence until the time limit runs out.
 */
package com.synoza.dogness.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;
import com.synoza.dogness.Host;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.api.DeviceManager;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.service.MyIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.nio.charset.StandardCharsets;
import java.time.Duration;

import server.BackendServer;

/** A collar command (track on) waits for the collar: ended by its reply push, by the server's result, or by time. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlPollerTest {

	/**
	 * error is a boxed Integer so that null means no error has been reported yet, which the
	 * time-out test checks before the limit.
	 */
	static class Outcome implements ResultCallback {
		boolean success;
		Integer error;

		public void onStart() {
		}

		public void onSuccess(Object d) {
			success = true;
		}

		public void onError(int code) {
			error = code;
		}
	}

	/** Logs in an owner of a collar and sends "track on"; returns once the app waits for the collar. */
	private static Outcome sendTrackOn(String user, String qr, boolean collarAnswers) throws Exception {
		BackendServer s = Host.server();
		s.addUser(user, "secret1");
		s.bindCollar(user, qr, "PW300S", "1.0.0");
		// collarAnswers sets whether the backend answers the command on the collar's behalf; the
		// reply test turns this off and answers by hand.
		s.setAutoReply(qr, collarAnswers);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity main = Host.login(user, "secret1");
		Outcome o = new Outcome();
		DeviceManager.getInstance().toggleTrack(main, qr, "on", o);
		// toggleTrack returns before the wait begins, so this holds the test until the reply
		// receiver is registered.
		assertTrue("not waiting for the collar", Host.idleUntil(DeviceControlPollerTest::waiting, 10000));
		return o;
	}

	private static boolean waiting() {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.broadcastReceiver.getClass().getName().endsWith("ControlReplyReceiver")) {
				return true;
			}
		}
		return false;
	}

	private static void ticks(int seconds) {
		for (int i = 0; i < seconds; i++) {
			// Each pass moves the main looper's clock by one second, then gives other work 20 ms
			// through Host.idle, so timed checks due in that second get to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			Host.idle(20);
		}
	}

	@Test
	public void replyPushEndsTheWaitWithSuccess() throws Exception {
		MyIntentService getui = Robolectric.buildService(MyIntentService.class).create().get();
		Handler mainThread = new Handler(Looper.getMainLooper());
		// The push service hands the server's pushes to the app, as Getui does.
		Host.server().setPushListener((alias, payload) -> mainThread.post(() -> getui.onReceiveMessageData(getui,
				new GTTransmitMessage("task", "msg", payload.getBytes(StandardCharsets.UTF_8)))));
		Outcome o = sendTrackOn("poll-reply@example.com", "PCR001", false);
		// The command is answered on the server, whose push listener posts the reply to the
		// service on the main looper, as a push would arrive.
		assertTrue(Host.server().replyCommand("PCR001", null, true));
		assertTrue(Host.idleUntil(() -> o.success, 5000));
		// A finished wait must unregister its reply receiver, and no error may follow the success.
		assertFalse(waiting());
		assertNull(o.error);
	}

	@Test
	public void withoutPushTheServerResultEndsTheWait() throws Exception {
		Host.server().setPushListener(null);
		Outcome o = sendTrackOn("poll-lost@example.com", "PCR002", true);
		// Waits until the backend's first stored command for the collar reaches state "done". With
		// the push listener cleared, nothing tells the app.
		assertTrue(Host.idleUntil(() -> "done".equals(
				Host.server().commands("PCR002").get(0).get("state").getAsString()), 5000));
		// Ten simulated seconds let the app's timed look at the server find the finished command,
		// which ends the wait with success.
		ticks(10);
		assertTrue(Host.idleUntil(() -> o.success, 5000));
		assertFalse(waiting());
	}

	@Test
	public void silentCollarEndsInErrorAfterAMinute() throws Exception {
		Host.server().setPushListener(null);
		Outcome o = sendTrackOn("poll-none@example.com", "PCR003", false);
		// After 59 simulated seconds there is still no error and the receiver is still registered;
		// one more second then ends the wait, so the limit falls between the 59th and 60th tick.
		ticks(59);
		assertNull(o.error);
		assertTrue(waiting());
		ticks(1);
		assertTrue(Host.idleUntil(() -> o.error != null, 5000));
		assertEquals(55553, (int) o.error);
		assertFalse(o.success);
		assertFalse(waiting());
	}
}
