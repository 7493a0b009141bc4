/*
 * Drives the password screens through Robolectric as a user would, against the test server that
 * `Host` runs. `forgotScreen` reaches the forgot-password screen and submits an account. The tests
 * then follow the mailed reset link, walk the phone screens (set password, then SMS code), or use
 * the change-password screen from the Me tab. Each success is checked by logging in with the new
 * password. `refusesBadInput` checks that bad entries show the right toast and leave the screen
 * open. Each test registers its own account on the server before use.
 */
package com.synoza.dogness.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.widget.TextView;

import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.ChangePasswordActivity;
import com.synoza.dogness.activity.FrogetPasswordActivity;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.activity.MobileSetPwdActivity;
import com.synoza.dogness.activity.SmsVerifyActivity;
import com.synoza.dogness.api.UserService;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.smssdk.SMSSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 5: a forgotten password reset by email and by phone, and a password changed on the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest extends AccountScreenTest {
	/**
	 * The application context, used to resolve string resources and to find the latest popup
	 * window through its shadow.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The forgot-password screen, through the login screen's help popup. */
	private Activity forgotScreen(String account) {
		// The popup is looked up through the application's shadow, so `tv_question` must be tapped
		// before the popup window is read.
		Activity login = RegisterTest.loginScreen();
		login.findViewById(R.id.tv_question).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.forgotPwdLayout).performClick();
		// `Host.follow` yields the activity the login screen started, here the forgot-password
		// screen.
		Activity forgot = Host.follow(login);
		assertTrue(forgot instanceof FrogetPasswordActivity);
		// The same `et_email` field takes both an email and a phone number; `resetsByPhone` relies
		// on this to reach the mobile flow.
		RegisterTest.type(forgot, R.id.et_email, account);
		forgot.findViewById(R.id.btn_send_to_email).performClick();
		return forgot;
	}

	/**
	 * Reads the whole response of an HTTP GET as UTF-8, closing the stream even when reading
	 * fails; `resetsByEmail` uses it to open the mailed reset link.
	 */
	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void resetsByEmail() throws Exception {
		// The account must exist on the server first, or the forgot screen answers with
		// `account_not_exist`, as `refusesBadInput` checks.
		Host.server().addUser("forgot@example.com", "secret33");
		Activity forgot = forgotScreen("forgot@example.com");
		// Waits for the dialog that holds `btn_right`, skipping any progress dialog shown while
		// the request runs.
		Dialog sent = RegisterTest.dialogWith(R.id.btn_right);
		assertEquals(app.getString(R.string.send_email_success), ((TextView) sent.findViewById(R.id.tv_title)).getText().toString());
		sent.findViewById(R.id.btn_right).performClick();
		// Confirming the sent dialog closes the forgot screen, so the email flow ends here and the
		// rest of the test goes through the mail.
		assertTrue(forgot.isFinishing());

		// the mailed link gives a new password, which logs in
		Matcher link = Pattern.compile("http\\S+resetPassword\\.do\\S+").matcher(Host.server().mails("forgot@example.com").get(0));
		assertTrue(link.find());
		// The page behind the link states the new password before a closing paragraph tag; for a
		// page ending "is Ab12cd</p>", group 1 is "Ab12cd".
		Matcher pw = Pattern.compile("is (\\S+)</p>").matcher(get(link.group()));
		assertTrue(pw.find());
		// Logging in with the mailed password, and then reading it back as the current username,
		// proves the reset took effect on the server.
		Host.login("forgot@example.com", pw.group(1));
		assertEquals("forgot@example.com", UserService.getInstance().getUsername(app));
	}

	@Test
	public void resetsByPhone() {
		Host.server().addUser("5550202", "secret44");
		Activity forgot = forgotScreen("5550202");
		// The phone branch reaches the server before opening the next screen, so the test idles up
		// to 10 seconds until an activity start is queued.
		assertTrue(Host.idleUntil(() -> shadowOf(forgot).peekNextStartedActivity() != null, 10000));
		Activity pwd = Host.follow(forgot);
		assertTrue(pwd instanceof MobileSetPwdActivity);
		RegisterTest.type(pwd, R.id.pwd, "newpass44");
		RegisterTest.type(pwd, R.id.et_new_password_confirm, "newpass44");
		pwd.findViewById(R.id.btn_next_step).performClick();
		Activity sms = Host.follow(pwd);
		assertTrue(sms instanceof SmsVerifyActivity);
		assertTrue(Host.idleUntil(() -> SMSSDK.getLastCode("5550202") != null, 10000));
		RegisterTest.type(sms, R.id.smsCode, SMSSDK.getLastCode("5550202"));
		sms.findViewById(R.id.btn_next_step).performClick();
		// The SMS screen finishes only after the server accepts the code and the new password.
		assertTrue(Host.idleUntil(sms::isFinishing, 10000));
		assertEquals(app.getString(R.string.modified_success), ShadowToast.getTextOfLatestToast());
		// Results are handed back innermost first: SMS to set-password, then set-password to
		// forgot; the forgot screen finishes only after both arrive.
		Host.returnResult(sms, pwd);
		Host.returnResult(pwd, forgot);
		assertTrue(forgot.isFinishing());

		Host.login("5550202", "newpass44");
		assertEquals("5550202", UserService.getInstance().getUsername(app));
	}

	@Test
	public void changesPassword() {
		Host.server().addUser("change@example.com", "secret55");
		MainActivity main = Host.login("change@example.com", "secret55");
		main.findViewById(R.id.rb_me).performClick();
		main.findViewById(R.id.rl_reset_password).performClick();
		Activity change = Host.follow(main);
		assertTrue(change instanceof ChangePasswordActivity);
		// the old one is checked
		RegisterTest.type(change, R.id.et_old_password, "wrongold");
		RegisterTest.type(change, R.id.et_new_password, "newpass55");
		RegisterTest.type(change, R.id.et_new_password_confirm, "newpass55");
		// Clears earlier toasts so the wait below sees only the answer to this tap.
		ShadowToast.reset();
		change.findViewById(R.id.btn_reset_password).performClick();
		assertTrue(Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		assertEquals(app.getString(R.string.old_password_error), ShadowToast.getTextOfLatestToast());
		// A wrong old password keeps the screen open, so the same activity can be reused with the
		// right one.
		assertFalse(change.isFinishing());

		// Only the old password is retyped; the new and confirm fields still hold "newpass55" from
		// above.
		RegisterTest.type(change, R.id.et_old_password, "secret55");
		change.findViewById(R.id.btn_reset_password).performClick();
		assertTrue(Host.idleUntil(change::isFinishing, 10000));
		// logged out; the new password logs in
		assertNull(UserService.getInstance().getToken(app));
		Host.login("change@example.com", "newpass55");
		assertEquals("change@example.com", UserService.getInstance().getUsername(app));
	}
	@Test
	public void refusesBadInput() {
		// forgot: an unknown account, a malformed one
		Activity forgot = forgotScreen("lost@example.com");
		// An unknown account is refused by the server, so its toast comes asynchronously and the
		// test waits for it.
		assertTrue(Host.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 10000));
		assertEquals(app.getString(R.string.account_not_exist), ShadowToast.getTextOfLatestToast());
		RegisterTest.type(forgot, R.id.et_email, "lost@");
		// A malformed address is refused on the screen before any request, and no next screen
		// opens.
		RegisterTest.refused(forgot, R.id.btn_send_to_email, R.string.error_email);

		// change: each rule, nothing sent
		Host.server().addUser("rules2@example.com", "secret66");
		MainActivity main = Host.login("rules2@example.com", "secret66");
		main.findViewById(R.id.rb_me).performClick();
		main.findViewById(R.id.rl_reset_password).performClick();
		Activity change = Host.follow(main);
		RegisterTest.type(change, R.id.et_old_password, "secret66");
		// "short" has five characters and is refused with `password_short` before the confirm
		// field is looked at.
		RegisterTest.type(change, R.id.et_new_password, "short");
		RegisterTest.refused(change, R.id.btn_reset_password, R.string.password_short);
		RegisterTest.type(change, R.id.et_new_password, "newpass66");
		RegisterTest.type(change, R.id.et_new_password_confirm, "newpass67");
		RegisterTest.refused(change, R.id.btn_reset_password, R.string.new_password_different);
		// A new password equal to the old one is refused even when both new fields match.
		RegisterTest.type(change, R.id.et_new_password, "secret66");
		RegisterTest.type(change, R.id.et_new_password_confirm, "secret66");
		RegisterTest.refused(change, R.id.btn_reset_password, R.string.new_old_password);
		assertFalse(change.isFinishing());
		// After all refusals the account is still logged in, so none of them reached a password
		// change.
		assertEquals("rules2@example.com", UserService.getInstance().getUsername(app));
	}
}
