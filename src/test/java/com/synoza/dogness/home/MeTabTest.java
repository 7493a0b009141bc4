/*
 * Drives the profile tab end to end. A user with a bound collar, a nick name and a signature is
 * seeded through the server's own paths, and that user then logs in as a fresh process. The test
 * checks that the tab's header shows the name and signature, clicks every menu row in turn and
 * checks which screen each one opens, then logs out through the confirm dialog. It relies on
 * HomeMapTest's static helpers for seeding, resetting and polling, and on Host to follow started
 * screens and to run the looper.
 */
package com.synoza.dogness.home;

import static com.synoza.dogness.home.HomeMapTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.AboutUsActivity;
import com.synoza.dogness.activity.AlertActivity;
import com.synoza.dogness.activity.ChangePasswordActivity;
import com.synoza.dogness.activity.DevCheckActivity;
import com.synoza.dogness.activity.DevUpSysActivity;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.activity.MapNaviFirstActivity;
import com.synoza.dogness.activity.MyInfoAcitity;
import com.synoza.dogness.activity.PayListActivity;
import com.synoza.dogness.activity.UserPrivacyActivity;
import com.synoza.dogness.activity.WebViewActivity;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.api2.ApiConfig;
import com.synoza.dogness.fragment.MeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeTabTest {

	@Test
	public void profileMenuEntriesAndLogout() throws Exception {
		Host.server().addUser("me1@example.com", "secret1");
		collar("me1@example.com", "ME0101");
		// post asserts that the reply status is 1000, so a refused profile update fails the test
		// here rather than later at the header check.
		post(token("me1@example.com"), "/user/update_profile", "nick_name", "Mia", "signature", "dog person");
		// loggedOut clears the stored user, the AppState caches with their listeners and the
		// realtime map, and it grants the location, storage and audio permissions, so the login
		// below starts clean.
		loggedOut();
		MainActivity main = Host.login("me1@example.com", "secret1");
		main.findViewById(R.id.rb_me).performClick();
		View me = tab(main, MeFragment.class);
		View tab = me;
		// until polls through Host.idleUntil for up to 30000 ms, because the name reaches the
		// header only after the profile reply arrives.
		until(() -> "Mia".contentEquals(((TextView) tab.findViewById(R.id.tv_user_name)).getText()));
		assertEquals("dog person", ((TextView) me.findViewById(R.id.tv_user_signature)).getText().toString());

		// Each row pairs a view id in the profile tab with the exact activity class that clicking
		// it must open; two rows lead to WebViewActivity, so the contact row is also checked by
		// its html extra.
		Object[][] entries = {{R.id.user_infor_layout, MyInfoAcitity.class}, {R.id.rl_alert_log, AlertActivity.class},
				{R.id.rl_map_navi, MapNaviFirstActivity.class}, {R.id.rl_dev_up_sys, DevUpSysActivity.class},
				{R.id.rl_about_us, AboutUsActivity.class}, {R.id.rl_Contact_us, WebViewActivity.class},
				{R.id.rl_dev_check, DevCheckActivity.class}, {R.id.rl_user_privacy, UserPrivacyActivity.class},
				{R.id.rl_question, WebViewActivity.class}, {R.id.rl_reset_password, ChangePasswordActivity.class},
				{R.id.rl_play_money, PayListActivity.class},
				{R.id.rl_feedback, com.hyphenate.helpdesk.easeui.ui.ChatActivity.class}};
		// For every row the test clicks, takes the screen Host.follow reports as started from
		// main, and checks that its class matches; the screen is then finished and the looper
		// idled 100 ms, so the next click starts from main again.
		for (Object[] e : entries) {
			me.findViewById((Integer) e[0]).performClick();
			Activity opened = Host.follow(main);
			// The class name is used as the message, so a row that opens nothing says which screen
			// was expected.
			assertNotNull(e[1].toString(), opened);
			assertEquals(e[1], opened.getClass());
			// e[0] holds a boxed Integer, so equals compares the id by value with the autoboxed
			// R.id.rl_Contact_us.
			if (e[0].equals(R.id.rl_Contact_us)) {
				// The expected page is the secure base url, then the contact path, then the app's
				// own language string as the lan parameter.
				assertEquals(ApiConfig.secureUrl + "/pet/contact_us?lan=" + main.getString(R.string.app_lan),
						opened.getIntent().getStringExtra("html"));
			}
			opened.finish();
			Host.idle(100);
		}

		// log out: asked, then the user is gone and the home tab shows
		me.findViewById(R.id.btn_logout).performClick();
		// btn_right confirms the logout; the 300 ms idle lets the logout finish before the checks.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		Host.idle(300);
		// After logout no token is stored, the pager is back on page 0, the home tab, and the
		// success toast is the latest.
		assertNull(UserService.getInstance().getToken(main));
		assertEquals(0, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals(main.getString(R.string.logout_success), ShadowToast.getTextOfLatestToast());
	}
}
