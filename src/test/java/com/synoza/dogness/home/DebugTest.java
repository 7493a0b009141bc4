/*
 * Robolectric test of the debug screens that home shows when the application is flagged
 * debuggable. It starts a second backend holding an account that exists only there. It points the
 * app at that backend through the IP screen, first the account's server and then the admin default
 * URL, and logs in there. Then it checks that the log screen shows the network log without the
 * password and filters it. startOnHome, text and until come from HomeMapTest.
 */
package com.synoza.dogness.home;

import static com.synoza.dogness.home.HomeMapTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.api2.ApiConfig;
import com.synoza.dogness.test.CxLogActivity;
import com.synoza.dogness.test.IPActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class DebugTest {

	@Test
	public void ipScreenPointsTheAppAtAnotherServerAndLogScreenShowsTheLog() throws Exception {
		// A second backend whose single user exists nowhere else.
		BackendServer other = BackendServer.start(0);
		other.addUser("dbg1@example.com", "secret1");
		// Storage is marked mounted and the app flagged debuggable before startOnHome, so both are
		// in place when home is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		MainActivity main = startOnHome();
		View home = main.homeFragment.getView();

		// the debug IP screen: this account's server, and the admin server
		home.findViewById(R.id.debugIp).performClick();
		// follow returns the activity that main just started.
		Activity ip = Host.follow(main);
		assertTrue(ip instanceof IPActivity);
		((TextView) ip.findViewById(R.id.user_text)).setText("dbg1@example.com");
		((TextView) ip.findViewById(R.id.ip_text)).setText(other.baseUrl());
		// Saving the user and URL closes the screen and sets the secure URL to that base plus
		// "/APPServer/secure".
		ip.findViewById(R.id.btn_ip).performClick();
		assertTrue(ip.isFinishing());
		assertEquals(other.baseUrl() + "/APPServer/secure", ApiConfig.secureUrl);
		// A second tap opens another screen, whose button sets the default server URL.
		home.findViewById(R.id.debugIp).performClick();
		Activity admin = Host.follow(main);
		((TextView) admin.findViewById(R.id.etAdminIp)).setText(other.baseUrl());
		admin.findViewById(R.id.btnAdminIp).performClick();
		assertEquals(other.baseUrl(), ApiConfig.DEFAULT_SERVER_URL);

		// the account exists only on the other server: logging in works there
		main.findViewById(R.id.rb_me).performClick();
		Activity login2 = Host.follow(main);
		((TextView) login2.findViewById(R.id.et_username)).setText("dbg1@example.com");
		((TextView) login2.findViewById(R.id.et_password)).setText("secret1");
		// Logging in against the other backend stores a token and records that backend as the
		// current user's server.
		login2.findViewById(R.id.btn_login).performClick();
		until(login2::isFinishing);
		assertNotNull(UserService.getInstance().getToken(main));
		assertEquals(other.baseUrl(), UserService.getInstance().getServerIpForCurrentUser(main));

		// the log screen shows what FileLogger wrote (the network log, no password), and filters it
		Host.returnResult(login2, main);
		home.findViewById(R.id.debugLog).performClick();
		Activity log = Host.follow(main);
		assertTrue(log instanceof CxLogActivity);
		// Gives the log screen 200 ms on the main looper to load its content.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		String all = text(log.getWindow().getDecorView(), R.id.content);
		assertTrue(all, all.contains("********** success") && all.contains("dbg1@example.com") && all.contains("currentVersion") && !all.contains("secret1"));
		((TextView) log.findViewById(R.id.screen)).setText("token_");
		log.findViewById(R.id.search).performClick();
		// Filtering by "token_" keeps matching lines and drops the currentVersion ones.
		assertTrue(text(log.getWindow().getDecorView(), R.id.content).contains("token_") && !text(log.getWindow().getDecorView(), R.id.content).contains("currentVersion"));
		// Stops the second backend at the end of the test.
		other.stop();
	}
}
