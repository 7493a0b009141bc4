/*
 * Drives the anti-barking screens through the UI, reusing VoiceTest's helpers for login, screens,
 * recording and commands sent to the collar. The first test records a stop-bark voice when the
 * screen asks for one, sets a window across midnight with two time pickers, picks the high
 * threshold, and checks the stop_bk command, the server's stored pet, the app's PetDTO and the
 * summary on the voice settings screen. The second test reaches barking control from the voice
 * list screen while that list shows no records. pick and all find and operate the picker's wheel
 * and OK button by walking the dialog's view tree.
 */
package com.synoza.dogness.device;

import static com.synoza.dogness.device.VoiceTest.loginWithCollars;
import static com.synoza.dogness.device.VoiceTest.open;
import static com.synoza.dogness.device.VoiceTest.param;
import static com.synoza.dogness.device.VoiceTest.pipePushes;
import static com.synoza.dogness.device.VoiceTest.record;
import static com.synoza.dogness.device.VoiceTest.sent;
import static com.synoza.dogness.device.VoiceTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.synoza.dogness.AppState;
import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.MyPetControlActivity;
import com.synoza.dogness.activity.VoiceActivity;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.util.StoragePaths;
import com.synoza.dogness.util2.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import cn.qqtheme.framework.widget.WheelView;

@RunWith(RobolectricTestRunner.class)
public class BarkingTest {

	/** Turns the open time picker's wheels to hour:minute and confirms. */
	static void pick(int hour, int minute) {
		// Acts on the most recent dialog, so it must be called right after the click that opens
		// the picker.
		Dialog d = ShadowDialog.getLatestDialog();
		View root = d.getWindow().getDecorView();
		// The dialog gets a 1080-wide, up to 1920-high measure and layout so that its wheel rows
		// have real heights to scroll by.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		int[] to = {hour, minute};
		int w = 0;
		for (View v : all(root)) {
			if (v instanceof WheelView) {
				ViewGroup items = (ViewGroup) ((WheelView) v).getChildAt(0);
				// Assumes the wheels appear in tree order hour then minute and have equal row
				// heights; scrolling to index times row height selects that row, e.g. 22 rows down
				// for 22:00.
				v.scrollTo(0, to[w++] * items.getChildAt(0).getHeight());
			}
		}
		for (View v : all(root)) {
			// Clicks every Button whose text equals R.string.ok to confirm the choice.
			if (v instanceof Button && d.getContext().getString(R.string.ok).contentEquals(((Button) v).getText())) {
				v.performClick();
			}
		}
	}

	/**
	 * Depth-first, parent before children, so views come back in layout order, which pick relies
	 * on for the wheel order.
	 */
	static java.util.List<View> all(View v) {
		java.util.List<View> l = new java.util.ArrayList<View>();
		l.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				l.addAll(all(((ViewGroup) v).getChildAt(i)));
			}
		}
		return l;
	}

	@Test
	public void barkingControlIsSentToTheCollarAndStoredOnThePet() throws Exception {
		String qr = "QRB1";
		loginWithCollars("bark1@example.com", "1.0.0", qr);
		pipePushes();
		MyPetControlActivity hub = open(MyPetControlActivity.class, "qrCode", qr);
		hub.findViewById(R.id.rl_voice_seting).performClick();
		Activity petVoice = Host.follow(hub);
		// Waits for the collar's voice records to load, since the barking screen decides whether
		// to ask for a stop voice from them.
		assertTrue(Host.idleUntil(() -> AppState.getRecords(qr) != null, 5000));
		petVoice.findViewById(R.id.rl_barking_control).performClick();
		Activity barking = Host.follow(petVoice);

		// no stop-bark voice yet: the screen asks for one
		Dialog ask = ShadowDialog.getLatestDialog();
		ask.findViewById(R.id.btn_right).performClick();
		Activity add = Host.follow(barking);
		((TextView) add.findViewById(R.id.et_record_name)).setText("Quiet");
		touch(add.findViewById(R.id.btn_hold_talk), MotionEvent.ACTION_DOWN);
		record(new File(StoragePaths.getRecordFilePath(qr)));
		// Real time between press and release, so the recording has a length.
		Thread.sleep(700);
		touch(add.findViewById(R.id.btn_hold_talk), MotionEvent.ACTION_UP);
		add.findViewById(R.id.tv_right).performClick();
		assertTrue(Host.idleUntil(add::isFinishing, 8000));
		// Saving the recording must send a pushVoice command typed "stopbk", marking it as the
		// stop-bark voice.
		assertEquals("stopbk", param(sent(qr, "pushVoice").get(0), "type"));
		Host.returnResult(add, barking);
		assertEquals("Quiet", ((TextView) barking.findViewById(R.id.pet_voice_name1)).getText().toString());

		barking.findViewById(R.id.tb_break_switch).performClick();
		barking.findViewById(R.id.rl_barking_control_start).performClick();
		pick(22, 0);
		barking.findViewById(R.id.rl_barking_control_end).performClick();
		pick(6, 30);
		assertEquals("22:00", ((TextView) barking.findViewById(R.id.tv_break_control_start)).getText().toString());
		assertEquals("06:30", ((TextView) barking.findViewById(R.id.tv_break_control_end)).getText().toString());
		// The end, 06:30, is earlier than the start, 22:00, so the window runs into the next day
		// and the "tomorrow" marker must show.
		assertEquals(View.VISIBLE, barking.findViewById(R.id.tv_tomorrow).getVisibility());
		barking.findViewById(R.id.high).performClick();
		barking.findViewById(R.id.tv_right).performClick();
		assertTrue(Host.idleUntil(barking::isFinishing, 8000));

		// The expected command values are the two times parsed with "HHmm" in the same way the app
		// is expected to build them.
		long start = DateUtil.parseTime("HHmm", "2200"), end = DateUtil.parseTime("HHmm", "0630");
		JsonObject cmd = sent(qr, "stop_bk").get(0);
		assertEquals("1", param(cmd, "onoff"));
		assertEquals("" + start, param(cmd, "timestart"));
		assertEquals("" + end, param(cmd, "timeend"));
		assertEquals("high", param(cmd, "threshold"));
		JsonObject onServer = Host.server().pet(qr);
		// The server's pet keeps the on-state and the start time, and the app's PetDTO keeps the
		// end time and threshold, so both sides are checked.
		assertEquals("1", onServer.get("stop_barking_status").getAsString());
		assertEquals(start, onServer.get("stop_barking_start").getAsLong());
		PetDTO pet = AppState.findPetByQrCode(qr);
		assertEquals("1", pet.getStop_barking_status());
		assertEquals(end, pet.getStop_barking_stop());
		assertEquals("high", pet.getStop_barking_threshold());
		Host.returnResult(barking, petVoice);
		assertEquals(petVoice.getString(R.string.on), ((TextView) petVoice.findViewById(R.id.tv_pet_barking)).getText().toString());
	}

	@Test
	public void stopVoiceIsStillFoundAfterTheVoiceScreenFilteredTheList() {
		String qr = "QRB2";
		loginWithCollars("bark2@example.com", "1.0.0", qr);
		VoiceActivity v = open(VoiceActivity.class, "deviceId", qr);
		assertTrue(Host.idleUntil(() -> AppState.getRecords(qr) != null, 5000));
		Host.idle(200);
		// The voice screen shows none of the loaded records, so its list is empty.
		assertEquals(0, ((ListView) v.findViewById(R.id.lv_records)).getAdapter().getCount());
		// on to barking control before the settings screen has its own list
		v.findViewById(R.id.fix_voice_toop).performClick();
		Activity petVoice = Host.follow(v);
		petVoice.findViewById(R.id.rl_barking_control).performClick();
		Host.follow(petVoice);
		// The barking screen must still open with the dialog asking to mark a stop voice, based on
		// the records rather than the voice screen's empty list.
		assertTrue(VoiceTest.dialogText().contains(v.getString(R.string.mark_as_stop_voice)));
	}
}
