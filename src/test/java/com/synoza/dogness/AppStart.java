package com.synoza.dogness;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start (README): the host's part only. Starts the backend stand-in, points the app at it, lets
 * Robolectric create SysApplication and launch the manifest's launcher activity, prints the texts the
 * screen shows and saves target/start.png. Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		System.out.println("backend stand-in: " + Host.server().baseUrl());
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity top = Robolectric.buildActivity(launcher, launch).setup().get();
		Host.idle(3000);
		for (Activity next = Host.follow(top); next != null; next = Host.follow(top)) {
			top = next;
			Host.idle(1000);
		}
		System.out.println("screen: " + top.getClass().getName());
		System.out.print(Host.texts(top.getWindow().getDecorView(), new StringBuilder()));
		File png = new File("target/start.png");
		Host.screenshot(top, png);
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
