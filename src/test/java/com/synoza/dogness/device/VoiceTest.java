/*
 * Tests the collar's voice features: hold to talk, preset voices recorded and played back, clips
 * dropped as too short or released outside the button, the ten-second limit, the five-entry
 * history and an offline collar. It also holds the helpers that the other device tests import.
 * These include a login that binds collars and waits for the pet and the system config, and piping
 * of backend pushes onto the main looper into the app's push service. Others move the looper
 * clock, touch a view's centre, write a recording into the file the app opened, and read the
 * commands the backend recorded per collar.
 */
package com.synoza.dogness.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.igexin.sdk.message.GTTransmitMessage;
import com.synoza.dogness.AppState;
import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.activity.MyPetControlActivity;
import com.synoza.dogness.activity.PetVoiceActivity;
import com.synoza.dogness.activity.VoiceActivity;
import com.synoza.dogness.api.DeviceManager;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.SaveVoiceDTO;
import com.synoza.dogness.service.MyIntentService;
import com.synoza.dogness.util.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import server.BackendServer;

/** Hold to talk and preset voices; also holds the helpers of the device tests. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	/**
	 * record writes these bytes into the app's recording file, so tests can compare the Base64 bin
	 * and binLength of sent commands with them.
	 */
	static final byte[] CLIP = "#!AMR\n-a-recorded-clip-".getBytes(StandardCharsets.US_ASCII);

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A user with PW300S collars at fwVer, logged in from the app's start (see login). */
	static MainActivity loginWithCollars(String user, String fwVer, String... qrs) {
		// Each code is bound as a PW300S at fwVer with one location at the same point, and login
		// waits on the last code; with no codes, qrs[qrs.length - 1] throws.
		BackendServer s = Host.server();
		s.addUser(user, "secret1");
		for (String qr : qrs) {
			s.bindCollar(user, qr, "PW300S", fwVer);
			s.putLocation(qr, 22.54, 114.05, System.currentTimeMillis());
		}
		return login(user, qrs[qrs.length - 1]);
	}

	/** Logs in from the app's start with storage, location and microphone allowed, no pushes piped yet; waits for the collar. */
	static MainActivity login(String user, String qr) {
		// The listener is set to null here, so no pushes are piped until a test calls pipePushes.
		Host.server().setPushListener(null);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Every media source reports a 1000 ms duration with no preparation delay; a test may put
		// in its own provider after login.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		shadowOf(app()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity main = Host.login(user, "secret1");
		// Waits up to 10 seconds for the collar to be in the app's state and the system config to
		// be loaded, so callers can open collar screens straight away.
		assertTrue(Host.idleUntil(() -> AppState.findPetByQrCode(qr) != null && AppState.getSysConfig() != null, 10000));
		return main;
	}

	/** Pushes that the server sends reach the app's push service, as the push SDK delivers them. */
	static void pipePushes() {
		pipePushes(null);
	}

	/** Same, but OTA pushes (the end of an upgrade, which takes a while on a collar) are held in the list. */
	static void pipePushes(List<String> heldOta) {
		// Each push is posted to the main looper, so it reaches the app only when a test idles the
		// looper, and in the order it was sent. When a list is given, payloads of type ota are
		// added to the list instead and reach the app only through deliver.
		Host.server().setPushListener((alias, payload) -> new Handler(Looper.getMainLooper()).post(() -> {
			if (heldOta != null && payload.contains("\"type\":\"ota\"")) {
				heldOta.add(payload);
			} else {
				deliver(payload);
			}
		}));
	}

	static void deliver(String payload) {
		// A new service is created for every payload and given the UTF-8 bytes inside a
		// transmission message, the way the push SDK hands them over.
		Robolectric.buildService(MyIntentService.class).create().get()
				.onReceiveMessageData(app(), new GTTransmitMessage("task", "msg", payload.getBytes(StandardCharsets.UTF_8)));
	}

	/** The texts of the dialog shown last. */
	static String dialogText() {
		// Collects the texts under the latest dialog's window; throws when no dialog has been
		// shown yet.
		return Host.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new StringBuilder()).toString();
	}

	/** Time passes on the main looper (timers, polls). */
	static void later(long ms) {
		// Moves the looper's clock forward by ms, so delayed tasks that fall due in that span run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static <T extends Activity> T open(Class<T> c, String key, String qr) {
		// setup takes the activity through to resumed and visible, with one string extra holding
		// the collar's code.
		return Robolectric.buildActivity(c, new Intent(app(), c).putExtra(key, qr)).setup().get();
	}

	static void touch(View v, int action) {
		touch(v, action, 0);
	}

	/** A touch at the view's centre, moved down by dy. */
	static void touch(View v, int action, float dy) {
		int[] p = new int[2];
		v.getLocationOnScreen(p);
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same and the meta state is 0; a dy of three button
		// heights lets the finger go outside the button.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, p[0] + v.getWidth() / 2f, p[1] + v.getHeight() / 2f + dy, 0));
	}

	/** The recorder writes its file (the shadow recorder writes nothing). */
	static void record(File f) throws Exception {
		// Overwrites whatever the file held, so the clip is exactly CLIP.
		try (FileOutputStream o = new FileOutputStream(f)) {
			o.write(CLIP);
		}
	}

	/** The hold-to-talk recordings kept for the user and collar. */
	static File[] clips(String user, String qr) {
		// The directory is keyed by the collar's code and the user's numeric backend id as a
		// string; listFiles gives null when the directory is missing.
		return new File(StoragePaths.getVoiceDir(qr, "" + Host.server().user(user).get("id").getAsLong())).listFiles();
	}

	/** Commands of that name the collar received. */
	static List<JsonObject> sent(String qr, String command) {
		// Keeps the backend's order, so index 0 is the first such command sent.
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject c : Host.server().commands(qr)) {
			if (command.equals(c.get("command").getAsString())) {
				l.add(c);
			}
		}
		return l;
	}

	static String param(JsonObject cmd, String key) {
		// Reads params.key as a string; a missing key throws.
		return cmd.getAsJsonObject("params").get(key).getAsString();
	}

	/** A preset (audio1) named and stored on the collar earlier. */
	static void namePreset(Activity a, String qr, String name) throws Exception {
		// The pushVoice count is taken first, so the wait can check the new command at index n and
		// that its state became done; the callback ignores every outcome.
		int n = sent(qr, "pushVoice").size();
		DeviceManager.getInstance().pushVoice(a, new ResultCallback() {
			public void onStart() {
			}

			public void onSuccess(Object result) {
			}

			public void onError(int status) {
			}
		}, qr, 4, "AAAA", "audio1", name, true, false);
		assertTrue(Host.idleUntil(() -> sent(qr, "pushVoice").size() > n && "done".equals(sent(qr, "pushVoice").get(n).get("state").getAsString()), 5000));
	}

	static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}

	@Test
	public void holdToTalkSendsTheClipListsItAndRingsTheCollar() throws Exception {
		String qr = "QRV1";
		MainActivity main = loginWithCollars("voice1@example.com", "1.0.0", qr);
		namePreset(main, qr, "Come home");

		// the user picks the pet on the home map
		assertTrue(Host.idleUntil(() -> {
			main.homeFragment.ShowMarkById(qr);
			return main.homeFragment.clickMarker != null;
		}, 5000));
		main.findViewById(R.id.ll_voice).performClick();
		VoiceActivity v = (VoiceActivity) Host.follow(main);
		ListView presets = v.findViewById(R.id.lv_records), history = v.findViewById(R.id.lv_send_voices);
		assertTrue(Host.idleUntil(() -> presets.getAdapter().getCount() == 1, 5000));
		assertEquals("Come home", ((TextView) row(presets, 0).findViewById(R.id.voice_name)).getText().toString());

		ToggleButton ring = v.findViewById(R.id.tb_pet_ring);
		ring.performClick();
		assertTrue(Host.idleUntil(() -> "on".equals(AppState.findPetByQrCode(qr).getFindDevice()), 5000));
		assertTrue(ring.isChecked());
		ring.performClick();
		assertTrue(Host.idleUntil(() -> "off".equals(AppState.findPetByQrCode(qr).getFindDevice()), 5000));
		assertFalse(ring.isChecked());
		// Each toggle waited for the app's pet state to flip, and the two findDevice commands must
		// be on, then off, in that order.
		List<JsonObject> finds = sent(qr, "findDevice");
		assertEquals("on", param(finds.get(0), "status"));
		assertEquals("off", param(finds.get(1), "status"));

		View hold = v.findViewById(R.id.btn_hold_talk);
		touch(hold, MotionEvent.ACTION_DOWN);
		// Pressing starts a recording, which leaves exactly one file in the voice directory; the
		// test fills it and holds for more than a second of real time before letting go.
		File[] clips = clips("voice1@example.com", qr);
		assertEquals(1, clips.length);
		record(clips[0]);
		Thread.sleep(1100);
		touch(hold, MotionEvent.ACTION_UP);
		// The preset's pushVoice is index 0, so the talk is index 1, sent as type auto with the
		// clip in Base64 and its byte length.
		assertTrue(Host.idleUntil(() -> sent(qr, "pushVoice").size() == 2 && history.getAdapter().getCount() == 1, 5000));
		JsonObject talk = sent(qr, "pushVoice").get(1);
		assertEquals("auto", param(talk, "type"));
		assertEquals(Base64.getEncoder().encodeToString(CLIP), param(talk, "bin"));
		assertEquals("" + CLIP.length, param(talk, "binLength"));

		// Sending the preset plays it on the collar by type audio1 instead of uploading it again,
		// and adds a second history row.
		row(presets, 0).findViewById(R.id.btn_send_voice).performClick();
		assertTrue(Host.idleUntil(() -> sent(qr, "audioPlay").size() == 1 && history.getAdapter().getCount() == 2, 5000));
		assertEquals("audio1", param(sent(qr, "audioPlay").get(0), "type"));

		// the clips sent last are listed when the screen opens again
		v.finish();
		// A new screen built from the same intent lists both sends, so the history is stored and
		// is not just held by the old screen.
		VoiceActivity again = Robolectric.buildActivity(VoiceActivity.class, v.getIntent()).setup().get();
		assertEquals(2, ((ListView) again.findViewById(R.id.lv_send_voices)).getAdapter().getCount());
	}

	@Test
	public void presetVoiceIsNamedRecordedUploadedAndPlayedBack() throws Exception {
		String qr = "QRV2";
		loginWithCollars("voice2@example.com", "1.0.0", qr);
		pipePushes();
		List<DataSource> played = new ArrayList<DataSource>();
		// Replaces login's provider so that each source the player is given is recorded.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> {
			played.add(ds);
			return new ShadowMediaPlayer.MediaInfo(1000, 0);
		});
		MyPetControlActivity hub = open(MyPetControlActivity.class, "qrCode", qr);
		hub.findViewById(R.id.rl_voice_seting).performClick();
		Activity petVoice = Host.follow(hub);
		TextView name1 = petVoice.findViewById(R.id.pet_voice_name1);
		assertTrue(Host.idleUntil(() -> AppState.getRecords(qr) != null, 5000));
		// Until a preset is named, the slot shows the no-voice text.
		assertEquals(petVoice.getString(R.string.no_pet_voice), name1.getText().toString());

		petVoice.findViewById(R.id.edit_voice_1).performClick();
		Activity add = Host.follow(petVoice);
		((TextView) add.findViewById(R.id.et_record_name)).setText("Come home");
		View hold = add.findViewById(R.id.btn_hold_talk);
		touch(hold, MotionEvent.ACTION_DOWN);
		// Here the test writes the file at the preset recording path for the collar and holds for
		// 0.7 s of real time.
		record(new File(StoragePaths.getRecordFilePath(qr)));
		Thread.sleep(700);
		touch(hold, MotionEvent.ACTION_UP);
		add.findViewById(R.id.tv_right).performClick();
		// Saving uploads the preset and closes the screen within 8 seconds; the first pushVoice
		// carries type audio1, the name and the clip.
		assertTrue(Host.idleUntil(add::isFinishing, 8000));
		JsonObject upload = sent(qr, "pushVoice").get(0);
		assertEquals("audio1", param(upload, "type"));
		assertEquals("Come home", param(upload, "name"));
		assertEquals(Base64.getEncoder().encodeToString(CLIP), param(upload, "bin"));

		// Handing the result back shows the name at once; play then opens the copy kept under the
		// audio1 path, whose bytes equal CLIP.
		Host.returnResult(add, petVoice);
		assertEquals("Come home", name1.getText().toString());
		petVoice.findViewById(R.id.play_voice_1).performClick();
		String kept = StoragePaths.getTypedRecordFilePath(qr, "audio1");
		assertEquals(DataSource.toDataSource(kept), played.get(0));
		assertEquals(new String(CLIP, StandardCharsets.US_ASCII), new String(Files.readAllBytes(new File(kept).toPath()), StandardCharsets.US_ASCII));

		// the name now comes from the server
		Activity reopened = open(PetVoiceActivity.class, "qrCode", qr);
		assertTrue(Host.idleUntil(() -> "Come home".contentEquals(((TextView) reopened.findViewById(R.id.pet_voice_name1)).getText()), 5000));
	}

	@Test
	public void shortOrCancelledClipsAreDroppedTheTenSecondLimitSendsOnceAndFiveAreKept() throws Exception {
		String qr = "QRV3", user = "voice3@example.com";
		MainActivity main = loginWithCollars(user, "1.0.0", qr);
		namePreset(main, qr, "Sit");
		VoiceActivity v = open(VoiceActivity.class, "deviceId", qr);
		View hold = v.findViewById(R.id.btn_hold_talk);
		ListView history = v.findViewById(R.id.lv_send_voices), presets = v.findViewById(R.id.lv_records);
		// Letting go at once gives the too-short toast; the second hold is released three heights
		// below the button, which drops it.
		touch(hold, MotionEvent.ACTION_DOWN);
		record(clips(user, qr)[0]);
		touch(hold, MotionEvent.ACTION_UP);
		assertEquals(v.getString(R.string.The_recording_time_is_too_short), ShadowToast.getTextOfLatestToast());
		touch(hold, MotionEvent.ACTION_DOWN);
		record(clips(user, qr)[0]);
		Thread.sleep(1100);
		touch(hold, MotionEvent.ACTION_UP, 3 * hold.getHeight()); // let go outside the button
		touch(hold, MotionEvent.ACTION_DOWN);
		File kept = clips(user, qr)[0];
		record(kept);
		later(11000); // the countdown ends: sent as a 10 s clip
		assertTrue(Host.idleUntil(() -> history.getAdapter().getCount() == 1, 5000));
		// The release after the limit sends nothing more, so there are only two pushVoice commands
		// and the entry's time is 10.
		touch(hold, MotionEvent.ACTION_UP);
		Host.idle(500);
		assertEquals(2, sent(qr, "pushVoice").size()); // the preset's, then this clip only
		assertEquals(10, ((SaveVoiceDTO) history.getAdapter().getItem(0)).getVoiceTime());
		// The two dropped recordings left no files, only the one that was sent.
		assertEquals(1, clips(user, qr).length);

		// five more sent: the history keeps the last five, and the oldest recording's file goes
		for (int i = 0; i < 5; i++) {
			// Each send waits for its audioPlay command before the next. The recorded clip plus
			// five preset sends make six entries; the history keeps five, so the clip's entry and
			// its file go.
			row(presets, 0).findViewById(R.id.btn_send_voice).performClick();
			int n = i + 1;
			assertTrue(Host.idleUntil(() -> sent(qr, "audioPlay").size() == n, 5000));
			Host.idle(100);
			Thread.sleep(2);
		}
		assertEquals(5, history.getAdapter().getCount());
		assertFalse(kept.exists());
	}

	@Test
	public void whenTheCollarIsOfflineTheRingFlipsBackAndTheClipIsDropped() throws Exception {
		String qr = "QRV4", user = "voice4@example.com";
		loginWithCollars(user, "1.0.0", qr);
		// With the collar offline the ring flips back, the recording file is removed, the history
		// stays empty and the backend records no command at all.
		Host.server().setOnline(qr, false);
		VoiceActivity v = open(VoiceActivity.class, "deviceId", qr);
		ToggleButton ring = v.findViewById(R.id.tb_pet_ring);
		ring.performClick();
		assertTrue(Host.idleUntil(() -> !ring.isChecked(), 5000));
		View hold = v.findViewById(R.id.btn_hold_talk);
		touch(hold, MotionEvent.ACTION_DOWN);
		record(clips(user, qr)[0]);
		Thread.sleep(1100);
		touch(hold, MotionEvent.ACTION_UP);
		assertTrue(Host.idleUntil(() -> clips(user, qr).length == 0, 5000));
		assertEquals(0, ((ListView) v.findViewById(R.id.lv_send_voices)).getAdapter().getCount());
		assertEquals(0, Host.server().commands(qr).size());
	}
}
