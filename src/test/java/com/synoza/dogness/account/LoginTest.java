package com.synoza.dogness.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.activity.WelcomeGuideActivity;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.util.LoginSaveManager;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 3: logging in at the app's start, with the saved accounts, the welcome guide and the caller's result code. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AccountScreenTest {
	/**
	 * The id must name a TextView in the activity, or the cast or the null lookup fails the test.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the view that shows the text (for views without an id). */
	static boolean tap(View v, String text) {
		// Depth-first search of the view tree: the first TextView whose text matches exactly is
		// clicked, and performClick's result is returned, false when it has no listener.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v.performClick();
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (tap(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		// No view in this subtree shows the text, so the search goes on with the next sibling.
		return false;
	}

	@Test
	public void logsInWithSavedAccounts() {
		Application app = RuntimeEnvironment.getApplication();
		Host.server().addUser("saved1@example.com", "secret11");
		Host.server().addUser("saved2@example.com", "secret22");
		// accounts that earlier logins saved, the latest first
		LoginSaveManager.getInstance().saveUser(app, "saved2@example.com", "oldpass22");
		// Saved last, so it is the latest and the one the login screen fills in; saved2 keeps a
		// password the server will refuse.
		LoginSaveManager.getInstance().saveUser(app, "saved1@example.com", "secret11");

		// first run: the welcome guide, skipped; the latest account filled in, both offered
		Activity login = Host.follow(Host.start());
		Activity guide = Host.follow(login);
		// The first start after a fresh install opens the guide on top of the login screen.
		assertTrue(guide instanceof WelcomeGuideActivity);
		assertTrue(tap(guide.getWindow().getDecorView(), app.getString(R.string.welcome_skip)));
		assertTrue(guide.isFinishing());
		assertEquals("saved1@example.com", text(login, R.id.et_username));
		assertEquals("secret11", text(login, R.id.et_password));

		// next run: no guide; the other saved account from the list, its old password refused
		MainActivity main = Host.start();
		login = Host.follow(main);
		// Null: on the second start the login screen opens nothing, so the guide does not come
		// back.
		assertNull(Host.follow(login));
		login.findViewById(R.id.dropImage).performClick();
		ListView list = login.findViewById(R.id.login_user_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		// Picks position 1, the older saved entry, passing the adapter's own row view as the
		// clicked view.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		assertEquals("saved2@example.com", text(login, R.id.et_username));
		assertEquals("oldpass22", text(login, R.id.et_password));
		login.findViewById(R.id.btn_login).performClick();
		// The refusal arrives as a toast once the server answers; the login screen must stay open
		// after it.
		assertTrue(Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		assertEquals(app.getString(R.string.login_account_or_password_error), ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		((TextView) login.findViewById(R.id.et_password)).setText("secret22");
		login.findViewById(R.id.btn_login).performClick();
		Activity done = login;
		assertTrue(Host.idleUntil(done::isFinishing, 10000));
		// the start asked for the pets tab
		assertEquals(MainActivity.REQUEST_LOGIN_PET, shadowOf(login).getResultCode());
		Host.returnResult(login, main);
		assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
		assertEquals("saved2@example.com", UserService.getInstance().getUsername(app));
		// Entry 0 now carries the new password, so a successful login overwrites the stale one
		// saved for that account.
		assertEquals("secret22", LoginSaveManager.getInstance().getSavedUsers(app).get(0).getPwd());
	}
	@Test
	public void refusesBadAccounts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity login = RegisterTest.loginScreen();
		RegisterTest.type(login, R.id.et_username, "nobody");
		RegisterTest.type(login, R.id.et_password, "secret99");
		// The expected messages, in order: a username that is not an email address, a 17-character
		// password, then an address the server does not know.
		RegisterTest.refused(login, R.id.btn_login, R.string.error_email);
		RegisterTest.type(login, R.id.et_username, "nobody@example.com");
		RegisterTest.type(login, R.id.et_password, "secret99secret99x");
		RegisterTest.refused(login, R.id.btn_login, R.string.password_long);
		RegisterTest.type(login, R.id.et_password, "secret99");
		RegisterTest.refused(login, R.id.btn_login, R.string.account_not_exist);

		// an email account registered elsewhere and never activated: the app offers to mail the link again
		HttpURLConnection c = (HttpURLConnection) new URL(Host.server().baseUrl() + "/PetAdmin/appUserMgr/saveUserLoginInfo.do").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write("username=idle@example.com&email=idle@example.com&password=secret99&country=2".getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		// The password field still holds secret99 from the step before, so only the username
		// changes.
		RegisterTest.type(login, R.id.et_username, "idle@example.com");
		login.findViewById(R.id.btn_login).performClick();
		// The resend dialog is found by its left button; tapping the right one asks the server for
		// the mail again.
		Dialog resend = RegisterTest.dialogWith(R.id.btn_left);
		assertEquals(app.getString(R.string.send_email_again), ((TextView) resend.findViewById(R.id.tv_title)).getText().toString());
		resend.findViewById(R.id.btn_right).performClick();
		assertTrue(Host.idleUntil(() -> !resend.isShowing(), 10000));
		assertEquals(app.getString(R.string.email_not_active), ShadowToast.getTextOfLatestToast());
		// Two mails for that address are expected once the resend has gone through.
		assertEquals(2, Host.server().mails("idle@example.com").size());
		assertFalse(login.isFinishing());
		// No token is stored, so the refused login leaves the app logged out.
		assertNull(UserService.getInstance().getToken(app));

		// a saved account can be taken off the list
		LoginSaveManager.getInstance().saveUser(app, "gone@example.com", "secret99");
		login = RegisterTest.loginScreen();
		ListView list = login.findViewById(R.id.login_user_list);
		// Deleting row 0 must empty both the list adapter and the accounts kept by
		// LoginSaveManager.
		list.getAdapter().getView(0, null, list).findViewById(R.id.delete).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertTrue(LoginSaveManager.getInstance().getSavedUsers(app).isEmpty());
	}
}
