/*
 * Drives a collar's system commands through the app's own screens: shutdown from the pet hub's
 * device settings, firmware upgrade from the upgrade list under the Me tab, and the wait for the
 * collar's reply after a confirm. Each test logs in through VoiceTest's helpers and sets how the
 * test backend behaves, such as the firmware on record and whether the collar answers by itself.
 * It then taps a row, presses the right-hand button of the dialog that opens, and checks toasts,
 * row state and the commands the backend recorded. OTA pushes are held in a list so a test decides
 * when an upgrade ends.
 */
package com.synoza.dogness.device;

import static com.synoza.dogness.device.VoiceTest.deliver;
import static com.synoza.dogness.device.VoiceTest.later;
import static com.synoza.dogness.device.VoiceTest.loginWithCollars;
import static com.synoza.dogness.device.VoiceTest.open;
import static com.synoza.dogness.device.VoiceTest.pipePushes;
import static com.synoza.dogness.device.VoiceTest.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.activity.MyPetControlActivity;
import com.synoza.dogness.dto.PetDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import server.BackendServer;

/** Shutdown, firmware upgrade, and the confirm that waits for the collar's reply. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSystemTest {

	/**
	 * With no toast shown yet the latest text is null and equals is false, so the polling waits
	 * below just keep going.
	 */
	static boolean toastIs(Activity a, int res) {
		return a.getString(res).equals(ShadowToast.getTextOfLatestToast());
	}

	/** The pet hub's device settings for the collar. */
	static Activity petSys(String qr) {
		MyPetControlActivity hub = open(MyPetControlActivity.class, "qrCode", qr);
		hub.findViewById(R.id.rl_device_setting).performClick();
		return Host.follow(hub);
	}

	/** Taps the row (or a view of a row) and confirms the dialog that it opens. */
	static void confirm(View tap) {
		tap.performClick();
		// The tap must show its dialog at once; otherwise the latest dialog is an older one, or
		// there is none and this throws.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
	}

	/** Confirms the command; returns the dialog that waits for the collar (after the confirm and the request's own). */
	static Dialog confirmAndWait(View tap) {
		// The count is taken first because the wait needs exactly three new dialogs: the confirm,
		// the request's own and the waiting one. With 0 shown before it waits for 3, and any other
		// number fails after 5 seconds.
		int shown = ShadowDialog.getShownDialogs().size();
		confirm(tap);
		assertTrue(Host.idleUntil(() -> ShadowDialog.getShownDialogs().size() == shown + 3 && ShadowDialog.getLatestDialog().isShowing(), 5000));
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Builds a fresh view for the matching item on every call, with no recycled view, so callers
	 * fetch the row again after a change; a code with no item throws.
	 */
	static View upgradeRow(ListView pets, String qr) {
		for (int i = 0; i < pets.getAdapter().getCount(); i++) {
			if (qr.equals(((PetDTO) pets.getAdapter().getItem(i)).getQr_code())) {
				return pets.getAdapter().getView(i, null, pets);
			}
		}
		throw new AssertionError("no row for " + qr);
	}

	@Test
	public void shutdownFromThePetHubTurnsTheCollarOff() {
		String qr = "QRS1";
		loginWithCollars("sys1@example.com", "1.0.0", qr);
		pipePushes();
		Activity sys = petSys(qr);
		assertTrue(((TextView) sys.findViewById(R.id.tv_fwVer)).getText().toString().endsWith("1.0.0"));
		confirm(sys.findViewById(R.id.rl_turn_off));
		assertTrue(Host.idleUntil(() -> toastIs(sys, R.string.shout_down_Success), 5000));
		assertEquals(1, sent(qr, "shutdown").size());
		assertEquals("off", Host.server().pet(qr).get("status_").getAsString());
	}

	@Test
	public void firmwareUpgradeIsRefusedWhenNewestLockedWhileItRunsAndReleasedByTheOtaPush() {
		BackendServer s = Host.server();
		MainActivity main = loginWithCollars("sys2@example.com", "1.0.0", "QRS2", "QRS3");
		s.setFirmware("QRS3", "PW300S", "1.2.0"); // upgraded meanwhile: the app still shows 1.0.0
		List<String> otaPushes = new ArrayList<String>();
		pipePushes(otaPushes);
		main.findViewById(R.id.rb_me).performClick();
		main.findViewById(R.id.rl_dev_up_sys).performClick();
		Activity up = Host.follow(main);
		ListView pets = up.findViewById(R.id.pets);
		TextView cancel = up.findViewById(R.id.dev_cancel);

		// The backend already has 1.2.0 for QRS3, so the upgrade is refused with the
		// already-newest toast, the button stays enabled and no ota command is sent.
		confirm(upgradeRow(pets, "QRS3").findViewById(R.id.btn_up_sys));
		assertTrue(Host.idleUntil(() -> toastIs(up, R.string.dev_upsys_hight), 5000));
		assertTrue(upgradeRow(pets, "QRS3").findViewById(R.id.btn_up_sys).isEnabled());
		assertEquals(0, sent("QRS3", "ota").size());

		// QRS2 still has 1.0.0 on record, so its upgrade starts: the running toast, one OTA push
		// held, the button disabled and the cancel text switched to the background label.
		confirm(upgradeRow(pets, "QRS2").findViewById(R.id.btn_up_sys));
		assertTrue(Host.idleUntil(() -> toastIs(up, R.string.dev_upsys_otaing) && otaPushes.size() == 1, 5000));
		assertFalse(upgradeRow(pets, "QRS2").findViewById(R.id.btn_up_sys).isEnabled());
		assertEquals(up.getString(R.string.pet_up_sys_background), cancel.getText().toString());

		// Only delivering the held push ends the upgrade; the row then shows 1.2.0 with the latest
		// marker, its button is gone and the cancel text comes back.
		deliver(otaPushes.get(0));
		Host.idle(200);
		View row = upgradeRow(pets, "QRS2");
		assertEquals("1.2.0", ((TextView) row.findViewById(R.id.tv_pet_ver)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.lastVer).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.btn_up_sys).getVisibility());
		assertEquals(up.getString(R.string.cancel), cancel.getText().toString());
	}

	@Test
	public void controlConfirmWaitsForTheCollarsReplyPush() {
		String qr = "QRS4";
		loginWithCollars("sys4@example.com", "1.0.0", qr);
		List<String> otaPushes = new ArrayList<String>();
		pipePushes(otaPushes);
		// With auto-reply off the collar never answers by itself, so the waiting dialog stays
		// until replyCommand.
		Host.server().setAutoReply(qr, false);
		Activity sys = petSys(qr);
		Dialog waiting = confirmAndWait(sys.findViewById(R.id.rl_petsys_up));
		// Eight seconds pass on the main looper, then a reply with another message id arrives;
		// neither closes the dialog or disables the row.
		later(8000);
		deliver("{\"type\":\"devReply\",\"data\":{\"devId\":\"" + qr + "\",\"msgId\":\"a1\"}}"); // another command's reply
		Host.idle(200);
		assertTrue(waiting.isShowing());
		assertTrue(sys.findViewById(R.id.rl_petsys_up).isEnabled());

		// The backend now answers the pending command, which closes the dialog, shows the running
		// toast and disables the row until the OTA push.
		Host.server().replyCommand(qr, null, true);
		assertTrue(Host.idleUntil(() -> !waiting.isShowing() && toastIs(sys, R.string.dev_upsys_otaing), 5000));
		assertFalse(sys.findViewById(R.id.rl_petsys_up).isEnabled());
		// the upgrade done, the OTA push frees the row
		deliver(otaPushes.get(0));
		Host.idle(200);
		assertTrue(sys.findViewById(R.id.rl_petsys_up).isEnabled());
		assertTrue(((TextView) sys.findViewById(R.id.tv_fwVer)).getText().toString().endsWith("1.2.0"));
	}

	@Test
	public void anUpgradeTheCollarNeverAnswersFailsAfterAMinuteOfPolls() {
		String qr = "QRS6";
		loginWithCollars("sys6@example.com", "1.0.0", qr);
		Host.server().setAutoReply(qr, false);
		Activity sys = petSys(qr);
		Dialog waiting = confirmAndWait(sys.findViewById(R.id.rl_petsys_up));
		// At 58 seconds the dialog is still up; three more make 61, past the minute, and the wait
		// ends with the failure toast and the row enabled again.
		later(58000);
		Host.idle(500);
		assertTrue(waiting.isShowing());
		later(3000);
		assertTrue(Host.idleUntil(() -> !waiting.isShowing() && toastIs(sys, R.string.Failure), 5000));
		assertTrue(sys.findViewById(R.id.rl_petsys_up).isEnabled());
	}
}
