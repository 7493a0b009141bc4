/*
 * Robolectric tests of the app's pet rules. Each test clicks through real activities against a
 * BackendServer seeded with a user and collars, then checks the toasts, what the screens show and
 * what the server stored. The first covers QR scanning and the checks made before a new pet is
 * saved. The second covers which hub rows a collar's model and firmware allow, and a weight that
 * must keep its decimals. The third covers server refusals that undo a switch or keep a screen
 * open, and the fourth covers an alert's ring setting and the alert log's one-week, same-user
 * window.
 */
package com.synoza.dogness.pets;

import static com.synoza.dogness.pets.PetJobsTest.back;
import static com.synoza.dogness.pets.PetJobsTest.hub;
import static com.synoza.dogness.pets.PetJobsTest.login;
import static com.synoza.dogness.pets.PetJobsTest.pet;
import static com.synoza.dogness.pets.PetJobsTest.post;
import static com.synoza.dogness.pets.PetJobsTest.qr;
import static com.synoza.dogness.pets.PetJobsTest.seed;
import static com.synoza.dogness.pets.PetJobsTest.text;
import static com.synoza.dogness.pets.PetJobsTest.turn;
import static com.synoza.dogness.pets.PetJobsTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.activity.MemberPetInfoActivity;
import com.synoza.dogness.api.AlertManager;
import com.synoza.dogness.dto.AlertDTO;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.util2.AlertNotifier;
import com.synoza.dogness.widget.WheelView;
import com.synoza.dogness.zxing.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PetRulesTest {

	/**
	 * Passes only if until sees the latest toast's text equal the string resource id as resolved
	 * by a. The test fails when until gives up and returns false.
	 */
	static void toast(Activity a, int id) {
		assertTrue(until(() -> a.getString(id).equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void scanSkipsUnknownCodesAndSavingAPetNeedsNameBreedAndWeightWithAPastBirthday() throws Exception {
		// Seeds the user with one collar, QRRUL0001, which has no pet name yet.
		BackendServer s = seed("rul1@example.com", "QRRUL0001");
		MainActivity main = login("rul1@example.com");
		main.homeFragment.getView().findViewById(R.id.tv_right).performClick();
		Activity capture = Host.follow(main);
		// A blank 200x200 bitmap holds no code, so the frame is not taken (false). A QR with an
		// unknown code is taken (true), but it only toasts qrcode_invalid and the scanner stays
		// open.
		assertFalse(CaptureActivity.onPreviewFrame(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		assertTrue(CaptureActivity.onPreviewFrame(qr("QRNOSUCH1")));
		toast(capture, R.string.qrcode_invalid);
		assertFalse(capture.isFinishing());
		// the pet's own QR (the pet-info link) names the collar by its devid
		assertTrue(CaptureActivity.onPreviewFrame(qr(s.baseUrl() + "/APPServer/info/getPetInfo?lan=en&devid=QRRUL0001")));
		// A known devid closes the scanner and opens the add-pet screen, whose intent carries a
		// PetDTO with the scanned code as qr_code.
		assertTrue(until(capture::isFinishing));
		Activity add = Host.follow(capture);
		assertEquals("QRRUL0001", ((PetDTO) add.getIntent().getSerializableExtra("petDTO")).getQr_code());

		// Saving checks the nickname first, so an empty one toasts enter_pet_nickname before
		// anything else is looked at.
		add.findViewById(R.id.tv_right).performClick();
		toast(add, R.string.enter_pet_nickname);
		add.findViewById(R.id.rl_pet_nickname).performClick();
		Activity name = Host.follow(add);
		((TextView) name.findViewById(R.id.et_nickname)).setText("   ");
		name.findViewById(R.id.tv_right).performClick();
		// Three spaces count as empty.
		toast(name, R.string.name_cant_empty);
		((TextView) name.findViewById(R.id.et_nickname)).setText("Rex");
		name.findViewById(R.id.tv_right).performClick();
		back(name, add);
		// With "Rex" set, saving now stops at the next check, the pet type, which shows that the
		// name check passed.
		add.findViewById(R.id.tv_right).performClick();
		toast(add, R.string.choose_pet_type);

		// a later day of this year is refused
		String shownDay = ((TextView) add.findViewById(R.id.tv_pet_birthday)).getText().toString();
		add.findViewById(R.id.rl_pet_birthday).performClick();
		Activity date = Host.follow(add);
		// Child 1 is turned to index 11 and child 2 to index 30, which the 12-31 check below takes
		// as December 31 of the year shown.
		turn((WheelView) ((ViewGroup) date.findViewById(R.id.timePicker1)).getChildAt(1), 11);
		turn((WheelView) ((ViewGroup) date.findViewById(R.id.timePicker1)).getChildAt(2), 30);
		date.findViewById(R.id.ok).performClick();
		back(date, add);
		// On December 31 the picked date is today, not a later day, so no toast is expected.
		// Either way the shown birthday must stay unchanged.
		if (!shownDay.endsWith("12-31")) {
			toast(add, R.string.birthday_after_today);
		}
		assertEquals(shownDay, ((TextView) add.findViewById(R.id.tv_pet_birthday)).getText().toString());
		// Nothing was saved, so the server's name is still empty even though "Rex" was chosen on
		// the name screen.
		assertEquals("", s.pet("QRRUL0001").get("name").getAsString());
	}

	@Test
	public void hubKeepsOutWhatTheCollarCannotDoAndWeightKeepsItsValue() throws Exception {
		BackendServer s = seed("rul2@example.com");
		// The X9 collar on firmware 1.0 is the one expected to lack fence and device settings. The
		// PW302S collar on 2.1.0 is given a weight of 7.05.
		s.bindCollar("rul2@example.com", "QRRUL0002", "X9", "1.0");
		s.bindCollar("rul2@example.com", "QRRUL0003", "PW302S", "2.1.0");
		pet("rul2@example.com", "QRRUL0002", "name", "Ace");
		pet("rul2@example.com", "QRRUL0003", "name", "Bud", "weight", "7.05");
		s.setServiceEnd("QRRUL0003", System.currentTimeMillis() + 10 * 24 * 3600 * 1000L);
		MainActivity main = login("rul2@example.com");
		Activity ace = hub(main, "Ace");
		// Drains every activity start queued when the hub opened, so the assertNull below only
		// sees starts caused by the row clicks.
		while (shadowOf(ace).getNextStartedActivity() != null) {
			// the start also offered the firmware update screen for this collar
		}
		// On the X9 collar, each of the two rows toasts dev_no_compatible and starts nothing.
		for (int row : new int[] {R.id.rl_fence_seting, R.id.rl_device_setting}) {
			ace.findViewById(row).performClick();
			toast(ace, R.string.dev_no_compatible);
			assertNull(shadowOf(ace).getNextStartedActivity());
		}
		ace.finish();

		// not a PW300S: no voice; a plan ending in ten days asks for nothing yet
		Activity bud = hub(main, "Bud");
		assertEquals(View.GONE, bud.findViewById(R.id.rl_voice_seting).getVisibility());
		assertFalse(PetJobsTest.shown(bud, "overdue"));
		bud.findViewById(R.id.civ_item_pet_avatar).performClick();
		Activity info = Host.follow(bud);
		info.findViewById(R.id.rl_pet_weight).performClick();
		Activity weight = Host.follow(info);
		// The wheel shows the zero-padded whole kilograms of 7.05, which is "07".
		assertEquals("07", ((WheelView) weight.findViewById(R.id.main_wv)).getSeletedItem());
		// Saving without turning the wheel must keep 7.05 on the server and on the info screen,
		// not cut it to 7.
		weight.findViewById(R.id.tv_right).performClick();
		back(weight, info);
		assertEquals("7.05", s.pet("QRRUL0003").get("weight").getAsString());
		assertTrue(until(() -> text(info).contains("7.05kg")));
	}

	@Test
	public void refusedChangesAreToldAndUndone() throws Exception {
		BackendServer s = seed("rul3@example.com", "QRRUL0004");
		// The second user exists only to receive the transfer and to own the pet that the first
		// user asks to follow.
		seed("rul4@example.com", "QRRUL0005");
		pet("rul3@example.com", "QRRUL0004", "name", "Cal");
		MainActivity main = login("rul3@example.com");
		Activity hub = hub(main, "Cal");
		hub.findViewById(R.id.rl_fence_alert).performClick();
		Activity alert = Host.follow(hub);
		// the owner's other phone hands the pet on meanwhile: the sound switch goes back
		post("rul3@example.com", "/pet/transfer_pet", "qr_code", "QRRUL0004", "username", "rul4@example.com");
		// The switch starts checked. After the transfer the server refuses the change, so the
		// click toasts operate_fail, the switch goes back to checked and ring stays empty on the
		// server.
		alert.findViewById(R.id.tb_sound).performClick();
		toast(alert, R.string.operate_fail);
		assertTrue(((ToggleButton) alert.findViewById(R.id.tb_sound)).isChecked());
		assertEquals("", s.pet("QRRUL0004").get("ring").getAsString());

		// a request to follow a friend's pet with an emoji is refused by the server and said so
		PetDTO theirs = new Gson().fromJson(s.pet("QRRUL0005"), PetDTO.class);
		// Opens the friend's pet screen directly, with the other user's pet read from the server's
		// JSON and isFriend set.
		Activity other = Robolectric.buildActivity(MemberPetInfoActivity.class,
				new Intent().putExtra("petDto", theirs).putExtra("isFriend", true)).setup().get();
		other.findViewById(R.id.btn_follow_pet).performClick();
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_content)).setText("hi \uD83D\uDE00");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
		toast(other, R.string.request_send_error);
		assertFalse(other.isFinishing());
		// After the refusal the screen stays open and the server holds no record for that pet.
		assertTrue(s.petRecords("QRRUL0005").isEmpty());
	}

	@Test
	public void anAlertFollowsTheRingSettingAndTheLogKeepsAWeekOfTheUsersOwn() throws Exception {
		seed("rul5@example.com");
		MainActivity main = login("rul5@example.com");
		// Any media source is reported as 500 ms long with no preparation delay, so the ring can
		// play under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		Context app = RuntimeEnvironment.getApplication();
		// The test expects this ring setting to raise a notification titled "quiet" but not to
		// start the vibrator.
		AlertNotifier.getInstance().showAlert(main, "quiet", "ling2_dogness--#--0--#--0", true);
		assertTrue(PetJobsTest.notified("quiet"));
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		long day = 24 * 3600 * 1000L;
		// Each row is a message, an owner and an age in days. At 8 days, "old" falls outside the
		// week; "before", at 2 days, is kept; "others" belongs to another user.
		String[][] seeded = {{"old", "rul5@example.com", "8"}, {"before", "rul5@example.com", "2"}, {"others", "x@example.com", "0"}};
		for (String[] a : seeded) {
			AlertDTO alert = new AlertDTO(System.currentTimeMillis() - Long.parseLong(a[2]) * day, a[0]);
			alert.setUserName(a[1]);
			AlertManager.getInstance().saveAlert(app, alert);
		}
		main.findViewById(R.id.rb_me).performClick();
		main.findViewById(R.id.rl_alert_log).performClick();
		ListView list = (ListView) Host.follow(main).findViewById(R.id.lv_track);
		// newest first, a date row before each day's alerts
		assertEquals(4, list.getAdapter().getCount());
		String shown = text(list);
		// indexOf("quiet") > 0 requires something, today's date row, to come before it, and
		// "quiet" must precede the older "before" (newest first).
		assertTrue(shown, shown.indexOf("quiet") > 0 && shown.indexOf("quiet") < shown.indexOf("before"));
		assertFalse(shown.contains("old") || shown.contains("others"));
	}
}
