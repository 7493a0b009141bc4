/*
 * Tests fences as a user reaches them: log in, open the Pet tab and the first pet, then the fence
 * list, whose circle and polygon grids each end in an add tile, then the editors and the edit
 * list. Changes made as if from another phone go through GeoFenceManager and call, which waits for
 * the callback. Results are checked on the backend's fence records, the pet's active fence id and
 * the map overlays, read by reflection on the map object. Screens are built from the intents an
 * activity queued, and editor leaves its fence list in fs.
 */
package com.synoza.dogness.fence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Polygon;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.synoza.dogness.AppState;
import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.AddFenceActivity;
import com.synoza.dogness.activity.AddPolygonFenceActivity;
import com.synoza.dogness.activity.FenceEditListActivity;
import com.synoza.dogness.activity.FenceSetingActivity;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.activity.MyPetControlActivity;
import com.synoza.dogness.api.GeoFenceManager;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.GeoFenceDTO;
import com.synoza.dogness.fragment.PetFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Fences: the list, the circle and polygon editors, the edit list (jobs 1-4 of issue 7) and their rules. */
@RunWith(RobolectricTestRunner.class)
public class FenceTest {
	/**
	 * Three vertices as the JSON text a polygon fence keeps in fance_center, the same form the
	 * polygon editor is seen saving.
	 */
	static final String TRIANGLE = "[{\"lat\":22.5,\"lon\":113.9},{\"lat\":22.51,\"lon\":113.9},{\"lat\":22.5,\"lon\":113.91}]";

	// ---- the user's way in, and reading the map stand-in

	/** A new user with a bound collar (and what the seed adds), logged in from the app's start. */
	static FragmentActivity login(String user, String qr, Runnable seed) {
		Host.server().addUser(user, "secret1");
		Host.server().bindCollar(user, qr, "PW300S", "1.2.0");
		// The seed runs after the collar is bound and before login, so the data it adds is there
		// when the app first loads.
		seed.run();
		AppState.listeners.clear(); // a fresh process: no screens of earlier tests listening
		// The realtime map is static too, and is emptied along with the listeners.
		MainActivity.realTimeInfoMap.clear();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		return Host.login(user, "secret1");
	}

	/** The pet hub: Pet tab, first pet. */
	static MyPetControlActivity petHub(FragmentActivity main) {
		click(main, R.id.rb_pet);
		AdapterView<?> lv = list(fragment(main, PetFragment.class), R.id.lv_my_pets);
		await(() -> lv.getCount() > 0);
		Host.idle(1100); // the list lets one tap through a second
		// A null view and position 0 pick the first pet; open then builds the hub from the intent
		// that click queued.
		lv.performItemClick(null, 0, 0);
		return open(main, MyPetControlActivity.class);
	}

	static MyPetControlActivity hub(String user, String qr) {
		return petHub(login(user, qr, () -> {
		}));
	}

	static View fragment(FragmentActivity main, Class<?> c) {
		// Returns the view of the first attached fragment of that class; if there is none it
		// throws with the class's simple name.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (c.isInstance(f)) {
				return f.getView();
			}
		}
		throw new AssertionError(c.getSimpleName());
	}

	/** The host opens the screen of that class that the activity started (earlier starts skipped). */
	static <T extends Activity> T open(Activity from, Class<T> c) {
		Intent i;
		// Intents are consumed in order, so any non-matching start queued before the wanted one is
		// dropped and can't be opened later.
		while ((i = shadowOf(from).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
				return Robolectric.buildActivity(c, i).setup().get();
			}
		}
		throw new AssertionError(c.getSimpleName() + " not started");
	}

	/** Waits as time passes: the main looper's clock moves too, so delayed tasks (pollers) run. */
	static boolean until(BooleanSupplier done, long ms) {
		// Each poll first moves the main looper's clock 10 ms forward, so simulated time grows
		// with the number of polls.
		return Host.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			return done.getAsBoolean();
		}, ms);
	}

	static void await(BooleanSupplier done) {
		assertTrue(Host.idleUntil(done, 5000));
	}

	static View view(Object screen, int id) {
		// Activities and dialogs search their own views; anything else must be a View, or the cast
		// throws.
		return screen instanceof Activity ? ((Activity) screen).findViewById(id)
				: screen instanceof Dialog ? ((Dialog) screen).findViewById(id) : ((View) screen).findViewById(id);
	}

	static String shown(Object screen, int id) {
		return ((TextView) view(screen, id)).getText().toString();
	}

	static void click(Object screen, int id) {
		view(screen, id).performClick();
	}

	static AdapterView<?> list(Object screen, int id) {
		return (AdapterView<?>) view(screen, id);
	}

	static View row(AdapterView<?> l, int i) {
		return l.getAdapter().getView(i, null, l);
	}

	static String name(AdapterView<?> l, int i) {
		// Casts the adapter's item to GeoFenceDTO, so the index must point at a fence.
		return ((GeoFenceDTO) l.getItemAtPosition(i)).getName();
	}

	static void text(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static long pid(String qr) {
		// The pet's numeric backend id, which the GeoFenceManager calls take.
		return Host.server().pet(qr).get("id").getAsLong();
	}

	static String active(String qr) {
		// The backend keeps the active fence's id as text in fance_positon.
		return Host.server().pet(qr).get("fance_positon").getAsString();
	}

	static List<JsonObject> fences(String qr) {
		return Host.server().fences(qr);
	}

	static FenceSetingActivity fenceList(MyPetControlActivity hub) {
		click(hub, R.id.rl_fence_seting);
		return open(hub, FenceSetingActivity.class);
	}

	/** What another phone of the same user does to the pet's fences, through the app's API. */
	static Object call(ApiCall c) throws Exception {
		// A one-element array carries the answer out of the callback: the data, or "" for null
		// data so the wait still ends, or the Integer error code. The wait gives up after 5
		// seconds.
		Object[] got = new Object[1];
		c.run(new ResultCallback() {
			public void onStart() {
			}

			public void onSuccess(Object data) {
				got[0] = data == null ? "" : data;
			}

			public void onError(int code) {
				got[0] = code;
			}
		});
		await(() -> got[0] != null);
		return got[0];
	}

	/**
	 * Lets a lambda that throws checked exceptions be passed to call.
	 */
	interface ApiCall {
		void run(ResultCallback cb) throws Exception;
	}

	static long addFence(Activity a, String qr, String name, String center, int radius, String status) throws Exception {
		// Expects the success data to be the new GeoFenceDTO; an error code in its place fails the
		// cast.
		return ((GeoFenceDTO) call(cb -> GeoFenceManager.getInstance().addGeoFence(a, pid(qr), name, center, radius, status, cb))).getId();
	}

	/** A circle "Home" and a polygon "Park"; returns their ids. */
	static long[] homeAndPark(Activity a, String qr) throws Exception {
		// Home is a circle of radius 200 with status "1"; Park is the triangle with radius 0 and
		// status "2", as the polygon editor saves.
		return new long[] {addFence(a, qr, "Home", "22.54,113.96", 200, "1"), addFence(a, qr, "Park", TRIANGLE, 0, "2")};
	}

	static Object field(Object o, String name) throws Exception {
		// Looks only in the object's own class, so a field declared in a superclass throws
		// NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static Object mapCall(MapView v, String method, Object... args) throws Exception {
		// Matches by name and argument count only, taking the first such declared method of the
		// map object's class; if none matches it throws NoSuchMethodException.
		for (Method m : v.getMap().getClass().getDeclaredMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(v.getMap(), args);
			}
		}
		throw new NoSuchMethodException(method);
	}

	/** The overlays that the map keeps, of one kind (Marker, Polyline, Circle, Polygon). */
	static List<Object> of(MapView v, String kind) throws Exception {
		List<Object> l = new ArrayList<Object>();
		for (Object o : (List<?>) mapCall(v, "overlays")) {
			// A null kind keeps every overlay; otherwise the class's simple name must match.
			if (kind == null || o.getClass().getSimpleName().equals(kind)) {
				l.add(o);
			}
		}
		return l;
	}

	static int count(MapView v, String kind) {
		// Turns reflection's checked exceptions into an AssertionError so that counts can be used
		// inside lambdas and asserts.
		try {
			return of(v, kind).size();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static LatLng target(MapView v) {
		return v.getMap().getMapStatus().target;
	}

	/** A finger tap on the map as drawn (markers are hit where the stand-in last drew them). */
	static void tap(MapView v, LatLng p) throws Exception {
		// The map is first drawn onto a bitmap of its own size, so toScreen converts the point
		// from the latest draw. A down and an up then land on that pixel, followed by 50 ms of
		// idling.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
		float[] xy = (float[]) mapCall(v, "toScreen", p);
		touch(v, MotionEvent.ACTION_DOWN, xy[0], xy[1]);
		touch(v, MotionEvent.ACTION_UP, xy[0], xy[1]);
		Host.idle(50);
	}

	static void touch(View v, int action, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/**
	 * Set by each editor call to the fence list it opened, so tests can read its grids after the
	 * editor saves; the next call overwrites it.
	 */
	static FenceSetingActivity fs;

	/** From the fence list, the add tile of a grid opens its editor; the map is on the phone's location. */
	static <T extends Activity> T editor(MyPetControlActivity hub, int grid, int tiles, Class<T> c, double lat) {
		// The grid's last tile is the add tile, so tiles is the number of fences of that kind plus
		// one: 1 with none, 2 once Home exists. The wait ends when the map centres exactly on the
		// test location's latitude.
		fs = fenceList(hub);
		AdapterView<?> g = list(fs, grid);
		await(() -> g.getCount() == tiles);
		g.performItemClick(null, tiles - 1, 0);
		T e = open(fs, c);
		await(() -> target((MapView) e.findViewById(R.id.map)).latitude == lat);
		return e;
	}

	// ---- jobs

	@Test
	public void fenceListShowsBothKindsPicksTheActiveOneAndOpensTheEditors() throws Exception {
		MyPetControlActivity hub = hub("fl@example.com", "QRFL1");
		long[] ids = homeAndPark(hub, "QRFL1");
		FenceSetingActivity fs = fenceList(hub);
		AdapterView<?> circles = list(fs, R.id.circleFence), polygons = list(fs, R.id.polygonFence);
		// no active fence yet: the first one becomes active on the server
		await(() -> active("QRFL1").equals("" + ids[0]));
		// Home and the add tile make two items; Park is in the polygon grid, and the edit button
		// shows because fences exist.
		assertEquals(2, circles.getCount());
		assertEquals("Home", name(circles, 0));
		assertEquals("Park", name(polygons, 0));
		assertEquals(View.VISIBLE, fs.findViewById(R.id.tv_right).getVisibility());

		// Tapping Park makes it active on the backend, and its row's name is then drawn in white.
		polygons.performItemClick(null, 0, 0);
		await(() -> active("QRFL1").equals("" + ids[1]));
		TextView picked = (TextView) row(polygons, 0).findViewById(R.id.tv_item_fence_name);
		assertEquals(fs.getResources().getColor(R.color.white), picked.getCurrentTextColor());

		circles.performItemClick(null, 1, 1); // the add tiles
		assertEquals("Add fence", shown(open(fs, AddFenceActivity.class), R.id.tv_title));
		// The polygon editor is given the existing fence names, Park among them.
		polygons.performItemClick(null, 1, 1);
		assertTrue(open(fs, AddPolygonFenceActivity.class).getIntent().getStringArrayListExtra("fenceNameList").contains("Park"));
	}

	@Test
	public void circleFenceIsAddedOnTheMapAndEdited() throws Exception {
		LocationClient.setTestLocation(22.55, 113.95, 10);
		AddFenceActivity add = editor(hub("fc@example.com", "QRFC1"), R.id.circleFence, 1, AddFenceActivity.class, 22.55);
		AdapterView<?> circles = list(fs, R.id.circleFence);
		// With no fences, the editor opens on the test location and draws one circle centred
		// there.
		Object circle = of((MapView) add.findViewById(R.id.map), "Circle").get(0);
		assertEquals(22.55, ((LatLng) field(circle, "center")).latitude, 0); // moved to the first fix
		text(add, R.id.et_fence_name, "Garden");
		((SeekBar) add.findViewById(R.id.seekbar_fence_range)).setProgress(10);
		// Progress 10 gives the circle radius 245, and 20 gives 440 further down; the backend
		// receives the same radius.
		assertEquals(245, field(circle, "radius"));
		click(add, R.id.tv_right);
		await(add::isFinishing);
		// Saved with the name, that radius and the centre as "lat,lon" text of the test location.
		JsonObject f = fences("QRFC1").get(0);
		assertEquals("Garden", f.get("name").getAsString());
		assertEquals(245, f.get("radius").getAsInt());
		assertEquals("22.55,113.95", f.get("fance_center").getAsString());
		Host.returnResult(add, fs);
		// Once the result comes back the grid reloads to two items: Garden at index 0 and the add
		// tile.
		await(() -> circles.getCount() == 2 && "Garden".equals(name(circles, 0)));

		// edit: from the list's edit button to the same editor, loaded with the fence
		click(fs, R.id.tv_right);
		// The edit list holds fences only, so it has one circle, and its row's edit button reopens
		// the circle editor filled in with the name and radius.
		FenceEditListActivity edits = open(fs, FenceEditListActivity.class);
		AdapterView<?> cl = list(edits, R.id.lv_circle_list);
		await(() -> cl.getCount() == 1);
		click(row(cl, 0), R.id.edit);
		AddFenceActivity edit = open(edits, AddFenceActivity.class);
		assertEquals("Garden", shown(edit, R.id.et_fence_name));
		assertEquals(245, field(of((MapView) edit.findViewById(R.id.map), "Circle").get(0), "radius"));
		text(edit, R.id.et_fence_name, "Back garden");
		((SeekBar) edit.findViewById(R.id.seekbar_fence_range)).setProgress(20);
		click(edit, R.id.tv_right);
		await(edit::isFinishing);
		// The edit changes the same record, still the only one, to the new name and radius.
		f = fences("QRFC1").get(0);
		assertEquals("Back garden", f.get("name").getAsString());
		assertEquals(440, f.get("radius").getAsInt());
		Host.returnResult(edit, edits);
		await(() -> "Back garden".equals(name(cl, 0)));
	}

	@Test
	public void polygonFenceIsTappedOnTheMapClosedOnItsFirstVertexAddedAndEdited() throws Exception {
		LocationClient.setTestLocation(22.6, 114.0, 10);
		AddPolygonFenceActivity add = editor(hub("fp@example.com", "QRFP1"), R.id.polygonFence, 1, AddPolygonFenceActivity.class, 22.6);
		AdapterView<?> polygons = list(fs, R.id.polygonFence);
		MapView map = (MapView) add.findViewById(R.id.map);
		// A square about 0.002 degrees wide around the test location, tapped corner by corner.
		LatLng[] v = {new LatLng(22.601, 113.999), new LatLng(22.601, 114.001), new LatLng(22.599, 114.001), new LatLng(22.599, 113.999)};
		for (LatLng p : v) {
			tap(map, p);
		}
		// Four taps draw four markers and three lines, one between each consecutive pair.
		assertEquals(4, count(map, "Marker"));
		assertEquals(3, count(map, "Polyline"));
		// Tapping the first vertex again closes the shape: all markers and lines go, and a polygon
		// of the four points is the only overlay.
		tap(map, v[0]);
		assertEquals(1, count(map, null));
		assertEquals(4, ((Polygon) of(map, "Polygon").get(0)).getPoints().size());
		text(add, R.id.et_fence_name, "Yard");
		click(add, R.id.tv_right);
		await(add::isFinishing);
		JsonObject f = fences("QRFP1").get(0);
		// Saved as status "2" with radius 0; fance_center holds the four vertices as JSON in tap
		// order, so index 2 is the third tap, at 114.001.
		assertEquals("2", f.get("status_").getAsString());
		assertEquals(0, f.get("radius").getAsInt());
		String c = f.get("fance_center").getAsString();
		assertEquals(4, JsonParser.parseString(c).getAsJsonArray().size());
		assertEquals(114.001, JsonParser.parseString(c).getAsJsonArray().get(2).getAsJsonObject().get("lon").getAsDouble(), 1e-5);
		Host.returnResult(add, fs);
		await(() -> polygons.getCount() == 2);

		click(fs, R.id.tv_right);
		FenceEditListActivity edits = open(fs, FenceEditListActivity.class);
		AdapterView<?> pl = list(edits, R.id.lv_polygon_list);
		await(() -> pl.getCount() == 1);
		click(row(pl, 0), R.id.edit);
		AddPolygonFenceActivity edit = open(edits, AddPolygonFenceActivity.class);
		MapView emap = (MapView) edit.findViewById(R.id.map);
		assertEquals(4, ((Polygon) of(emap, "Polygon").get(0)).getPoints().size());
		// Editing centres the map on the fence: its vertices span 22.599 to 22.601, whose middle
		// is 22.6.
		await(() -> Math.abs(target(emap).latitude - 22.6) < 1e-6); // on the fence
		// Four taps, the last on the first, close a new triangle, so the saved shape has three
		// vertices and keeps the name Yard.
		LatLng[] w = {new LatLng(22.6005, 114.0), new LatLng(22.5995, 114.0005), new LatLng(22.5995, 113.9995), new LatLng(22.6005, 114.0)};
		for (LatLng p : w) {
			tap(emap, p);
		}
		click(edit, R.id.tv_right);
		await(edit::isFinishing);
		f = fences("QRFP1").get(0);
		assertEquals("Yard", f.get("name").getAsString());
		assertEquals(3, JsonParser.parseString(f.get("fance_center").getAsString()).getAsJsonArray().size());
	}

	@Test
	public void editListDeletesFencesAfterConfirmingAndTheListFollows() throws Exception {
		MyPetControlActivity hub = hub("fe@example.com", "QRFE1");
		homeAndPark(hub, "QRFE1");
		FenceSetingActivity fs = fenceList(hub);
		AdapterView<?> circles = list(fs, R.id.circleFence);
		await(() -> circles.getCount() == 2);
		click(fs, R.id.tv_right);
		FenceEditListActivity edits = open(fs, FenceEditListActivity.class);
		AdapterView<?> cl = list(edits, R.id.lv_circle_list), pl = list(edits, R.id.lv_polygon_list);
		// The edit list splits the kinds, Home in the circle list and Park in the polygon list,
		// with no add tiles.
		await(() -> cl.getCount() == 1 && pl.getCount() == 1);
		assertEquals("Park", name(pl, 0));
		click(row(pl, 0), R.id.delete);
		click(ShadowDialog.getLatestDialog(), R.id.btn_left); // cancel keeps it
		Host.idle(300);
		// Cancel leaves both fences on the backend.
		assertEquals(2, fences("QRFE1").size());
		click(row(pl, 0), R.id.delete);
		// Confirming deletes Park on the backend, and the list drops its row.
		click(ShadowDialog.getLatestDialog(), R.id.btn_right);
		await(() -> pl.getCount() == 0);
		assertEquals(1, fences("QRFE1").size());
		assertEquals("Home", fences("QRFE1").get(0).get("name").getAsString());
		// deleting the last one leaves the list
		click(row(cl, 0), R.id.delete);
		click(ShadowDialog.getLatestDialog(), R.id.btn_right);
		await(edits::isFinishing);
		assertEquals(0, fences("QRFE1").size());
		// Back on the fence list, the edit button hides once no fences remain, and the circle grid
		// holds only its add tile.
		Host.returnResult(edits, fs);
		await(() -> fs.findViewById(R.id.tv_right).getVisibility() == View.GONE);
		assertEquals(1, circles.getCount()); // the add tile
	}

	// ---- rules

	@Test
	public void circleFenceRefusesBadNamesAndIsSavedWhereTheMapWasMoved() throws Exception {
		MyPetControlActivity hub = hub("fr@example.com", "QRFR1");
		homeAndPark(hub, "QRFR1");
		LocationClient.setTestLocation(22.56, 113.97, 10);
		AddFenceActivity add = editor(hub, R.id.circleFence, 2, AddFenceActivity.class, 22.56);
		MapView map = (MapView) add.findViewById(R.id.map);
		// Refused in turn are an empty name, Park's name (so names are checked across both kinds)
		// and 21 characters. Each shows its toast, leaves save enabled and adds nothing.
		String[][] refused = {{"", "The name cannot be empty"}, {"Park", "A fence with this name already exists"},
				{"abcdefghijklmnopqrstu", "At most 20 characters"}};
		for (String[] r : refused) {
			text(add, R.id.et_fence_name, r[0]);
			click(add, R.id.tv_right);
			assertEquals(r[1], toast());
			assertTrue(add.findViewById(R.id.tv_right).isEnabled());
		}
		assertEquals(2, fences("QRFR1").size());
		// a drag moves the map; the fence follows its centre
		float x = map.getWidth() / 2f, y = map.getHeight() / 2f;
		touch(map, MotionEvent.ACTION_DOWN, x, y);
		touch(map, MotionEvent.ACTION_MOVE, x - 60, y + 40);
		touch(map, MotionEvent.ACTION_UP, x - 60, y + 40);
		LatLng moved = target(map);
		assertTrue(moved.longitude > 113.97 && moved.latitude > 22.56);
		assertEquals(moved.latitude, ((LatLng) field(of(map, "Circle").get(0), "center")).latitude, 0);
		// Twenty characters are accepted, and the third fence is saved at the moved target as
		// "lat,lon".
		text(add, R.id.et_fence_name, "abcdefghijklmnopqrst");
		click(add, R.id.tv_right);
		await(add::isFinishing);
		assertEquals(moved.latitude + "," + moved.longitude, fences("QRFR1").get(2).get("fance_center").getAsString());
	}

	@Test
	public void polygonNeedsThreeVerticesClosedBeforeItIsSaved() throws Exception {
		LocationClient.setTestLocation(22.7, 114.1, 10);
		AddPolygonFenceActivity add = editor(hub("fq@example.com", "QRFQ1"), R.id.polygonFence, 1, AddPolygonFenceActivity.class, 22.7);
		MapView map = (MapView) add.findViewById(R.id.map);
		LatLng a = new LatLng(22.701, 114.1);
		tap(map, a);
		tap(map, new LatLng(22.699, 114.101));
		// Closing needs three vertices: with two, tapping the first again adds no marker and draws
		// no polygon.
		tap(map, a); // two vertices do not close
		assertEquals(0, count(map, "Polygon"));
		assertEquals(2, count(map, "Marker"));
		text(add, R.id.et_fence_name, "Lake");
		click(add, R.id.tv_right);
		// Saving an unclosed shape is refused, and nothing reaches the backend even after 300 ms.
		assertEquals("Please draw the fence on the map first", toast());
		Host.idle(300);
		assertEquals(0, fences("QRFQ1").size());
		// A third vertex, then the first again, closes a triangle.
		tap(map, new LatLng(22.699, 114.099));
		tap(map, a);
		assertEquals(3, ((Polygon) of(map, "Polygon").get(0)).getPoints().size());
	}

	@Test
	public void switchingToAFenceRemovedElsewhereFailsAndKeepsTheActiveOne() throws Exception {
		MyPetControlActivity hub = hub("fw@example.com", "QRFW1");
		long[] ids = homeAndPark(hub, "QRFW1");
		FenceSetingActivity fs = fenceList(hub);
		await(() -> active("QRFW1").equals("" + ids[0]));
		// Another phone removes Park while the list still shows it. Picking it then fails with a
		// toast, and both the backend and the app keep Home active.
		call(cb -> GeoFenceManager.getInstance().removeGeoFence(hub, ids[1], cb));
		list(fs, R.id.polygonFence).performItemClick(null, 0, 0);
		await(() -> "Could not set the fence".equals(toast()));
		assertEquals("" + ids[0], active("QRFW1"));
		assertEquals("" + ids[0], AppState.findPetByQrCode("QRFW1").getFance_positon());
	}

	@Test
	public void theFenceTurnedOnFromTheMapCannotBeEditedOrDeleted() throws Exception {
		Host.server().setReplyDelay(1500); // the collar answers once the app waits for it
		TrackTest.deliverPushes();
		FragmentActivity main = login("fu@example.com", "QRFU1", () -> {
		});
		long[] ids = homeAndPark(main, "QRFU1");
		FenceSetingActivity fs = fenceList(petHub(main));
		await(() -> active("QRFU1").equals("" + ids[0]));
		// on the map: the fence button turns the active fence on
		click(main, R.id.rb_home);
		// The home map's fence button asks for a confirm; the wait after it moves the looper clock
		// for up to 8 seconds, until the app and the backend both show the fence on.
		TrackTest.homeWithPet(main).findViewById(R.id.ll_fence).performClick();
		await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		click(ShadowDialog.getLatestDialog(), R.id.btn_right);
		assertTrue(until(() -> "1".equals(AppState.findPetByQrCode("QRFU1").getFance()), 8000));
		assertEquals("1", Host.server().pet("QRFU1").get("fance").getAsString());

		click(fs, R.id.tv_right);
		FenceEditListActivity edits = open(fs, FenceEditListActivity.class);
		AdapterView<?> cl = list(edits, R.id.lv_circle_list), pl = list(edits, R.id.lv_polygon_list);
		await(() -> cl.getCount() == 1);
		// Home, the fence in use, refuses edit with a toast and starts no screen, and refuses
		// delete without showing a new dialog.
		click(row(cl, 0), R.id.edit);
		assertEquals("The fence in use cannot be edited", toast());
		assertNull(shadowOf(edits).getNextStartedActivity());
		Dialog before = ShadowDialog.getLatestDialog();
		click(row(cl, 0), R.id.delete);
		assertEquals("The fence in use cannot be deleted", toast());
		assertSame(before, ShadowDialog.getLatestDialog());
		click(row(pl, 0), R.id.edit); // the other one is free
		// Park opens the polygon editor in edit mode.
		assertTrue(open(edits, AddPolygonFenceActivity.class).getIntent().getBooleanExtra("isEdit", false));
	}
}
