/*
 * Checks how the header status of a reply reaches callers through the app's own UserService calls,
 * using the in-process backend from Host or a stand-alone JDK HttpServer. Each test starts a call
 * with an Outcome callback, waits for either callback, then checks the value or error code
 * together with its side effects: the toast, the cleared token and the started login screen.
 * ApiConfig's server address is static and shared across tests, so every test that changes it sets
 * it before the call, and the last test restores it in a finally block.
 */
package com.synoza.dogness.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.LoginActivity;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.api2.ApiConfig;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.UserDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

/** The reply envelope's header status, as ApiJsonHandler hands it on through the app's own calls. */
@RunWith(RobolectricTestRunner.class)
public class ApiJsonHandlerTest {

	/** What a manager call gives back to its caller. */
	static class Outcome implements ResultCallback {
		/**
		 * Set only by onSuccess; it holds whatever object the call hands on, so the first test can
		 * compare it with a String.
		 */
		Object data;
		int error;
		/**
		 * Set by both onSuccess and onError, so await ends on either outcome and the test then
		 * checks which field was filled.
		 */
		boolean done;

		public void onStart() {
		}

		public void onSuccess(Object d) {
			data = d;
			done = true;
		}

		public void onError(int code) {
			error = code;
			done = true;
		}
	}

	/**
	 * Fails with "no answer" when Host.idleUntil returns false because done never became true
	 * within its 15000 limit.
	 */
	private static Outcome await(Outcome o) {
		assertTrue("no answer", Host.idleUntil(() -> o.done, 15000));
		return o;
	}

	@Test
	public void successHandsOnTheDataAsTheCallsType() throws Exception {
		Host.server().addUser("env-ok@example.com", "secret1");
		MainActivity main = Host.start();
		ApiConfig.setServerIp(Host.server().baseUrl());
		Outcome o = new Outcome();
		UserService.getInstance().isUserExist(main, "env-ok@example.com", o);
		assertEquals("true", await(o).data);
	}

	@Test
	public void unknownTokenLogsOutAndOpensTheLoginScreen() throws Exception {
		long id = Host.server().addUser("env-token@example.com", "secret1");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		MainActivity main = Host.login("env-token@example.com", "secret1");
		// The server no longer knows the token that the app keeps (e.g. it was restarted).
		UserDTO me = UserService.getInstance().getCurrentUser(main);
		me.setToken_("stale-token");
		UserService.getInstance().saveUser(main, me);
		// Robolectric's getNextStartedActivity pops the queue of started intents, so this drops
		// the activities started during login and leaves only the one started after the token is
		// rejected for the check further down.
		shadowOf(main).getNextStartedActivity();

		Outcome o = new Outcome();
		UserService.getInstance().getUserInfo(main, id, o);
		assertEquals(ApiConfig.STATUS_TOKEN_INVALID, await(o).error);
		assertEquals(main.getString(R.string.tokenInvaild), ShadowToast.getTextOfLatestToast());
		// A rejected token must also clear the stored token, not only report the error code.
		assertNull(UserService.getInstance().getToken(main));
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void wrongSmsCodeShowsItsToast() throws Exception {
		Host.server().addUser("13800138011", "secret1");
		MainActivity main = Host.start();
		ApiConfig.setServerIp(Host.server().baseUrl());
		Outcome o = new Outcome();
		UserService.getInstance().resetPasswordViaPhone(main, "13800138011", "newpass1", "86", "000000", o);
		assertEquals(ApiConfig.STATUS_SMS_ERROR, await(o).error);
		assertEquals(main.getString(R.string.sms_error_468), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void httpServerErrorIsReportedAsServerError() throws Exception {
		MainActivity main = Host.start();
		// Port 0 lets the OS choose a free port, which is read back below; a backlog of 0 asks for
		// the system default.
		HttpServer broken = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		broken.createContext("/", ex -> {
			// A length of -1 sends the 500 status with no body, so the app gets a bare HTTP
			// failure instead of a JSON envelope.
			ex.sendResponseHeaders(500, -1);
			ex.close();
		});
		broken.start();
		try {
			ApiConfig.setServerIp("http://127.0.0.1:" + broken.getAddress().getPort());
			Outcome o = new Outcome();
			UserService.getInstance().isUserExist(main, "nobody@example.com", o);
			assertEquals(ApiConfig.ERROR_SERVER, await(o).error);
			assertEquals(main.getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
		} finally {
			broken.stop(0);
			// Points the static address back at the shared backend even when an assertion fails,
			// since later tests in the same JVM depend on it.
			ApiConfig.setServerIp(Host.server().baseUrl());
		}
	}
}
