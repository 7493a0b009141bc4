package com.synoza.dogness;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.igexin.sdk.message.GTTransmitMessage;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.api2.ApiConfig;
import com.synoza.dogness.service.MyIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** The host's part for tests and the start: the backend stand-in on 127.0.0.1, the app pointed at it, the main looper run. */
public final class Host {
	private static BackendServer server;

	private Host() {
	}

	/** Starts the backend stand-in once and points the app at it, as the debug IPActivity does. */
	public static BackendServer server() {
		try {
			if (server == null) {
				server = BackendServer.start(0);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		ApiConfig.DEFAULT_SERVER_URL = server.baseUrl();
		return server;
	}

	/** Another client on the server's secure paths: posts a form (with the token, if any), returns the reply's envelope. */
	public static JsonObject post(String token, String path, String... kv) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server().baseUrl() + "/APPServer/secure" + path).openConnection();
		c.setDoOutput(true);
		if (token != null) {
			c.setRequestProperty("token", token);
		}
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			b.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		try (OutputStream o = c.getOutputStream()) {
			o.write(b.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		}
	}

	/** The token that the server hands another client of the account on login. */
	public static String token(String user, String password) throws Exception {
		return post(null, "/user/login", "email", user, "password", password).getAsJsonObject("data").get("token_").getAsString();
	}

	/** Plays the push service: the server's pushes to this user reach MyIntentService, later, on the main looper. */
	public static void deliverPushes(String username) {
		String alias = server().user(username).get("alias").getAsString();
		MyIntentService svc = Robolectric.buildService(MyIntentService.class).create().get();
		Handler main = new Handler(Looper.getMainLooper());
		server().setPushListener((to, payload) -> {
			if (to.equals(alias)) {
				main.post(() -> svc.onReceiveMessageData(svc, new GTTransmitMessage("t", "m", payload.getBytes(StandardCharsets.UTF_8))));
			}
		});
	}

	/** Starts the app from its launcher, as the host does (a fresh activity stack: statics outlive a test). */
	public static MainActivity start() {
		server();
		SysApplication.activityStack.clear();
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		idle(300);
		return main;
	}

	/** From the app's start: the login screen that it opens takes the account and password; back on the main screen. */
	public static MainActivity login(String user, String password) {
		MainActivity main = start();
		Activity login = follow(main);
		Activity guide = follow(login);
		if (guide != null) {
			guide.finish();
		}
		((TextView) login.findViewById(R.id.et_username)).setText(user);
		((TextView) login.findViewById(R.id.et_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		if (!idleUntil(login::isFinishing, 15000)) {
			throw new AssertionError("login did not finish: " + texts(login.getWindow().getDecorView(), new StringBuilder()));
		}
		returnResult(login, main);
		idle(300);
		return main;
	}

	/** The host hands a finished activity's result to the one that started it. */
	public static void returnResult(Activity finished, Activity caller) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/** Runs the main looper until the condition holds (server answers arrive on other threads). */
	public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Plays the host: opens the activity that the given one started last, if any (else null). */
	@SuppressWarnings("unchecked")
	public static Activity follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		while (next != null && next.getComponent() == null) {
			next = shadowOf(from).getNextStartedActivity(); // a system screen (permission request): not ours
		}
		if (next == null) {
			return null;
		}
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(c, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public static void idle(long ms) {
		idleUntil(() -> false, ms);
	}

	/** The texts that the screen shows, in view order. */
	public static StringBuilder texts(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), out);
			}
		}
		return out;
	}

	public static void screenshot(Activity a, File png) throws Exception {
		View root = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
