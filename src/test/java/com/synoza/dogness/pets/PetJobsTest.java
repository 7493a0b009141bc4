/*
 * Robolectric tests that run the pet screens' jobs against the test backend, starting each from
 * the logged-in main screen the way a user would. Shared helpers set up server state as another
 * client (seed, pet, post), open screens (petTab, hub, fill) and inspect what came up (text,
 * dialogButton, shown, notified). until runs the main looper with its clock moving, so delayed
 * posts and layout happen while waiting. Each test then checks both the screens and what the
 * server stored. back and Host.returnResult pass a finished child's result to its parent, which
 * reloads the lists.
 */
package com.synoza.dogness.pets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.synoza.dogness.AppState;
import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.AddPetInfoActivity;
import com.synoza.dogness.activity.ContactPermissionActivity;
import com.synoza.dogness.activity.FenceSetingActivity;
import com.synoza.dogness.activity.HealthActivity;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.activity.MyPetInfoActivity;
import com.synoza.dogness.activity.PayListActivity;
import com.synoza.dogness.activity.PetAlertSetActivity;
import com.synoza.dogness.activity.PetSysActivity;
import com.synoza.dogness.activity.PetVoiceActivity;
import com.synoza.dogness.activity.TrackActivity;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.fragment.PetFragment;
import com.synoza.dogness.tim.model.FriendManager;
import com.synoza.dogness.util2.CoordinateTransform;
import com.synoza.dogness.util2.MapUtils;
import com.synoza.dogness.util2.SharedPrefUtil;
import com.synoza.dogness.widget.SideBar;
import com.synoza.dogness.widget.WheelView;
import com.synoza.dogness.zxing.CaptureActivity;
import com.tencent.TIMCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** The pet screens' jobs, each run as a user runs it from the screen the app opens (helpers shared with PetRulesTest). */
@RunWith(RobolectricTestRunner.class)
public class PetJobsTest {

	/** Runs the main looper, its clock going on (layout, delayed posts), until the condition holds. */
	static boolean until(BooleanSupplier done) {
		// Each poll moves the main looper's clock on by 50 ms, so delayed posts run; the wait ends
		// at the 20000 limit given to Host.idleUntil.
		return Host.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return done.getAsBoolean();
		}, 20000);
	}

	static String text(View v) {
		return Host.texts(v, new StringBuilder()).toString();
	}

	static String text(Activity a) {
		return text(a.getWindow().getDecorView());
	}

	static void back(Activity child, Activity parent) {
		// The child has to finish first; only then is its result handed to the parent.
		assertTrue(until(child::isFinishing));
		Host.returnResult(child, parent);
	}

	/**
	 * Returns the server so a test can keep setting it up.
	 */
	static BackendServer seed(String user, String... collars) {
		BackendServer s = Host.server();
		s.addUser(user, "secret1");
		for (String c : collars) {
			s.bindCollar(user, c, "PW300S", "1.2.0");
		}
		return s;
	}

	/** The user logs in from the app's start, having granted what the app asks for. */
	static MainActivity login(String user) {
		Application app = RuntimeEnvironment.getApplication();
		// Camera, location, storage and audio are granted, and a camera feature is declared,
		// before the app starts.
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		return Host.login(user, "secret1");
	}

	/** Another client of the account posts to the server (its own login comes first, before the app's). */
	static JsonObject post(String user, String path, String... kv) throws Exception {
		// A null user posts with no token; otherwise a fresh token comes from logging that user
		// in.
		return Host.post(user == null ? null : Host.token(user, "secret1"), path, kv);
	}

	/** The owner's other client sets pet fields. */
	static void pet(String user, String qr, String... kv) throws Exception {
		// Builds id, <pet id>, then the given pairs; for example kv = name, Bella gives [id, <pet
		// id>, name, Bella].
		String[] all = new String[kv.length + 2];
		all[0] = "id";
		all[1] = Host.server().pet(qr).get("id").getAsString();
		System.arraycopy(kv, 0, all, 2, kv.length);
		// Fails unless the response header's status is 1000.
		assertEquals(1000, post(user, "/pet/update_pet", all).getAsJsonObject("header").get("status").getAsInt());
	}

	/** The Pet tab's pet lists (gone when the user has none). */
	static View petTab(MainActivity main) {
		main.findViewById(R.id.rb_pet).performClick();
		return main.findViewById(R.id.scrollview_pet);
	}

	static Activity hub(MainActivity main, String name) {
		ListView mine = (ListView) petTab(main).findViewById(R.id.lv_my_pets);
		// Waits for the name to show, then finds its adapter position by PetDTO name.
		assertTrue(until(() -> text(mine).contains(name)));
		int pos = 0;
		while (!name.equals(((PetDTO) mine.getItemAtPosition(pos)).getName())) {
			pos++;
		}
		// Lets a full second pass before the tap.
		Host.idle(1100); // the list lets one tap through a second
		// The child index is the adapter position, which matches while the list shows from its
		// first row.
		mine.performItemClick(mine.getChildAt(pos), pos, pos);
		return Host.follow(main);
	}

	/** The button of the latest dialog up that has one. */
	static View dialogButton(int id) {
		// Holder the polling lambda can write to.
		View[] b = new View[1];
		assertTrue(until(() -> {
			List<Dialog> l = ShadowDialog.getShownDialogs();
			// Walks from the newest shown dialog to the oldest and stops at the first showing one
			// that has the view.
			for (int i = l.size() - 1; i >= 0 && b[0] == null; i--) {
				b[0] = l.get(i).isShowing() ? l.get(i).findViewById(id) : null;
			}
			return b[0] != null;
		}));
		return b[0];
	}

	/** Whether a dialog of this screen showing this text is up. */
	static boolean shown(Activity a, String text) {
		return ShadowDialog.getShownDialogs().stream().anyMatch(d -> {
			Context c = d.getContext();
			// Unwraps wrapper contexts until it reaches an Activity or a plain context, so the
			// dialog can be matched to the screen that opened it.
			while (c instanceof ContextWrapper && !(c instanceof Activity)) {
				c = ((ContextWrapper) c).getBaseContext();
			}
			return d.isShowing() && c == a && text(d.getWindow().getDecorView()).contains(text);
		});
	}

	static boolean notified(String text) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Exact match on each notification's EXTRA_TEXT; a missing text becomes "null" and matches
		// nothing.
		return shadowOf(nm).getAllNotifications().stream().anyMatch(n -> text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT))));
	}

	static Bitmap qr(String text) throws Exception {
		// Encodes a 200×200 QR matrix and copies it pixel by pixel into a bitmap, black where a
		// module is set.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		return b;
	}

	static void turn(WheelView wheel, int index) {
		ViewGroup items = (ViewGroup) wheel.getChildAt(0);
		// Row height is total height / row count, and the offset is index × row height. For
		// example, 10 rows in 500 px with index 11 gives 11*500/10 = 550. Multiplying first keeps
		// integer rounding small.
		wheel.scrollTo(0, index * items.getHeight() / items.getChildCount());
		// The 500 ms lets the wheel settle on the row it was scrolled to.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** On a pet-info screen (adding or editing) the user sets each field in its own screen. */
	static void fill(Activity a, String name, String initial, int kg, int hundredths, int year, int color) throws Exception {
		a.findViewById(R.id.rl_pet_nickname).performClick();
		Activity n = Host.follow(a);
		((TextView) n.findViewById(R.id.et_nickname)).setText(name);
		n.findViewById(R.id.tv_right).performClick();
		// Each field screen must finish and return its result before the next field is opened.
		back(n, a);

		a.findViewById(R.id.rl_pet_gender).performClick();
		Activity g = Host.follow(a);
		g.findViewById(R.id.rb_female).performClick();
		back(g, a);

		a.findViewById(R.id.rl_pet_type).performClick(); // the breed by its initial on the letter bar
		Activity t = Host.follow(a);
		Host.idle(200);
		SideBar bar = (SideBar) t.findViewById(R.id.sidrbar);
		// y is the middle of the initial's band on the bar. With 27 letters on a 540 px bar, index
		// 2 gives 2.5*540/27 = 50.
		float y = (Arrays.asList(SideBar.LETTERS).indexOf(initial) + 0.5f) * bar.getHeight() / SideBar.LETTERS.length;
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		ListView list = (ListView) t.findViewById(R.id.typeList);
		// The touch is expected to move the list's selection to that letter's breed; the click
		// goes to that row's child, counted from the first visible row.
		int pos = list.getSelectedItemPosition();
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
		back(t, a);

		a.findViewById(R.id.rl_pet_weight).performClick();
		Activity w = Host.follow(a);
		// The kg wheel's row 0 is 1 kg while the hundredths wheel starts at 0: 12 kg and 50 are
		// stored as "12.50".
		turn((WheelView) w.findViewById(R.id.main_wv), kg - 1);
		turn((WheelView) w.findViewById(R.id.main_wv2), hundredths);
		w.findViewById(R.id.tv_right).performClick();
		back(w, a);

		a.findViewById(R.id.rl_pet_birthday).performClick();
		Activity d = Host.follow(a);
		// The year wheel's row 0 is 1970, so 2020 turns it to row 50.
		turn((WheelView) ((ViewGroup) d.findViewById(R.id.timePicker1)).getChildAt(0), year - 1970);
		d.findViewById(R.id.ok).performClick();
		back(d, a);

		// avatar: gallery then crop, played by the host (the crop app writes where it is asked to)
		a.findViewById(R.id.civ_item_pet_avatar).performClick();
		// The avatar tap opens a popup; its gallery entry starts the pick.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_gallery).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// Answers the pick with a fixed media Uri.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(a).getNextStartedActivityForResult().intent;
		// The crop request's "output" extra names the file, and the test writes a JPEG there as
		// the crop app would.
		File out = new File(((Uri) crop.getParcelableExtra("output")).getPath());
		out.getParentFile().mkdirs();
		Bitmap b = Bitmap.createBitmap(128, 128, Bitmap.Config.ARGB_8888);
		// The colour tells one test's avatar from another's.
		b.eraseColor(color);
		try (FileOutputStream o = new FileOutputStream(out)) {
			b.compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		// No data comes back, so the app has to read the image from the output path.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, null);
	}

	static void assertStored(BackendServer s, String qr, String name, String type, String weight, int year) {
		JsonObject pet = s.pet(qr);
		assertEquals(name, pet.get("name").getAsString());
		// Always female, because fill picks rb_female.
		assertEquals("female", pet.get("gender").getAsString());
		assertEquals(type, pet.get("pet_type").getAsString());
		assertEquals(weight, pet.get("weight").getAsString());
		// The stored birthday is epoch milliseconds; only its year in the default time zone is
		// checked.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(pet.get("birthday").getAsLong());
		assertEquals(year, c.get(Calendar.YEAR));
		// The avatar name must resolve to a non-empty stored file.
		assertTrue(s.file(pet.get("avator").getAsString()).length > 0);
	}

	static void logout(MainActivity main) {
		main.findViewById(R.id.rb_me).performClick();
		// the Me tab first stores the account's time zone (its answer saves the account again): the user waits for it
		assertTrue(until(() -> !"".equals(String.valueOf(UserService.getInstance().getCurrentUser(main).getTimezone()).replace("null", ""))));
		main.findViewById(R.id.btn_logout).performClick();
		// Confirms the logout dialog.
		dialogButton(R.id.btn_right).performClick();
		Host.idle(300);
	}

	static void install(String pkg, long version) {
		PackageInfo p = new PackageInfo();
		p.packageName = pkg;
		p.setLongVersionCode(version);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(p);
	}

	@Test
	public void scansACollarAndAddsThePet() throws Exception {
		BackendServer s = seed("add1@example.com", "QRADD0001");
		MainActivity main = login("add1@example.com");
		main.homeFragment.getView().findViewById(R.id.tv_right).performClick();
		Activity capture = Host.follow(main);
		// Feeds the QR image straight to the capture screen's frame hook, which must return true.
		assertTrue(CaptureActivity.onPreviewFrame(qr("QRADD0001")));
		assertTrue(until(capture::isFinishing));
		Activity add = Host.follow(capture);
		assertTrue(add instanceof AddPetInfoActivity);
		// Initial Y with 12 kg and 50 hundredths should be stored as breed code "104" and weight
		// "12.50".
		fill(add, "Rex", "Y", 12, 50, 2020, Color.RED);
		add.findViewById(R.id.tv_right).performClick();
		// Confirms the save dialog; the screen must then be finishing.
		dialogButton(R.id.btn_right).performClick();
		assertTrue(add.isFinishing());
		assertStored(s, "QRADD0001", "Rex", "104", "12.50", 2020);
		View tab = petTab(main);
		assertTrue(until(() -> text(tab).contains("Rex")));
	}

	@Test
	public void petHubShowsThePetAndRunsItsActions() throws Exception {
		BackendServer s = seed("hub1@example.com", "QRHUB0001");
		pet("hub1@example.com", "QRHUB0001", "name", "Bella", "weight", "8.5", "gender", "male");
		// The service ends in two days, so the hub opens with the pay prompt.
		s.setServiceEnd("QRHUB0001", System.currentTimeMillis() + 2 * 24 * 3600 * 1000L);
		MainActivity main = login("hub1@example.com");
		Activity hub = hub(main, "Bella");
		assertTrue(text(hub).contains("8.5kg"));
		// the plan ends in two days: the pay prompt; pay opens the plans
		assertTrue(shown(hub, "The data plan of Bella is overdue"));
		dialogButton(R.id.btn_right).performClick();
		assertTrue(hub.isFinishing());
		// Pay finishes the hub and starts the plans list.
		assertEquals(PayListActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());

		hub = hub(main, "Bella");
		// Reopened, the hub doesn't show the prompt again.
		assertFalse(shown(hub, "overdue"));
		// The preference key is "SHOW" + qr code + user id.
		String key = "SHOWQRHUB0001" + UserService.getInstance().getUserId(hub);
		hub.findViewById(R.id.tb_display_map).performClick();
		// The default true means this passes only if false was actually stored.
		assertFalse(SharedPrefUtil.getBoolean(hub, key, true));

		// rows and screens are parallel: clicking rows[i] must open screens[i].
		int[] rows = {R.id.rl_pet_track, R.id.rl_fence_seting, R.id.rl_fence_alert, R.id.rl_voice_seting, R.id.rl_device_setting,
				R.id.civ_item_pet_avatar, R.id.rl_pet_members};
		Class<?>[] screens = {TrackActivity.class, FenceSetingActivity.class, PetAlertSetActivity.class, PetVoiceActivity.class,
				PetSysActivity.class, MyPetInfoActivity.class, ContactPermissionActivity.class};
		for (int i = 0; i < rows.length; i++) {
			hub.findViewById(rows[i]).performClick();
			Activity sub = Host.follow(hub);
			assertEquals(screens[i], sub.getClass());
			// Each screen is closed without a result so the hub stays open for the next row.
			sub.finish();
		}

		hub.findViewById(R.id.rl_delete_pet).performClick();
		dialogButton(R.id.btn_right).performClick();
		assertTrue(until(hub::isFinishing));
		assertNull(s.pet("QRHUB0001"));
		// Hands the hub's result to the main screen so the pet tab reloads without the deleted
		// pet.
		Host.returnResult(hub, main);
		assertTrue(until(() -> !text(petTab(main)).contains("Bella")));
	}

	@Test
	public void editsPetInfoAndShowsItsQrCode() throws Exception {
		BackendServer s = seed("info1@example.com", "QRINF0001");
		pet("info1@example.com", "QRINF0001", "name", "Milo", "weight", "3.20", "gender", "male", "pet_type", "101");
		MainActivity main = login("info1@example.com");
		Activity hub = hub(main, "Milo");
		hub.findViewById(R.id.civ_item_pet_avatar).performClick();
		Activity info = Host.follow(hub);
		// Initial P picks the breed shown as Pomeranian, stored as "102".
		fill(info, "Max", "P", 20, 25, 2019, Color.BLUE);
		// The avatar upload lags behind the other fields, so it is waited for before the stored
		// pet is checked.
		assertTrue(until(() -> s.pet("QRINF0001").get("avator").getAsString().length() > 0));
		assertStored(s, "QRINF0001", "Max", "102", "20.25", 2019);
		String shown = text(info);
		for (String t : new String[] {"Max", "Female", "Pomeranian", "20.25kg", "2019-"}) {
			assertTrue(t + " in " + shown, shown.contains(t));
		}

		info.findViewById(R.id.rl_pet_qr_code).performClick();
		Activity code = Host.follow(info);
		Bitmap b = ((BitmapDrawable) ((ImageView) code.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		// Reads the shown QR bitmap back to text through ZXing.
		String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
		// The code holds a URI whose devid parameter is the collar's qr code.
		assertEquals("QRINF0001", Uri.parse(read).getQueryParameter("devid"));
		assertTrue(text(code).contains("Max"));
	}

	@Test
	public void transfersAPetToAFriend() throws Exception {
		BackendServer s = seed("tr1@example.com", "QRTRA0001");
		s.addUser("tr2@example.com", "secret1");
		pet("tr1@example.com", "QRTRA0001", "name", "Luna");
		// Messaging accounts and a friendship set up on the TIMCloud test backend.
		TIMCloud.addUser("tr1@example.com", "Tom", "");
		TIMCloud.addUser("tr2@example.com", "Jerry", "");
		TIMCloud.makeFriends("tr1@example.com", "tr2@example.com");
		MainActivity main = login("tr1@example.com");
		// The friend list must be loaded before the hub's members screen can list anyone.
		assertTrue(until(() -> !FriendManager.getInstance().getFriends().isEmpty()));
		Activity hub = hub(main, "Luna");
		hub.findViewById(R.id.rl_pet_members).performClick();
		Activity friends = Host.follow(hub);
		ListView list = (ListView) friends.findViewById(R.id.groupList);
		assertTrue(until(() -> text(list).contains("Jerry")));
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertTrue(shown(friends, "Jerry"));
		dialogButton(R.id.btn_right).performClick();
		back(friends, hub);
		assertTrue(hub.isFinishing());
		// Transfer means the pet's owner on the server is now the friend's user id.
		assertEquals(s.user("tr2@example.com").get("id").getAsLong(), s.pet("QRTRA0001").get("owner").getAsLong());
		Host.returnResult(hub, main);
		assertTrue(until(() -> !text(petTab(main)).contains("Luna")));
	}

	@Test
	public void followsAFriendsPetOnceTheOwnerAccepts() throws Exception {
		BackendServer s = seed("fo1@example.com", "QRFOL0001");
		s.addUser("fo2@example.com", "secret1");
		s.addUser("fo3@example.com", "secret1");
		pet("fo1@example.com", "QRFOL0001", "name", "Coco");
		TIMCloud.addUser("fo1@example.com", "Olga", "");
		TIMCloud.addUser("fo2@example.com", "Fred", "");
		TIMCloud.makeFriends("fo1@example.com", "fo2@example.com");
		// A third user's request is already pending before anyone logs in, so the owner later sees
		// two.
		post("fo3@example.com", "/pet/follow_pet_request", "qr_code", "QRFOL0001", "msg", "Me too");

		// the friend opens the owner's profile from his contacts, picks the pet and asks to follow it
		MainActivity main = login("fo2@example.com");
		main.findViewById(R.id.rb_friend).performClick();
		main.chatFragment.getView().findViewById(R.id.title_more_img).performClick();
		Activity contacts = Host.follow(main);
		ListView friends = (ListView) contacts.findViewById(R.id.groupList);
		assertTrue(until(() -> text(friends).contains("Olga")));
		friends.performItemClick(friends.getChildAt(0), 0, 0);
		Activity profile = Host.follow(contacts);
		ListView pets = (ListView) profile.findViewById(R.id.pet_list);
		assertTrue(until(() -> text(pets).contains("Coco")));
		// Lets a full second pass before the tap on the pet list.
		Host.idle(1100);
		pets.performItemClick(pets.getChildAt(0), 0, 0);
		Activity pet = Host.follow(profile);
		pet.findViewById(R.id.btn_follow_pet).performClick();
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_dialog_content)).setText("Hi Olga");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm).performClick();
		assertTrue(until(pet::isFinishing));
		logout(main);

		// the owner sees both requests, accepts the friend's and deletes the other
		main = login("fo1@example.com");
		petTab(main);
		// The pet tab's right title view opens the follow requests.
		PetFragment.rightTv.performClick();
		Activity messages = Host.follow(main);
		ListView asks = (ListView) messages.findViewById(R.id.msglist);
		assertTrue(until(() -> asks.getChildCount() == 2 && text(asks).contains("Hi Olga")));
		// Finds which row holds the friend's message; the other row is the third user's.
		int fred = text(asks.getChildAt(0)).contains("Hi Olga") ? 0 : 1;
		asks.getChildAt(fred).findViewById(R.id.accept).performClick();
		assertTrue(until(() -> text(asks.getChildAt(fred)).contains(messages.getString(R.string.newfri_accept))));
		// Long-presses the other row to delete it; fred 0 means row 1, and fred 1 means row 0.
		asks.getOnItemLongClickListener().onItemLongClick(asks, asks.getChildAt(1 - fred), 1 - fred, 1 - fred);
		dialogButton(R.id.btn_right).performClick();
		assertTrue(until(() -> asks.getChildCount() == 1 && !text(asks).contains("Me too")));
		// Only the accepted friend follows the pet.
		assertEquals("[fo2@example.com]", s.followers("QRFOL0001").toString());
		messages.finish();
		logout(main);

		// the friend finds the pet among those he follows
		main = login("fo2@example.com");
		View followed = petTab(main).findViewById(R.id.lv_others_pets);
		assertTrue(until(() -> text(followed).contains("Coco")));
	}

	@Test
	public void navigatesToThePetWithTheChosenMapApp() throws Exception {
		BackendServer s = seed("nav1@example.com", "QRNAV0001");
		pet("nav1@example.com", "QRNAV0001", "name", "Kiki");
		// The pet's stored position and the phone's own position differ.
		s.putLocation("QRNAV0001", 22.540, 114.050, System.currentTimeMillis());
		LocationClient.setTestLocation(22.53, 114.04, 10);
		// Three map apps reported as installed, so the app can offer them.
		install("com.baidu.BaiduMap", 800);
		install("com.autonavi.minimap", 600);
		install("com.google.android.apps.maps", 939100020);
		Host.deliverPushes("nav1@example.com");
		MainActivity main = login("nav1@example.com");

		main.findViewById(R.id.rb_me).performClick();
		main.findViewById(R.id.rl_map_navi).performClick();
		Activity choose = Host.follow(main);
		// Baidu is checked before any choice; picking Gaode closes the screen.
		assertTrue(((RadioButton) choose.findViewById(R.id.navi_baidu)).isChecked());
		choose.findViewById(R.id.navi_gaode).performClick();
		assertTrue(choose.isFinishing());

		main.findViewById(R.id.rb_home).performClick();
		View home = main.homeFragment.getView();
		home.findViewById(R.id.ibtn_left).performClick();
		// once its marker is on the map, the user picks the pet
		assertTrue(until(() -> ((ListView) home.findViewById(R.id.lv_my_pets)).performItemClick(null, 0, 0)
				&& "Kiki".equals(((TextView) home.findViewById(R.id.tv_title)).getText().toString())));
		home.findViewById(R.id.iv_navi).performClick();
		dialogButton(R.id.btn_right).performClick();
		// The navigation request goes out as the next started activity's data Uri.
		Uri navi = shadowOf(main).getNextStartedActivity().getData();
		assertEquals("androidamap", navi.getScheme());
		// The expected point is the GCJ-02 transform of the stored GPS point, compared within
		// 1e-4.
		double[] gcj = CoordinateTransform.gcj02Encrypt(22.540, 114.050);
		assertEquals(gcj[0], Double.parseDouble(navi.getQueryParameter("lat")), 1e-4);
		assertEquals(gcj[1], Double.parseDouble(navi.getQueryParameter("lon")), 1e-4);
	}

	@Test
	public void setsThePetsAlertRing() throws Exception {
		BackendServer s = seed("ring1@example.com", "QRRNG0001");
		pet("ring1@example.com", "QRRNG0001", "name", "Nala");
		MainActivity main = login("ring1@example.com");
		Activity hub = hub(main, "Nala");
		hub.findViewById(R.id.rl_fence_alert).performClick();
		Activity alert = Host.follow(hub);
		assertTrue(text(alert).contains("ling7_dogness"));

		alert.findViewById(R.id.rl_pet_ring).performClick();
		Activity rings = Host.follow(alert);
		ListView list = (ListView) rings.findViewById(R.id.lv_ring);
		// Seven rings; each item is a reflection Field matched by its name.
		assertEquals(7, list.getAdapter().getCount());
		int pos = 0;
		while (!"ling3_dogness".equals(((java.lang.reflect.Field) list.getItemAtPosition(pos)).getName())) {
			pos++;
		}
		list.performItemClick(list.getChildAt(pos), pos, pos);
		back(rings, alert);
		// The stored ring is name, sound flag and vibration flag joined by "--#--": picking gives
		// 1,1, sound off gives 0,1, and vibration off gives 0,0.
		assertTrue(until(() -> "ling3_dogness--#--1--#--1".equals(s.pet("QRRNG0001").get("ring").getAsString())));
		assertTrue(until(() -> text(alert).contains("ling3_dogness")));
		alert.findViewById(R.id.tb_sound).performClick();
		assertTrue(until(() -> "ling3_dogness--#--0--#--1".equals(s.pet("QRRNG0001").get("ring").getAsString())));
		alert.findViewById(R.id.tb_vibration).performClick();
		assertTrue(until(() -> "ling3_dogness--#--0--#--0".equals(s.pet("QRRNG0001").get("ring").getAsString())));
		alert.finish();

		// shown again as stored, once the app has the pet's new state
		assertTrue(until(() -> "ling3_dogness--#--0--#--0".equals(AppState.findPetByQrCode("QRRNG0001").getRing())));
		hub.findViewById(R.id.rl_fence_alert).performClick();
		Activity again = Host.follow(hub);
		assertTrue(text(again).contains("ling3_dogness"));
		assertFalse(((ToggleButton) again.findViewById(R.id.tb_sound)).isChecked());
		assertFalse(((ToggleButton) again.findViewById(R.id.tb_vibration)).isChecked());
	}

	@Test
	public void alertLogListsRaisedAlertsAndHealthShowsStepsAndCalories() throws Exception {
		BackendServer s = seed("log1@example.com", "QRLOG0001");
		s.putLocation("QRLOG0001", 22.540, 114.050, System.currentTimeMillis());
		LatLng c = MapUtils.convertFromGps(new LatLng(22.540, 114.050));
		// The fence centre is the GPS point converted through MapUtils; its id links the pet to
		// the fence below.
		String fid = post("log1@example.com", "/geofance/add_geo_fance", "pet", s.pet("QRLOG0001").get("id").getAsString(), "name", "Yard",
				"fance_center", c.latitude + "," + c.longitude, "radius", "200", "status_", "1").getAsJsonObject("data").get("id").getAsString();
		pet("log1@example.com", "QRLOG0001", "name", "Bo", "fance", "1", "fance_positon", fid);
		Host.deliverPushes("log1@example.com");
		// Every media source reports a 500 ms duration, so alert sounds can play.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(500, 0));
		MainActivity main = login("log1@example.com");
		// Waits until the app holds live data for the collar before moving it.
		assertTrue(until(() -> MainActivity.realTimeInfoMap.containsKey("QRLOG0001")));

		// the collar leaves the fence, comes back, runs low
		s.putLocation("QRLOG0001", 22.549, 114.050, System.currentTimeMillis());
		String leave = main.getString(R.string.Pet_leave_fence, "Bo");
		assertTrue(until(() -> notified(leave)));
		s.putLocation("QRLOG0001", 22.540, 114.050, System.currentTimeMillis());
		String into = main.getString(R.string.Pet_into_fence, "Bo");
		assertTrue(until(() -> notified(into)));
		s.putHeartbeat("QRLOG0001", 15, false, 2, 100);
		// The low-power text takes the pet's name, the 15 given above as "15%", and the fence
		// string.
		String low = main.getString(R.string.mode_LowPower, "Bo", "15%", main.getString(R.string.fence));
		assertTrue(until(() -> notified(low)));

		main.findViewById(R.id.rb_me).performClick();
		main.findViewById(R.id.rl_alert_log).performClick();
		String shown = text(Host.follow(main));
		// The log must list the newest first: low, then back in the fence, then leaving it, with
		// low not at the very start.
		assertTrue(shown, shown.indexOf(low) > 0 && shown.indexOf(low) < shown.indexOf(into) && shown.indexOf(into) < shown.indexOf(leave));

		Intent health = new Intent(main, HealthActivity.class).putExtra("dogQR", "QRLOG0001").putExtra("dogWeight", "10");
		// Built directly with the collar and weight extras instead of reached by navigation.
		Activity h = Robolectric.buildActivity(HealthActivity.class, health).setup().get();
		assertEquals("7990", ((TextView) h.findViewById(R.id.tv_health_step)).getText().toString());
		assertEquals("47.94", ((TextView) h.findViewById(R.id.tv_health_calories)).getText().toString());
	}
}
