/*
 * Checks the pet tab against a seeded server. There are four users and five collars: heartbeats
 * give today's steps, stored history gives yesterday's, one pet is followed, and two strangers
 * share their position nearby. The first user logs in at a fixed spot and walks through the tab:
 * my pets and followed pets and opening each one, the message dots raised by a follow request, the
 * nearby list and its switch, the step ranking for today and the day before, and deleting a follow
 * with a long press. names and ranking turn adapter contents into strings, so each whole ordering
 * is compared in one assertion.
 */
package com.synoza.dogness.home;

import static com.synoza.dogness.home.HomeMapTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.activity.MemberPetInfoActivity;
import com.synoza.dogness.activity.MyPetControlActivity;
import com.synoza.dogness.adapter.PetRankAdapter;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.fragment.PetFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PetTabTest {

	/**
	 * Returns names in adapter order. A list with no adapter yet yields an empty list instead of
	 * failing, so until can poll it before the data arrives.
	 */
	static List<String> names(ListView list) {
		List<String> l = new ArrayList<String>();
		Adapter a = list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			l.add(((PetDTO) a.getItem(i)).getName());
		}
		return l;
	}

	@Test
	public void petsFollowedNearbyStepsAndDots() throws Exception {
		BackendServer s = Host.server();
		// users[0] is the one who logs in, users[1] owns the followed pet, and users[2] and
		// users[3] are the nearby strangers.
		String[] users = {"pt1@example.com", "pt1f@example.com", "pt1n@example.com", "pt1m@example.com"};
		for (String u : users) {
			s.addUser(u, "secret1");
		}
		String yesterday = new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));
		// Each row gives the qr code, the pet name and the owning user.
		String[][] pets = {{"PT0101", "Ace", users[0]}, {"PT0102", "Bee", users[0]}, {"PT0103", "Cat", users[1]},
				{"PT0104", "Dot", users[2]}, {"PT0105", "Eve", users[3]}};
		for (String[] p : pets) {
			collar(p[2], p[0], "name", p[1], "weight", "10");
		}
		// The heartbeat's last argument becomes today's steps, as the ranking below reads back:
		// Ace 500, Bee 1200, Cat 800.
		s.putHeartbeat("PT0101", 90, false, 85, 500);
		s.putHeartbeat("PT0102", 90, false, 85, 1200);
		s.putHeartbeat("PT0103", 90, false, 85, 800);
		// Yesterday Ace has 3000 steps and Cat 100; Bee has no history and is ranked with 0 steps
		// on the previous day.
		s.setSteps("PT0101", yesterday, 3000);
		s.setSteps("PT0103", yesterday, 100);
		follow(users[0], users[1], "PT0103");
		// two strangers show themselves nearby: Eve 2 km away, Dot 100 m away
		s.putLocation("PT0105", 22.558, 114.050, System.currentTimeMillis());
		// Seen from 22.540, Dot is 0.001 degree of latitude away, about 111 m, and Eve is 0.018
		// degree away, about 2 km; this sets the nearest-first order checked below.
		s.putLocation("PT0104", 22.541, 114.050, System.currentTimeMillis());
		post(token(users[2]), "/user/update_profile", "nearby", "true");
		post(token(users[3]), "/user/update_profile", "nearby", "true");
		loggedOut();
		deliverPushes(users[0]);
		// My own spot is converted with MapUtils.convertFromGps, just as HomeMapTest converts
		// collar fixes to match marker positions, so my position and the pets' positions use the
		// same coordinates.
		com.baidu.mapapi.model.LatLng me = com.synoza.dogness.util2.MapUtils.convertFromGps(new com.baidu.mapapi.model.LatLng(22.540, 114.050));
		LocationClient.setTestLocation(me.latitude, me.longitude, 10);

		MainActivity main = Host.login(users[0], "secret1");
		// yesterday's leader is mine: the ranking dot shows
		until(() -> PetFragment.rankingRed.getVisibility() == View.VISIBLE);
		main.findViewById(R.id.rb_pet).performClick();
		View tab = tab(main, PetFragment.class);
		ListView mine = (ListView) tab.findViewById(R.id.lv_my_pets);
		ListView followed = (ListView) tab.findViewById(R.id.lv_others_pets);
		// Both lists fill asynchronously, so the test waits for both sizes before it compares the
		// orders.
		until(() -> names(mine).size() == 2 && names(followed).size() == 1);
		assertEquals("[Ace, Bee]", names(mine).toString());
		assertEquals("[Cat]", names(followed).toString());

		// tap opens the pet hub / the followed pet
		mine.performItemClick(null, 1, 0);
		Intent hub = shadowOf(main).getNextStartedActivity();
		assertEquals(MyPetControlActivity.class.getName(), hub.getComponent().getClassName());
		assertEquals("PT0102", hub.getStringExtra("qrCode"));
		Host.idle(1100);
		followed.performItemClick(null, 0, 0);
		Intent member = shadowOf(main).getNextStartedActivity();
		assertEquals(MemberPetInfoActivity.class.getName(), member.getComponent().getClassName());
		// A followed pet is passed as a serialized PetDTO rather than a qr code string.
		assertEquals("PT0103", ((PetDTO) member.getSerializableExtra("petDto")).getQr_code());

		// a follow request for my pet lights the message dots
		post(token(users[2]), "/pet/follow_pet_request", "qr_code", "PT0101", "msg", "hi");
		// Dot's owner asks to follow Ace; the static petRedDot on MainActivity lights, and
		// tv_right shows pet_msg_red as its right compound drawable, index 2.
		until(() -> MainActivity.petRedDot.getVisibility() == View.VISIBLE);
		assertEquals(R.drawable.pet_msg_red,
				shadowOf(((TextView) tab.findViewById(R.id.tv_right)).getCompoundDrawables()[2]).getCreatedFromResId());

		// nearby, nearest first; the visibility switch goes to the server
		tab.findViewById(R.id.rb_nearby).performClick();
		ListView nearby = (ListView) tab.findViewById(R.id.lv_nearby_pets);
		until(() -> names(nearby).size() == 2);
		// Dot comes before Eve because it is nearer: about 111 m against about 2 km.
		assertEquals("[Dot, Eve]", names(nearby).toString());
		// users[0] never turned nearby on, so one tap must leave it true on the server.
		tab.findViewById(R.id.tb_nearby_show).performClick();
		until(() -> s.user(users[0]).get("nearby").getAsBoolean());

		// step ranking: my pets first, then everyone by today's steps; the day before from history
		tab.findViewById(R.id.rb_array).performClick();
		ListView rank = (ListView) tab.findViewById(R.id.lv_step_chart);
		until(() -> rank.getAdapter() != null && rank.getAdapter().getCount() == 5);
		// The 5 rows are my two pets, Bee then Ace, followed by all three ranked pets by steps.
		// Each row reads name, steps and then "#" plus the value in the power field, which here
		// carries the rank.
		assertEquals("Bee 1200 #1, Ace 500 #3, Bee 1200 #1, Cat 800 #2, Ace 500 #3", ranking(rank));
		// Opening the ranking clears the dot.
		until(() -> PetFragment.rankingRed.getVisibility() != View.VISIBLE);
		tab.findViewById(R.id.preMark).performClick();
		// preMark switches to the day before: Ace 3000 #1, Cat 100 #2, Bee 0 #3.
		assertEquals("Ace 3000 #1, Bee 0 #3, Ace 3000 #1, Cat 100 #2, Bee 0 #3", ranking(rank));

		// long-press deletes the followed pet
		tab.findViewById(R.id.rb_pet_list).performClick();
		// The long-click listener is called directly with no view, at position 0, the only
		// followed pet, Cat.
		followed.getOnItemLongClickListener().onItemLongClick(followed, null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		// The test waits for both the server's follower list and the app's list to empty.
		until(() -> s.followers("PT0103").isEmpty() && names(followed).isEmpty());
	}

	/**
	 * Joins rows as "name steps #power" separated by ", ", with no separator before row 0.
	 */
	static String ranking(ListView rank) {
		PetRankAdapter a = (PetRankAdapter) rank.getAdapter();
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.getCount(); i++) {
			PetDTO p = a.getPet(i);
			b.append(i == 0 ? "" : ", ").append(p.getName()).append(' ').append(p.getSteps_count()).append(" #").append(p.getPower());
		}
		return b.toString();
	}
}
