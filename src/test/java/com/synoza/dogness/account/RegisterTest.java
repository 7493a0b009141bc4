/*
 * Covers registration from the login screen's register link, by email and by phone, plus rules the
 * screens enforce on bad input. Shared helpers in the class are reused by `PasswordTest`,
 * `ProfileTest` and `ScreensTest`. `loginScreen` starts the app and closes the welcome guide, and
 * `register` opens the register screen once its country code is shown. `next` submits an account
 * and returns the set-password screen or null. `refused` asserts a refusal toast with no screen
 * opened. Finished screens pass results back outermost last until the login screen shows the new
 * account, which then logs in.
 */
package com.synoza.dogness.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.EditCountryActivity;
import com.synoza.dogness.activity.EmailSetPwdActivity;
import com.synoza.dogness.activity.MobileSetPwdActivity;
import com.synoza.dogness.activity.RegisterActivity;
import com.synoza.dogness.activity.SmsVerifyActivity;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.dto.CountryDTO;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.smssdk.SMSSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 and 2: registering by email and by phone, from the login screen's register link. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest extends AccountScreenTest {
	/** The login screen that the app opens at its start (welcome guide closed). */
	static Activity loginScreen() {
		// The first screen started by the app's start activity is the login screen. Whatever the
		// login screen starts in turn, if anything, is the welcome guide.
		Activity login = Host.follow(Host.start());
		Activity guide = Host.follow(login);
		// The guide is closed when present so that later `Host.follow(login)` calls yield the
		// screens the tests open, not the guide.
		if (guide != null) {
			guide.finish();
		}
		return login;
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/**
	 * True only when the latest toast equals the resource's text; false when no toast has been
	 * shown since the last reset.
	 */
	static boolean toast(int res) {
		return RuntimeEnvironment.getApplication().getString(res).equals(ShadowToast.getTextOfLatestToast());
	}

	/** The dialog that the screen shows with the view (a progress dialog may come first). */
	static Dialog dialogWith(int id) {
		// A progress dialog may be the latest dialog for a while, so the wait requires the showing
		// dialog to contain the view, for up to 10 seconds.
		assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null, 10000));
		return ShadowDialog.getLatestDialog();
	}

	/** Register screen from the login screen, country list loaded. */
	static Activity register(Activity login) {
		login.findViewById(R.id.tv_right).performClick();
		Activity reg = Host.follow(login);
		assertTrue(reg instanceof RegisterActivity);
		// The `showCode` field is filled once the country list is loaded, so waiting for it keeps
		// later taps from racing that load.
		assertTrue(Host.idleUntil(() -> ((TextView) reg.findViewById(R.id.showCode)).length() > 0, 10000));
		return reg;
	}

	/** Enters the account, ticks the agreement, taps next; returns the set-password screen opened (or null). */
	static Activity next(Activity reg, String account, Class<?> expected) {
		((CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(true);
		type(reg, R.id.cet_username, account);
		ShadowToast.reset();
		reg.findViewById(R.id.btn_next_step).performClick();
		// The screen answers with a toast when it refuses or opens a screen when it accepts; the
		// wait's result is not asserted because either outcome is valid here.
		Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(reg).peekNextStartedActivity() != null, 10000);
		Activity pwd = Host.follow(reg);
		// Null means the account was refused; otherwise the opened screen must be of the expected
		// class, and the failure message shows what was opened.
		assertTrue(String.valueOf(pwd), pwd == null || expected.isInstance(pwd));
		return pwd;
	}

	@Test
	public void registersByEmail() throws Exception {
		Activity login = loginScreen();
		Activity reg = register(login);
		// another country from the picker
		reg.findViewById(R.id.layout_country).performClick();
		Activity pick = Host.follow(reg);
		assertTrue(pick instanceof EditCountryActivity);
		ListView list = pick.findViewById(R.id.lv_country);
		assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() > 0, 10000));
		// Scans all rows and keeps the index of the last one named "United Kingdom".
		int gb = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("United Kingdom".equals(((CountryDTO) list.getAdapter().getItem(i)).getName())) {
				gb = i;
			}
		}
		list.performItemClick(null, gb, gb);
		assertTrue(pick.isFinishing());
		// The picker finishes itself on the click, and returning its result makes the register
		// screen show the chosen code, "+44".
		Host.returnResult(pick, reg);
		assertEquals("+44", ((TextView) reg.findViewById(R.id.showCode)).getText().toString());

		// Switches the register screen to email mode, so the next step opens
		// `EmailSetPwdActivity`.
		reg.findViewById(R.id.tv_changeMode).performClick();
		// an address that has an account already is refused
		Host.server().addUser("taken@example.com", "password1");
		assertNull(next(reg, "taken@example.com", EmailSetPwdActivity.class));
		assertTrue(toast(R.string.user_exist));
		Activity pwd = next(reg, "reg.mail@example.com", EmailSetPwdActivity.class);
		assertNotNull(pwd);
		type(pwd, R.id.pwd, "password1");
		type(pwd, R.id.et_new_password_confirm, "password1");
		pwd.findViewById(R.id.btn_next_step).performClick();
		// Confirming the done dialog closes the set-password screen; its result then closes the
		// register screen in turn.
		dialogWith(R.id.btn_right).findViewById(R.id.btn_right).performClick();
		assertTrue(pwd.isFinishing());
		Host.returnResult(pwd, reg);
		assertTrue(reg.isFinishing());
		Host.returnResult(reg, login);
		// The login screen receives the new account in its username field from the register
		// screen's result.
		assertEquals("reg.mail@example.com", ((TextView) login.findViewById(R.id.et_username)).getText().toString());
		// The server record keeps the country picked above, not the default one.
		assertEquals("United Kingdom", Host.server().user("reg.mail@example.com").get("country").getAsString());

		// the activation mail's link, then log in with the filled-in account
		List<String> mails = Host.server().mails("reg.mail@example.com");
		// The activation mail's first link containing "activate.do" is opened, and reading it to
		// the end completes the request before the login is tried.
		Matcher link = Pattern.compile("http\\S+activate\\.do\\S+").matcher(mails.get(0));
		assertTrue(link.find());
		try (InputStream in = new URL(link.group()).openStream()) {
			in.readAllBytes();
		}
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(Host.idleUntil(login::isFinishing, 10000));
		assertNotNull(UserService.getInstance().getToken(login));
		assertEquals("reg.mail@example.com", UserService.getInstance().getUsername(login));

	}
	@Test
	public void registersByPhone() {
		Activity login = loginScreen();
		Activity reg = register(login);
		// With no country picked, the register screen shows "+1".
		assertEquals("+1", ((TextView) reg.findViewById(R.id.showCode)).getText().toString());
		Activity pwd = next(reg, "5550101", MobileSetPwdActivity.class);
		type(pwd, R.id.pwd, "password2");
		type(pwd, R.id.et_new_password_confirm, "password2");
		pwd.findViewById(R.id.btn_next_step).performClick();
		Activity sms = Host.follow(pwd);
		assertTrue(sms instanceof SmsVerifyActivity);
		// Waits both for a code to be recorded and for the send button to turn disabled, so the
		// screen has finished handling the send before the code is typed.
		assertTrue(Host.idleUntil(() -> SMSSDK.getLastCode("5550101") != null && !sms.findViewById(R.id.btnSmsSend).isEnabled(), 10000));
		String code = SMSSDK.getLastCode("5550101");

		// a wrong code is refused
		type(sms, R.id.smsCode, code.equals("0000") ? "1111" : "0000");
		ShadowToast.reset();
		sms.findViewById(R.id.btn_next_step).performClick();
		assertTrue(Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		assertTrue(toast(R.string.sms_error_468));
		// After a rejected code the server still has no account for the number.
		assertNull(Host.server().user("5550101"));

		// The right code then completes registration from the same SMS screen.
		type(sms, R.id.smsCode, code);
		sms.findViewById(R.id.btn_next_step).performClick();
		assertTrue(Host.idleUntil(sms::isFinishing, 10000));
		assertTrue(toast(R.string.register_success));
		// Results go back SMS → set-password → register → login, the reverse of the order the
		// screens were opened.
		Host.returnResult(sms, pwd);
		Host.returnResult(pwd, reg);
		Host.returnResult(reg, login);
		login.findViewById(R.id.btn_login).performClick();
		assertTrue(Host.idleUntil(login::isFinishing, 10000));
		// Logs in with what the login screen now holds and checks that the current user's mobile
		// is the registered number.
		assertEquals("5550101", UserService.getInstance().getCurrentUser(login).getMobile());
	}
	/** Taps next and expects the screen to refuse with the message and open nothing. */
	static void refused(Activity a, int button, int message) {
		// Clears older toasts so the wait below sees only the answer to this tap.
		ShadowToast.reset();
		a.findViewById(button).performClick();
		assertTrue(Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		// The failure message shows the expected and actual toast text side by side.
		assertTrue(a.getString(message) + " / " + ShadowToast.getTextOfLatestToast(), toast(message));
		// `getNextStartedActivity` also removes the intent it returns, so a later follow does not
		// see a screen started before the refusal.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void refusesBadInput() {
		Activity reg = register(loginScreen());
		type(reg, R.id.cet_username, "5550404");
		// With the agreement unticked, even a well-formed number is refused first.
		refused(reg, R.id.btn_next_step, R.string.agree_agreement);
		((CheckBox) reg.findViewById(R.id.cb_agree)).setChecked(true);
		type(reg, R.id.cet_username, "55-04");
		refused(reg, R.id.btn_next_step, R.string.error_phone);
		reg.findViewById(R.id.tv_changeMode).performClick();
		// In email mode an empty field gets `enter_email`, a different message from a malformed
		// address.
		refused(reg, R.id.btn_next_step, R.string.enter_email);
		type(reg, R.id.cet_username, "bad.address@");
		refused(reg, R.id.btn_next_step, R.string.error_emails);

		Activity pwd = next(reg, "rules@example.com", EmailSetPwdActivity.class);
		// Six characters get `password_short`, twenty get `password_long`, and nine pass to the
		// match check.
		type(pwd, R.id.pwd, "short1");
		refused(pwd, R.id.btn_next_step, R.string.password_short);
		type(pwd, R.id.pwd, "muchtoolongpassword1");
		refused(pwd, R.id.btn_next_step, R.string.password_long);
		type(pwd, R.id.pwd, "password9");
		type(pwd, R.id.et_new_password_confirm, "password8");
		refused(pwd, R.id.btn_next_step, R.string.new_password_different);
		// None of the refusals created the account on the server.
		assertNull(Host.server().user("rules@example.com"));
	}
}
