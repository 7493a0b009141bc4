/*
 * Runs a first start while logged out. The main screen starts one login screen, and that login
 * screen starts the welcome guide. After backing out, tapping Pets, Me and Chat leaves the pager
 * on Home, and Pets and Me each start a login screen. Logging in on the screen that Chat asked for
 * moves the pager to Chat. After that, each tab selects its own page, and the tab labels read
 * Home, Chat, Pets, Me.
 */
package com.synoza.dogness.home;

import static com.synoza.dogness.home.HomeMapTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.activity.LoginActivity;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.activity.WelcomeGuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void newUserSeesLoginThenTheFourTabs() {
		loggedOut();
		Host.server().addUser("start1@example.com", "secret1");
		MainActivity main = Host.start();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// Login is the screen that main started, and guide is the one that login started.
		Activity login = Host.follow(main), guide = Host.follow(login);
		assertTrue(login instanceof LoginActivity);
		assertTrue(guide instanceof WelcomeGuideActivity);
		assertNull(Host.follow(main)); // one login screen, not one per tab
		// back on the home tab (the host destroys finished screens), tabs 2-4 ask for login
		guide.finish();
		login.onBackPressed();
		Host.returnResult(login, main);
		// Both screens are also taken out of SysApplication's activity list, so the list only
		// keeps main.
		SysApplication.removeActivity(guide);
		SysApplication.removeActivity(login);
		for (int id : new int[] {R.id.rb_pet, R.id.rb_me, R.id.rb_friend}) {
			main.findViewById(id).performClick();
			assertEquals(0, pager.getCurrentItem());
			// The Chat tab's login intent is left in the queue on purpose, so that
			// Host.follow(main) below picks it up as the screen to log in on.
			if (id != R.id.rb_friend) {
				assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
			}
		}
		// the login that the Chat tab asked for opens the Chat tab
		Activity asked = Host.follow(main);
		((TextView) asked.findViewById(R.id.et_username)).setText("start1@example.com");
		((TextView) asked.findViewById(R.id.et_password)).setText("secret1");
		asked.findViewById(R.id.btn_login).performClick();
		// The login screen must finish before its result is handed back to main, otherwise main
		// would get no result to act on.
		until(asked::isFinishing);
		Host.returnResult(asked, main);
		// Page 1 is Chat, the tab whose login this was.
		assertEquals(1, pager.getCurrentItem());
		int[] tabs = {R.id.rb_home, R.id.rb_friend, R.id.rb_pet, R.id.rb_me};
		// Index i of tabs is the page each tab should select: Home 0, Chat 1, Pets 2, Me 3.
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			Host.idle(200);
			assertEquals(i, pager.getCurrentItem());
		}
		// Host.texts appends every text in the view tree followed by a newline, so the four tab
		// labels come out in layout order.
		assertEquals("Home\nChat\nPets\nMe\n", Host.texts(main.findViewById(R.id.rg_navigate), new StringBuilder()).toString());
	}
}
