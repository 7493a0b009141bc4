/*
 * Tests the profile screen reached from the Me tab, editing each field through its editor
 * activity. The check is that the server record and the profile rows both show the new values.
 * `myInfo` creates and logs in a fresh account and opens the screen. `editor` and `saved` bracket
 * each edit: open the row's editor, then wait for it to finish and return its result to the
 * profile screen. The address test moves the map with synthetic touch events. The avatar test
 * plays the gallery and crop apps by answering their intents. `refusesBadValues` checks refusal
 * toasts and the 20-character nickname cut.
 */
package com.synoza.dogness.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.view.MotionEvent;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.AddAddressActivity;
import com.synoza.dogness.activity.EditGenderActivity;
import com.synoza.dogness.activity.EditUserInfoActivity;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.activity.MyInfoAcitity;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 6: the profile screen that the Me tab opens; every edit is stored on the server and shown on return. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AccountScreenTest {
	/**
	 * Application context for string resources and for finding the avatar popup window.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Reads the current text of a `TextView`; a ClassCastException is thrown if the id names
	 * another kind of view.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The profile screen of a fresh account. */
	static Activity myInfo(String user) {
		// Every account gets the password "secret77", so callers pass only an unused username.
		Host.server().addUser(user, "secret77");
		MainActivity main = Host.login(user, "secret77");
		main.findViewById(R.id.rb_me).performClick();
		main.findViewById(R.id.user_infor_layout).performClick();
		Activity info = Host.follow(main);
		assertTrue(info instanceof MyInfoAcitity);
		return info;
	}

	/** Opens an editor from its row, lets it save, hands its result back. */
	static Activity editor(Activity info, int row) {
		// 1100 ms leaves a 100 ms margin over the one-second limit, so back-to-back edits are not
		// dropped.
		Host.idle(1100); // the profile screen takes one tap a second
		info.findViewById(row).performClick();
		return Host.follow(info);
	}

	/**
	 * The editor finishes only after its save succeeds, so waiting on `isFinishing` waits for the
	 * server. The result must then be returned for the profile screen to refresh its rows.
	 */
	static void saved(Activity editor, Activity info) {
		assertTrue(Host.idleUntil(editor::isFinishing, 10000));
		Host.returnResult(editor, info);
	}

	/**
	 * Covers the rows that share the single-field editor: type into `et_edit`, tap `tv_right` to
	 * save.
	 */
	static void editText(Activity info, int row, String value) {
		Activity ed = editor(info, row);
		assertTrue(ed instanceof EditUserInfoActivity);
		((TextView) ed.findViewById(R.id.et_edit)).setText(value);
		ed.findViewById(R.id.tv_right).performClick();
		saved(ed, info);
	}

	@Test
	public void editsProfile() throws Exception {
		Activity info = myInfo("profile@example.com");
		assertEquals("profile@example.com", text(info, R.id.tv_my_account));

		editText(info, R.id.rl_my_nick, "Rex Owner");
		editText(info, R.id.rl_my_phone, "5550303");
		editText(info, R.id.rl_my_email, "rex@example.com");
		editText(info, R.id.rl_my_signature, "Walks every day");

		Activity gender = editor(info, R.id.rl_my_gender);
		assertTrue(gender instanceof EditGenderActivity);
		gender.findViewById(R.id.rb_female).performClick();
		saved(gender, info);

		// the map starts at the phone's place, where no address is known; dragged onto a known place, its address fills the field
		LatLng harbour = new LatLng(22.55, 114.07);
		GeoCoder.addTestPlace(harbour, "1 Harbour Road", "Shenzhen");
		LocationClient.setTestLocation(22.54, 114.06, 10);
		Activity addr = editor(info, R.id.rl_address);
		assertTrue(addr instanceof AddAddressActivity);
		// At start the map sits on an unknown place, so the screen first shows `invalid_address`;
		// waiting for it ensures the map is ready before dragging.
		assertTrue(Host.idleUntil(() -> app.getString(R.string.invalid_address).equals(ShadowToast.getTextOfLatestToast()), 10000));
		MapView map = addr.findViewById(R.id.map);
		// The harbour's pixel position on the current map, used to work out how far to drag.
		Point p = map.getMap().getProjection().toScreenLocation(harbour);
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
		// One drag gesture: DOWN at the map centre, then MOVE and UP at the centre plus (centre −
		// harbour point). With a 400×600 map and the harbour at (250,260), the finger goes from
		// (200,300) to (150,340). This is a move of (−50,+40), the offset that carries the harbour
		// point onto the centre.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			float to = action == MotionEvent.ACTION_DOWN ? 0 : 1;
			map.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x + to * (x - p.x), y + to * (y - p.y), 0));
		}
		// The address field fills only after the map settles on the harbour and the geocoder
		// answers.
		assertTrue(Host.idleUntil(() -> "1 Harbour Road".equals(text(addr, R.id.et_my_address)), 10000));
		addr.findViewById(R.id.tv_right).performClick();
		saved(addr, info);

		// The server record is read directly, so each value is checked both as stored and as shown
		// on the profile rows below.
		JsonObject u = Host.server().user("profile@example.com");
		assertEquals("Rex Owner", u.get("nick_name").getAsString());
		assertEquals("5550303", u.get("mobile").getAsString());
		assertEquals("rex@example.com", u.get("email").getAsString());
		assertEquals("Walks every day", u.get("signature").getAsString());
		assertEquals("female", u.get("gender").getAsString());
		assertEquals("1 Harbour Road", u.get("address").getAsString());
		assertEquals("Rex Owner", text(info, R.id.tv_my_nick));
		assertEquals("5550303", text(info, R.id.tv_my_phone));
		assertEquals("rex@example.com", text(info, R.id.tv_my_email));
		assertEquals("Walks every day", text(info, R.id.tv_my_signature));
		// Gender is stored as "female" but shown through a string resource, so the displayed text
		// depends on the app's language.
		assertEquals(app.getString(R.string.female), text(info, R.id.tv_my_gender));
		assertEquals("1 Harbour Road", text(info, R.id.tv_address));

		// avatar: the photo popup's gallery, then the crop app writes the picture it was asked for
		info.findViewById(R.id.rl_my_avatar).performClick();
		// The photo popup is the latest popup window of the application; `tv_gallery` chooses the
		// gallery path.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_gallery).performClick();
		Intent pick = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the gallery pick with an image URI, which makes the profile screen start the
		// crop intent next.
		shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(info).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop intent names where the picture must be written in its "output" extra; the test
		// creates that file and its folders in place of a crop app.
		File out = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		out.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(out)) {
			// Writes a 128×128 JPEG at quality 90 so the upload has a real image to send.
			Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// An OK result with an empty intent tells the screen the crop finished, and it then
		// uploads the file at the output path.
		shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// The `avator` field holds an "http" URL only once the upload has been stored.
		assertTrue(Host.idleUntil(() -> Host.server().user("profile@example.com").get("avator").getAsString().startsWith("http"), 10000));
		String url = Host.server().user("profile@example.com").get("avator").getAsString();
		assertNotNull(Host.server().file(url));
		// The avatar view's tag is compared with the stored URL to show that the profile screen
		// loaded the new picture.
		assertTrue(Host.idleUntil(() -> url.equals(info.findViewById(R.id.civ_item_pet_avatar).getTag()), 10000));
	}
	/** Saves the value in the row's editor and expects it refused with the message, the editor left open. */
	static void refusedEdit(Activity info, int row, String value, int message) {
		Activity ed = editor(info, row);
		((TextView) ed.findViewById(R.id.et_edit)).setText(value);
		// Reset before the tap, so the wait below ends on a toast caused by this save.
		ShadowToast.reset();
		ed.findViewById(R.id.tv_right).performClick();
		assertTrue(Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		// More toasts may follow the first one. After a short idle, `showedToast` searches every
		// toast shown, not just the latest, for the refusal message.
		Host.idle(300);
		assertTrue(ShadowToast.showedToast(ed.getString(message)));
		assertFalse(ed.isFinishing());
	}

	@Test
	public void refusesBadValues() {
		Activity info = myInfo("rules3@example.com");
		refusedEdit(info, R.id.rl_my_phone, "55-0303", R.string.error_phone);
		refusedEdit(info, R.id.rl_my_email, "rex@", R.string.error_emails);
		refusedEdit(info, R.id.rl_my_nick, "   ", R.string.cant_empty);
		// the server takes no emoji (the signature field lets them through)
		refusedEdit(info, R.id.rl_my_signature, "Good dog \uD83D\uDC36", R.string.cant_enter_emoji);
		JsonObject u = Host.server().user("rules3@example.com");
		// A fresh account stores empty strings, so empty `mobile` and `signature` fields show that
		// the refused values never reached the server.
		assertEquals("", u.get("mobile").getAsString());
		assertEquals("", u.get("signature").getAsString());

		// a nickname is cut at 20 characters
		Activity ed = editor(info, R.id.rl_my_nick);
		((TextView) ed.findViewById(R.id.et_edit)).setText("A name far longer than twenty");
		// Setting the text alone raises the limit toast, before any save.
		assertEquals(ed.getString(R.string.character_length_limit_20), ShadowToast.getTextOfLatestToast());
		ed.findViewById(R.id.tv_right).performClick();
		saved(ed, info);
		// The saved nickname keeps exactly the first 20 characters: "A name far longer th".
		assertEquals("A name far longer th", Host.server().user("rules3@example.com").get("nick_name").getAsString());
	}
}
