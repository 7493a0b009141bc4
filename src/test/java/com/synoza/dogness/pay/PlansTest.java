/*
 * Robolectric tests that drive the app against the test backend from Host.server(): they create
 * users, bind collars and place orders, then click through the Me tab and the pet hub and check
 * the text the screens show. login and order set up server state the way the app would, notify
 * sets an order's outcome directly over HTTP, and screen and waitFor read all text under a window.
 * One test checks the plan lists and the order list. The other checks the pay prompt for a service
 * that ends soon.
 */
package com.synoza.dogness.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;
import android.view.View;

import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.activity.MyPetControlActivity;
import com.synoza.dogness.activity.PayList2Activity;
import com.synoza.dogness.activity.PayListActivity;
import com.synoza.dogness.activity.PayResultActivity;
import com.synoza.dogness.api.OrderManager;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.PayOrderNumDTO;
import com.synoza.dogness.fragment.PetListFragment;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the plans the server offers, grouped by product, and the user's orders with their state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class PlansTest {

	/** A user who granted the app its permissions, with a collar bound for each code, logged in from the start. */
	static MainActivity login(String user, String... collars) {
		// Granted before Host.login starts the app, so the app already holds these permissions
		// when it starts.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The user is added only when the server lacks it, so repeated calls with one user reuse
		// the account, whose password must then still be secret1.
		if (Host.server().user(user) == null) {
			Host.server().addUser(user, "secret1");
		}
		// Every collar code is bound with the same model and firmware strings.
		for (String qr : collars) {
			Host.server().bindCollar(user, qr, "PW300S", "1.2.0");
		}
		return Host.login(user, "secret1");
	}

	/** An order as the app asks for one (the server records it unpaid); returns its number. */
	static String order(Activity a, String type, long packageId, String qr) throws Exception {
		// One-slot array used as a holder the anonymous callback can write to, since it can only
		// capture effectively final locals.
		String[] got = new String[1];
		// For example, packageId 4 and qr PL0001 give the body
		// [{"packageId":4,"devId":["PL0001"]}].
		OrderManager.getInstance().getOrderNumber(a, type, "1.0", "[{\"packageId\":" + packageId + ",\"devId\":[\"" + qr + "\"]}]",
				"plan", new ResultCallback() {
					public void onStart() {
					}

					public void onSuccess(Object data) {
						got[0] = ((PayOrderNumDTO) data).getOrder_number();
					}

					// An error is also written into the slot, so the wait below ends either way
					// and the caller gets "error <status>" in place of an order number.
					public void onError(int status) {
						got[0] = "error " + status;
					}
				});
		// Runs the looper until the callback has written the slot, giving up after the 10000
		// limit.
		assertTrue(Host.idleUntil(() -> got[0] != null, 10000));
		return got[0];
	}

	/** Test only: the card gateway tells the server an order's outcome. */
	static void notify(String order, int status) throws Exception {
		// Posts to the server's notify endpoint directly, without going through the app.
		HttpURLConnection c = (HttpURLConnection) new URL(Host.server().baseUrl() + "/order/notify").openConnection();
		c.setDoOutput(true);
		// With doOutput set, writing the form body makes the request a POST; getResponseCode below
		// sends it and reads the reply.
		c.getOutputStream().write(("order_number=" + order + "&status=" + status).getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
	}

	static String screen(Activity a) {
		return Host.texts(a.getWindow().getDecorView(), new StringBuilder()).toString();
	}

	/** Runs the main looper until the screen shows the text; returns what it shows. */
	static String waitFor(Activity a, String text) {
		// The result of idleUntil is ignored here; the assertion below fails with the whole screen
		// text if the text never showed.
		Host.idleUntil(() -> screen(a).contains(text), 10000);
		String s = screen(a);
		assertTrue(s, s.contains(text));
		return s;
	}

	@Test
	public void listsPlansAndOrders() throws Exception {
		MainActivity main = login("plans@example.com", "PL0001");
		// Two orders on the same collar: this one gets status 1 below, and the next stays unpaid.
		String paid = order(main, "alipay", 1, "PL0001");
		String open = order(main, "qianhai", 4, "PL0001");
		notify(paid, 1);

		// the Me tab's plans entry
		main.findViewById(R.id.rb_me).performClick();
		// Lets the tab switch settle before its row is clicked.
		Host.idle(300);
		main.findViewById(R.id.rl_play_money).performClick();
		Activity list = Host.follow(main);
		assertTrue(list instanceof PayListActivity);
		// Waits for one plan name, then checks the other names on the same snapshot.
		String s = waitFor(list, "Plus 12 months");
		for (String name : new String[] {"Basic 1 month", "Basic 6 months", "Basic 12 months", "Plus 1 month"}) {
			assertTrue(s, s.contains(name));
		}

		list.findViewById(R.id.tv_right).performClick();
		Activity result = Host.follow(list);
		assertTrue(result instanceof PayResultActivity);
		s = waitFor(result, open);
		// Texts are joined by newlines, so a row reads as its order number, its state, "Plan" and
		// then the plan name.
		assertTrue(s, s.contains(paid + "\n") && s.contains("Paid\nPlan\nBasic 1 month"));
		assertTrue(s, s.contains("Not paid\nPlan\nPlus 1 month"));

		// the grouped list: PW300S plans under C1, PW302S under C2
		Activity grouped = Robolectric.buildActivity(PayList2Activity.class).setup().get();
		s = waitFor(grouped, "Plus 12 months");
		// The trailing space matches the group headers only. Order required: C1, then Basic 12
		// months, then C2, then Plus 1 month.
		int c1 = s.indexOf("C1 "), c2 = s.indexOf("C2 ");
		assertTrue(s, c1 >= 0 && c1 < s.indexOf("Basic 12 months") && s.indexOf("Basic 12 months") < c2
				&& c2 < s.indexOf("Plus 1 month"));
		assertEquals(View.VISIBLE, grouped.findViewById(R.id.tv_right).getVisibility());
	}

	/**
	 * Depth-first over each fragment and its child fragments; returns the first PetListFragment
	 * found, or null.
	 */
	static Fragment petList(FragmentManager fm) {
		for (Fragment f : fm.getFragments()) {
			Fragment found = f instanceof PetListFragment ? f : petList(f.getChildFragmentManager());
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The pet hub prompts to pay for a pet whose service ends within five days; its Pay opens the plans. */
	@Test
	public void petHubPromptsForEndingService() {
		// The L makes day a long; 30 days is 2,592,000,000 ms, which overflows int.
		long day = 24 * 3600 * 1000L;
		Host.server().addUser("due@example.com", "secret1");
		Host.server().bindCollar("due@example.com", "DU0001", "PW300S", "1.2.0");
		Host.server().bindCollar("due@example.com", "DU0002", "PW300S", "1.2.0");
		// DU0001 ends in 2 days, inside the five-day window. DU0002 ends in 30 days, outside it.
		Host.server().setServiceEnd("DU0001", System.currentTimeMillis() + 2 * day);
		Host.server().setServiceEnd("DU0002", System.currentTimeMillis() + 30 * day);
		MainActivity main = login("due@example.com");
		main.findViewById(R.id.rb_pet).performClick();
		ListView pets = petList(main.getSupportFragmentManager()).getView().findViewById(R.id.lv_my_pets);
		assertTrue(Host.idleUntil(() -> pets.getAdapter() != null && pets.getAdapter().getCount() == 2, 10000));
		Host.idle(500);

		for (int i = 0; i < 2; i++) {
			// The dialog before the tap lets a new prompt be told apart from an older one.
			Dialog before = ShadowDialog.getLatestDialog();
			shadowOf(pets).performItemClick(i);
			Activity hub = Host.follow(main);
			assertTrue(String.valueOf(hub), hub instanceof MyPetControlActivity);
			Host.idle(300);
			Dialog prompt = ShadowDialog.getLatestDialog();
			String qr = hub.getIntent().getStringExtra("qrCode");
			// The prompt must be new and showing exactly when the hub is for DU0001; the qr code
			// is the failure message.
			assertEquals(qr, "DU0001".equals(qr), prompt != before && prompt.isShowing());
			if ("DU0001".equals(qr)) {
				// btn_right is the prompt's Pay button.
				prompt.findViewById(R.id.btn_right).performClick();
				assertTrue(Host.follow(hub) instanceof PayListActivity);
			}
			hub.finish();
			// Waits over a second before the next tap on the list.
			Host.idle(1100);
		}
	}
}
