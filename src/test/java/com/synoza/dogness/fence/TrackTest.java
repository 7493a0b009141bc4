/*
 * Robolectric tests that drive the app's track screens against the in-process backend held in S:
 * replaying a past track on TrackActivity, the live run on RealtimeTrackActivity opened from the
 * home map, and the debug track screen. Each test seeds tracks and points on the server, or rows
 * in the local store, under its own account and QR code. It then opens screens by clicking, waits
 * with await or until, and asserts on the map's overlays, marker fields and views. Helpers such as
 * hub, login, click, open, list, count, field, of and pid are statically imported from FenceTest.
 * Tests that expect pushed points must call deliverPushes before the realtime screen opens.
 */
package com.synoza.dogness.fence;

import static com.synoza.dogness.fence.FenceTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.igexin.sdk.message.GTTransmitMessage;
import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.activity.MyPetControlActivity;
import com.synoza.dogness.activity.RealtimeTrackActivity;
import com.synoza.dogness.activity.TrackActivity;
import com.synoza.dogness.activity.TrackTimeActivity;
import com.synoza.dogness.dto.TrackHistoryDTO;
import com.synoza.dogness.fragment.HomeFragment;
import com.synoza.dogness.service.MyIntentService;
import com.synoza.dogness.test.TestTrackActivity;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.DbUtil;
import com.synoza.dogness.util2.GeoUtil;
import com.synoza.dogness.util2.MapUtils;

import net.tsz.afinal.FinalDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import server.BackendServer;

/** Tracks: replay, realtime, the debug track screen (jobs 5-7 of issue 7) and their rules. */
@RunWith(RobolectricTestRunner.class)
public class TrackTest {
	/**
	 * One minute in milliseconds, used to space track points in time.
	 */
	static final long MIN = 60000;
	/**
	 * A single server shared by every test here; the tests stay apart only because each one seeds
	 * a different account and QR code.
	 */
	static final BackendServer S = Host.server();

	/** A push reaches the app as the push SDK hands it to the app's service. */
	static void push(String payload) {
		// Builds and creates the real push service, then hands it the payload bytes wrapped the
		// way the SDK would; the task and message ids are arbitrary.
		MyIntentService service = Robolectric.buildService(MyIntentService.class).create().get();
		service.onReceiveMessageData(service, new GTTransmitMessage("task", "msg", payload.getBytes()));
	}

	/** From now on the server's pushes reach the app (later, on the main looper). */
	static void deliverPushes() {
		// Each push is posted to the main looper, so the app handles it only when the test idles
		// the looper (await, until, Host.idle), not inside the server's call.
		Handler main = new Handler(Looper.getMainLooper());
		// The alias is ignored, so every push reaches this one app.
		S.setPushListener((alias, payload) -> main.post(() -> push(payload)));
	}

	/** On the home map, the pet chosen from the map's pet list. */
	static View homeWithPet(FragmentActivity main) {
		// Waits for the pet list to fill before opening it with the left button and choosing row
		// 0.
		View home = fragment(main, HomeFragment.class);
		AdapterView<?> pets = list(home, R.id.lv_my_pets);
		await(() -> pets.getCount() > 0);
		click(home, R.id.ibtn_left);
		pets.performItemClick(null, 0, 0);
		Host.idle(1100); // the map's buttons let one tap through a second
		return home;
	}

	/**
	 * An end time of 0 keeps the track running. With i from 1 to 3, the points are one minute
	 * apart and each lies 0.001° north and east of the previous one, so the first is at
	 * 22.540,113.950 and the last at 22.542,113.952.
	 */
	static void runningTrack(String qr, long start) {
		S.addTrack(qr, start, 0);
		for (int i = 1; i <= 3; i++) {
			S.addTrackPoint(qr, start + i * MIN, 22.539 + i * 0.001, 113.949 + i * 0.001);
		}
	}

	/** Day d (0 = today) at h:m, local time. */
	static long at(int d, int h, int m) {
		// Calendar is lenient by default, so a day offset past the month's start rolls into the
		// previous month. Seconds and milliseconds are zeroed so the result matches times
		// formatted to the minute.
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH) + d, h, m, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Three past tracks: two on one day, the later with four points turning corners. */
	static void pastTracks(String qr) {
		// The track at 17:00–18:00 three days back gets the four points at 17:05, 17:10, 17:15 and
		// 17:20. They step north, east, north, so each bearing differs. Listed newest first, the
		// rows are day -2, day -3 17:00 and day -3 08:00.
		S.addTrack(qr, at(-3, 8, 0), at(-3, 9, 0));
		S.addTrack(qr, at(-3, 17, 0), at(-3, 18, 0));
		S.addTrack(qr, at(-2, 10, 0), at(-2, 11, 0));
		double[][] p = {{22.54, 113.95}, {22.541, 113.95}, {22.541, 113.9512}, {22.542, 113.9512}};
		for (int i = 0; i < p.length; i++) {
			S.addTrackPoint(qr, at(-3, 17, 5 + 5 * i), p[i][0], p[i][1]);
		}
	}

	static TrackActivity track(MyPetControlActivity hub) {
		click(hub, R.id.rl_pet_track);
		return open(hub, TrackActivity.class);
	}

	/** The period list, opened from a track screen's time bar, once it shows n periods. */
	static TrackTimeActivity periods(Activity track, int n) {
		// When n is 0, the wait can pass before anything has loaded, which is why callers then
		// wait for the empty-list text.
		click(track, R.id.ll_track_time);
		TrackTimeActivity times = open(track, TrackTimeActivity.class);
		await(() -> list(times, R.id.lv_track).getCount() == n);
		return times;
	}

	static void pick(TrackTimeActivity times, Activity track, int row) {
		// The row number serves as both position and id.
		list(times, R.id.lv_track).performItemClick(null, row, row);
		assertTrue(times.isFinishing());
		// Hands the period list's result back to the track screen, which then loads the chosen
		// period.
		Host.returnResult(times, track);
	}

	static Marker marker(MapView map, int i) throws Exception {
		// The i-th Marker overlay in the order that `of` returns them.
		return (Marker) of(map, "Marker").get(i);
	}

	static Object info(MapView map, String what) throws Exception {
		// Reads a private field of the map's current info window: "view" is its content and
		// "position" is its anchor.
		return field(field(map.getMap(), "infoWindow"), what);
	}

	static String period(long from, long to) {
		// The expected time-bar text; for example, at(-3,17,0) to at(-3,18,0) gives "MM/dd 17:00
		// --- MM/dd 18:00".
		return DateUtil.formatTime(from, "MM/dd HH:mm") + " --- " + DateUtil.formatTime(to, "MM/dd HH:mm");
	}

	static int cachedRows(Activity a, String qr) {
		// Counts the local-store point rows for the pet that pid maps this QR code to.
		return DbUtil.getDb(a).findAllByWhere(TrackHistoryDTO.class, "devId = " + pid(qr)).size();
	}

	// ---- jobs

	@Test
	public void trackReplayDrawsThePeriodPlaysStepsSeeksAndIsCached() throws Exception {
		MyPetControlActivity hub = hub("tr@example.com", "QRTR1");
		pastTracks("QRTR1");
		TrackActivity track = track(hub);
		MapView map = (MapView) track.findViewById(R.id.map);
		// Nothing is drawn until a period is picked.
		assertEquals(0, count(map, null));
		TrackTimeActivity times = periods(track, 3);
		AdapterView<?> lv = list(times, R.id.lv_track);
		int[] header = {View.VISIBLE, View.VISIBLE, View.GONE}; // newest first, a date header per day
		for (int i = 0; i < 3; i++) {
			assertEquals(header[i], row(lv, i).findViewById(R.id.rl_date_set).getVisibility());
			assertEquals(DateUtil.formatDate("yyyy-MM-dd", at(i == 0 ? -2 : -3, 0, 0)),
					((TextView) row(lv, i).findViewById(R.id.tv_track_date)).getText().toString());
		}
		// Row 1 is the 17:00 track, the only one with points.
		pick(times, track, 1);
		View play = track.findViewById(R.id.animStartBtn);
		await(() -> count(map, "Marker") == 4 && play.getVisibility() == View.VISIBLE);
		// Four points give four markers joined by three segments.
		assertEquals(3, count(map, "Polyline"));
		assertEquals(period(at(-3, 17, 0), at(-3, 18, 0)), shown(track, R.id.tv_track_time));
		int[] icons = {R.drawable.track_start, R.drawable.his, R.drawable.his, R.drawable.track_end};
		for (int i = 0; i < 4; i++) {
			assertEquals(icons[i], field(field(marker(map, i), "icon"), "resourceId"));
		}
		for (int i = 1; i < 3; i++) { // a passed point turns toward the next one
			LatLng a = marker(map, i).getPosition(), b = marker(map, i + 1).getPosition();
			assertEquals(GeoUtil.getBearing(a.latitude, a.longitude, b.latitude, b.longitude), marker(map, i).getRotate(), 0.01);
		}

		SeekBar seek = (SeekBar) track.findViewById(R.id.seekBar);
		// Max is the point count minus one, so progress 0 to 3 indexes markers 0 to 3, and
		// "previous" is off at 0.
		assertEquals(3, seek.getMax());
		assertFalse(track.findViewById(R.id.preMark).isEnabled());
		click(track, R.id.nextMark);
		assertEquals(1, seek.getProgress());
		// Titles count from 1, so progress 1 shows "Point 2" in the info window.
		assertTrue(marker(map, 1).getTitle().startsWith("Point 2\n"));
		assertEquals(marker(map, 1).getTitle(), ((TextView) info(map, "view")).getText().toString());
		// Moving to the last point anchors the info window there, disables "next", and shows
		// 1-based position 4.
		seek.setProgress(3);
		assertEquals(marker(map, 3).getPosition(), info(map, "position"));
		assertFalse(track.findViewById(R.id.nextMark).isEnabled());
		assertEquals("4", shown(track, R.id.tv_curr_pos));

		play.performClick(); // drawn again point by point
		assertEquals(View.VISIBLE, track.findViewById(R.id.animStopBtn).getVisibility());
		// The animation has ended once the play button is back.
		await(() -> play.getVisibility() == View.VISIBLE);
		assertEquals(4, count(map, "Marker"));

		// kept in the local store: a later visit draws them from there, not from the server
		assertEquals(4, cachedRows(track, "QRTR1"));
		// A fifth point added on the server after caching; the later visit still shows four
		// markers, which proves they came from the store.
		S.addTrackPoint("QRTR1", at(-3, 17, 25), 22.543, 113.9512);
		track.finish();
		TrackActivity later = track(hub);
		MapView map2 = (MapView) later.findViewById(R.id.map);
		View play2 = later.findViewById(R.id.animStartBtn);
		await(() -> count(map2, "Marker") == 4 && play2.getVisibility() == View.VISIBLE);
		// Leaves time for any server reply to land before checking that no fifth marker appeared.
		Host.idle(500);
		assertEquals(4, count(map2, "Marker"));
	}

	@Test
	public void realtimeTrackShowsTheRunAppendsPushedPointsAndSavesOrDeletesIt() throws Exception {
		// Starting 30 minutes ago makes the elapsed time read "00:3x".
		long start = System.currentTimeMillis() - 30 * MIN;
		FragmentActivity main = login("rt@example.com", "QRRT1", () -> runningTrack("QRRT1", start));
		S.setReplyDelay(1500); // the collar answers once the app waits for it
		deliverPushes();
		View home = homeWithPet(main);
		click(home, R.id.ll_mode);
		RealtimeTrackActivity rt = open(main, RealtimeTrackActivity.class);
		MapView map = (MapView) rt.findViewById(R.id.map);
		// The three running points give three markers and two lines.
		await(() -> count(map, "Marker") == 3 && count(map, "Polyline") == 2);
		assertTrue(shown(rt, R.id.track_time).startsWith("00:3"));
		LatLng a = marker(map, 1).getPosition(), b = marker(map, 2).getPosition(); // a passed point turns toward the next
		assertEquals(GeoUtil.getBearing(a.latitude, a.longitude, b.latitude, b.longitude), marker(map, 1).getRotate(), 0.01);
		// A location put on the server reaches the app as a push and is appended as the fourth
		// marker and third line, converted from GPS to map coordinates.
		S.putLocation("QRRT1", 22.543, 113.953, System.currentTimeMillis());
		await(() -> count(map, "Marker") == 4);
		assertEquals(3, count(map, "Polyline"));
		assertEquals(MapUtils.convertFromGps(new LatLng(22.543, 113.953)).longitude, marker(map, 3).getPosition().longitude, 1e-9);

		click(rt, R.id.track_over_save);
		// Saving closes the screen and gives the server's track a nonzero end time.
		assertTrue(until(rt::isFinishing, 8000));
		assertTrue(S.tracks("QRRT1").get(0).get("endTime").getAsLong() > 0);
		Host.returnResult(rt, main);
		TextView title = (TextView) home.findViewById(R.id.tv_title);
		String tracking = main.getString(R.string.mode_title);
		// Back on home, the title no longer ends with the tracking-mode text.
		assertFalse(title.getText().toString().endsWith(tracking));

		// tracking again from the map, then the running track is deleted
		Host.idle(1100);
		click(home, R.id.ll_mode);
		// Tapping the mode again starts a second server track and the title shows tracking.
		assertTrue(until(() -> title.getText().toString().endsWith(tracking), 8000));
		assertEquals(2, S.tracks("QRRT1").size());
		Host.idle(1100);
		click(home, R.id.ll_mode);
		RealtimeTrackActivity again = open(main, RealtimeTrackActivity.class);
		// Deleting, confirmed with the dialog's right button, removes the new track, leaving only
		// the first one with its original start.
		click(again, R.id.track_over_del);
		click(ShadowDialog.getLatestDialog(), R.id.btn_right);
		assertTrue(until(again::isFinishing, 8000));
		assertEquals(1, S.tracks("QRRT1").size());
		assertEquals(start, S.tracks("QRRT1").get(0).get("startTime").getAsLong());
	}

	@Test
	public void debugTrackScreenShowsFinalCorrectedAndRawPoints() throws Exception {
		MyPetControlActivity hub = hub("td@example.com", "QRTD1");
		pastTracks("QRTD1");
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE; // a debug build
		TrackActivity track = track(hub);
		View debug = track.findViewById(R.id.btn_testTrack);
		// With the debuggable flag set, the debug button is shown.
		assertEquals(View.VISIBLE, debug.getVisibility());
		debug.performClick();
		TestTrackActivity test = open(track, TestTrackActivity.class);
		MapView map = (MapView) test.findViewById(R.id.map);
		// Picks row 1, the track with points, in the debug screen's own period list.
		pick(periods(test, 3), test, 1);
		await(() -> count(map, "Marker") == 12); // a line and four points each
		List<Object> colors = new ArrayList<Object>();
		for (Object line : of(map, "Polyline")) {
			colors.add(field(line, "color"));
		}
		Resources r = test.getResources();
		// There are three lines in this order: final, corrected, raw.
		assertEquals(Arrays.asList(r.getColor(R.color.track_color), r.getColor(R.color.greed), r.getColor(R.color.number_blue)), colors);
		((CheckBox) test.findViewById(R.id.debug2)).setChecked(false); // corrected off
		// Turning corrected off removes its four markers, so 12 becomes 8.
		assertEquals(8, count(map, "Marker"));
		CheckBox raw = (CheckBox) test.findViewById(R.id.debug3);
		raw.setChecked(false);
		// Toggling raw off and on makes it the set that the step buttons move through.
		raw.setChecked(true); // stepping through the raw points
		click(test, R.id.nextMark);
		String shown = ((TextView) info(map, "view")).getText().toString();
		assertTrue(shown, shown.startsWith("原始\n第2次坐标"));
		// After the final set's four markers, marker 5 is the raw set's second point.
		assertEquals(marker(map, 5).getPosition(), info(map, "position"));
	}

	// ---- rules

	static TrackHistoryDTO cached(String qr, long start) {
		// A local-store row for the pet with the given start time and fixed coordinates.
		TrackHistoryDTO d = new TrackHistoryDTO();
		d.setDevId(pid(qr));
		d.setTrackStartTime(start);
		d.setLat("22.54");
		d.setLon("113.95");
		return d;
	}

	@Test
	public void withoutTracksThePeriodListIsEmptyPrunesMonthOldPointsAndTheTrackSaysSo() throws Exception {
		MyPetControlActivity hub = hub("tn@example.com", "QRTN1");
		FinalDb db = DbUtil.getDb(hub);
		// Rows from 40 and 10 days ago; loading the period list deletes the older one and keeps
		// the other.
		db.save(cached("QRTN1", at(-40, 9, 0)));
		db.save(cached("QRTN1", at(-10, 9, 0)));
		TrackActivity track = track(hub);
		assertEquals(View.INVISIBLE, track.findViewById(R.id.tv_right).getVisibility()); // nothing to share
		TrackTimeActivity times = periods(track, 0);
		await(() -> times.findViewById(R.id.tv_null_log).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, times.findViewById(R.id.lv_track).getVisibility());
		List<TrackHistoryDTO> left = db.findAllByWhere(TrackHistoryDTO.class, "devId = " + pid("QRTN1"));
		assertEquals(1, left.size());
		assertEquals(at(-10, 9, 0), left.get(0).getTrackStartTime());
		click(times, R.id.ibtn_left);
		Host.returnResult(times, track);
		// With no track, the time bar says so and can't be tapped.
		assertEquals("No track", shown(track, R.id.tv_track_time));
		assertFalse(track.findViewById(R.id.ll_track_time).isClickable());
	}

	@Test
	public void aRunningTrackDropsPointsWithinTenMetresAndIsNotCached() throws Exception {
		// The start is 20 minutes ago and the end time is 0, so the track is still running.
		long start = System.currentTimeMillis() - 20 * MIN;
		MyPetControlActivity hub = hub("tf@example.com", "QRTF1");
		S.addTrack("QRTF1", start, 0);
		double[] lat = {22.54, 22.54005, 22.5401, 22.5401}; // the second about 6 m on, the third 11 m from the first
		for (int i = 0; i < 4; i++) {
			// The fourth point moves 0.0009° east, about 92 m at this latitude. Only the second
			// point falls within 10 m, which leaves three markers.
			S.addTrackPoint("QRTF1", start + (i + 1) * MIN, lat[i], i < 3 ? 113.95 : 113.9509);
		}
		TrackActivity track = track(hub);
		pick(periods(track, 1), track, 0);
		MapView map = (MapView) track.findViewById(R.id.map);
		await(() -> count(map, "Marker") == 3);
		Host.idle(300);
		assertEquals(3, count(map, "Marker"));
		// Marker 1 is therefore the third point.
		assertEquals(MapUtils.convertFromGps(new LatLng(22.5401, 113.95)).latitude, marker(map, 1).getPosition().latitude, 1e-9);
		String shown = shown(track, R.id.tv_track_time); // up to now, and nothing kept in the local store
		// Only the start half of the bar is checked.
		assertEquals(DateUtil.formatTime(start, "MM/dd HH:mm"), shown.substring(0, shown.indexOf(" --- ")));
		assertEquals(0, cachedRows(track, "QRTF1"));
	}

	@Test
	public void realtimeTrackIgnoresOtherCollarsAndNearbyPointsKeepsRunningWhenSavingFailsAndClosesOnStop() throws Exception {
		FragmentActivity main = login("rx@example.com", "QRRX1", () -> {
			runningTrack("QRRX1", System.currentTimeMillis() - 30 * MIN);
			// A second collar on the same account, whose pushes must be ignored.
			S.bindCollar("rx@example.com", "QRRX2", "PW300S", "1.2.0");
		});
		deliverPushes();
		homeWithPet(main).findViewById(R.id.ll_mode).performClick();
		RealtimeTrackActivity rt = open(main, RealtimeTrackActivity.class);
		MapView map = (MapView) rt.findViewById(R.id.map);
		await(() -> count(map, "Marker") == 3);
		S.putLocation("QRRX2", 22.6, 114.0, System.currentTimeMillis());
		S.putLocation("QRRX1", 22.54203, 113.952, System.currentTimeMillis()); // 3 m from the last point
		// Waiting until the app records the nearby point proves that the push arrived before the
		// marker count is checked.
		await(() -> "22.54203".equals(MainActivity.realTimeInfoMap.get("QRRX1").getLat()));
		Host.idle(300);
		assertEquals(3, count(map, "Marker"));

		// While the collar is offline, saving shows a toast, keeps the screen open and leaves the
		// end time at 0.
		S.setOnline("QRRX1", false);
		click(rt, R.id.track_over_save);
		await(() -> "The device is offline".equals(toast()));
		assertFalse(rt.isFinishing());
		assertEquals(0, S.tracks("QRRX1").get(0).get("endTime").getAsLong());

		// A stopTrack push for this collar closes the realtime screen.
		push("{\"type\":\"stopTrack\",\"data\":{\"devId\":\"QRRX1\",\"time\":1,\"lowPower\":true}}");
		await(rt::isFinishing);
	}
}
