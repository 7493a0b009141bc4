/*
 * Checks the language chosen from the login screen and the information screens. `pickLanguage`
 * picks a row in the language list, checks that the locale and the server language code change at
 * once, and confirms. Confirming schedules an alarm and finishes the screens, after which a new
 * login screen is opened. `screen` gathers a window's texts, via `Host.texts`, so tests can
 * compare whole screens. The second test opens the agreement, privacy, about and contact screens
 * and checks their texts. It also checks that the contact page's URL answers with content.
 */
package com.synoza.dogness.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.AboutUsActivity;
import com.synoza.dogness.activity.LanguageActivity;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.activity.UserAgreementActivity;
import com.synoza.dogness.activity.UserPrivacyActivity;
import com.synoza.dogness.activity.WebViewActivity;
import com.synoza.dogness.util2.DateUtil;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 7 and 8: the language chosen on the login screen; the agreement, privacy, about and web page screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AccountScreenTest {
	/**
	 * Application context, whose configuration carries the locale that the language screen
	 * applies.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Collects the window's texts through `Host.texts`; the checks below compare against lines in
	 * this text, such as "Se connecter\n".
	 */
	static String screen(Activity a) {
		return Host.texts(a.getWindow().getDecorView(), new StringBuilder()).toString();
	}

	/**
	 * Builds a fresh row view (no view to reuse) and returns the resource id its `isSelected`
	 * image was created from, so a ticked row and an unticked row differ.
	 */
	static int mark(ListView list, int row) {
		ImageView v = list.getAdapter().getView(row, null, list).findViewById(R.id.isSelected);
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** Language on the login screen → the row → confirm: the app restarts (returns the new login screen). */
	Activity pickLanguage(Activity login, int row, Locale locale, String lan) {
		login.findViewById(R.id.tv_language).performClick();
		Activity lang = Host.follow(login);
		assertTrue(lang instanceof LanguageActivity);
		lang.<ListView>findViewById(R.id.listLanguage).performItemClick(null, row, row);
		// applied at once, and what the server is told
		assertEquals(locale, app.getResources().getConfiguration().locale);
		// `DateUtil.getLanguage` gives the code sent to the server, such as "fr" for
		// `Locale.FRANCE`.
		assertEquals(lan, DateUtil.getLanguage(app));
		// confirming restarts the app
		RegisterTest.dialogWith(R.id.btn_right).findViewById(R.id.btn_right).performClick();
		// A scheduled alarm together with both screens finishing is how the restart shows up under
		// Robolectric.
		assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
		assertTrue(lang.isFinishing() && login.isFinishing());
		// A new login screen stands for the restarted app and is opened the same way as at the
		// first start.
		return RegisterTest.loginScreen();
	}

	@Test
	public void languageIsSavedAndApplied() {
		// the restarted app keeps the choice and shows its texts in that language
		Activity again = pickLanguage(RegisterTest.loginScreen(), 4, Locale.FRANCE, "fr");
		assertTrue(screen(again), screen(again).startsWith("Se connecter\nS'inscrire\nSe connecter\n") && screen(again).contains("\nLangue\n"));
		again.findViewById(R.id.tv_language).performClick();
		// Reopening the list shows row 4 ticked and row 0 not, so the choice outlived the restart.
		ListView list2 = Host.follow(again).findViewById(R.id.listLanguage);
		assertEquals(R.drawable.checkbox_sel_ui, mark(list2, 4));
		assertEquals(R.drawable.checkbox_unsel_ui, mark(list2, 0));

		// Row 1 is simplified Chinese; this choice stays in force for the rest of the test.
		Activity zh = pickLanguage(RegisterTest.loginScreen(), 1, Locale.SIMPLIFIED_CHINESE, "zh");
		assertTrue(screen(zh), screen(zh).startsWith("登录\n注册\n登录\n") && screen(zh).contains("\n语言\n"));
		// the pages that follow the app's language ask for it
		Host.server().addUser("lan@example.com", "secret99");
		MainActivity main = Host.login("lan@example.com", "secret99");
		main.findViewById(R.id.rb_me).performClick();
		main.findViewById(R.id.rl_Contact_us).performClick();
		// Chinese was chosen last, so the contact page URL carries "lan=zh".
		assertTrue(Host.follow(main).getIntent().getStringExtra("html").endsWith("/pet/contact_us?lan=zh"));
	}

	@Test
	public void infoScreensShowContent() throws Exception {
		// the agreement, from the register screen
		Activity reg = RegisterTest.register(RegisterTest.loginScreen());
		// The agreement link is on the register screen, so it is reached without logging in.
		reg.findViewById(R.id.tv_useragreement).performClick();
		Activity agreement = Host.follow(reg);
		assertTrue(agreement instanceof UserAgreementActivity);
		assertTrue(screen(agreement).contains(app.getString(R.string.User_agreement)));
		assertTrue(screen(agreement).contains(app.getString(R.string.user_agreement_text)));

		// privacy, about and contact us, from the Me tab
		Host.server().addUser("pages@example.com", "secret88");
		MainActivity main = Host.login("pages@example.com", "secret88");
		main.findViewById(R.id.rb_me).performClick();
		main.findViewById(R.id.rl_user_privacy).performClick();
		Activity privacy = Host.follow(main);
		assertTrue(privacy instanceof UserPrivacyActivity);
		assertTrue(screen(privacy).contains(app.getString(R.string.agreement_privacy)));
		assertTrue(screen(privacy).contains(app.getString(R.string.user_privacy_text)));
		main.findViewById(R.id.rl_about_us).performClick();
		Activity about = Host.follow(main);
		assertTrue(about instanceof AboutUsActivity);
		assertTrue(screen(about).contains(app.getString(R.string.about_us_text)));

		// The contact page opens in `WebViewActivity`, which shows the `Contact_us` title.
		main.findViewById(R.id.rl_Contact_us).performClick();
		Activity web = Host.follow(main);
		assertTrue(web instanceof WebViewActivity);
		assertTrue(screen(web).contains(app.getString(R.string.Contact_us)));
		// The URL the web view last loaded is fetched directly, and a non-empty body shows the
		// page exists on the server.
		String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
		try (InputStream in = new URL(url).openStream()) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).length() > 0);
		}
	}
}
