/*
 * Tests the update check against the server stub, where publishAppUpdate puts a version number, a
 * flag, release notes and apk bytes on the server. offer() finds the update dialog by its
 * Ignore_version view, and startWithOffer starts the app logged out and waits for that dialog. The
 * first test ignores version 5 across a restart, resumes a partial download of version 6 from a
 * saved byte count, and checks that the file is handed to the package installer. The second test
 * checks from the Me tab: it expects an up-to-date toast, and then an offer that has no ignore
 * option.
 */
package com.synoza.dogness.home;

import static org.junit.Assert.assertArrayEquals;
import static com.synoza.dogness.home.HomeMapTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.download.DownloadDao;
import com.synoza.dogness.fragment.MeFragment;
import com.synoza.dogness.util.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/** The update offer that the app's start shows, if any. */
	static Dialog offer() {
		// getShownDialogs also holds dialogs that were already dismissed, hence the isShowing
		// check. The Ignore_version view tells the update offer apart from any other dialog.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.Ignore_version) != null) {
				return d;
			}
		}
		return null;
	}

	static MainActivity startWithOffer(boolean expected) {
		loggedOut();
		MainActivity main = Host.start();
		// The wait is 20 s when an offer is expected and 3 s when none is, so a check that expects
		// no offer does not stall for the full 20 s.
		Host.idleUntil(() -> offer() != null, expected ? 20000 : 3000);
		return main;
	}

	@Test
	public void newerVersionIsOfferedIgnoredThenDownloadedResumingAndInstalled() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The apk is 307200 bytes, with byte i set to the low byte of i*31+7 (byte 0 is 7, byte 1
		// is 38). This keeps it distinguishable from the zeros written into the partial file.
		byte[] apk = new byte[300 * 1024];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 31 + 7);
		}
		Host.server().publishAppUpdate(5, false, "Version five", apk);

		// offered at the start; "ignore this version" is kept
		startWithOffer(true);
		Dialog d = offer();
		assertNotNull(d);
		assertTrue(Host.texts(d.getWindow().getDecorView(), new StringBuilder()).toString().contains("Version five"));
		d.findViewById(R.id.Ignore_version).performClick();
		d.findViewById(R.id.btn_left).performClick();
		assertNull(offer());
		startWithOffer(false);
		assertNull(offer());

		// a newer one is offered again; a partial download left by an earlier run is resumed
		String url = Host.server().publishAppUpdate(6, false, "Version six", apk);
		String dir = StoragePaths.getUpdateDir();
		int part = 100 * 1024;
		// The partial file has the full 307200-byte length, but only its first 102400 bytes are
		// written, all zeros. The saved progress of 102400 for this url means a resumed download
		// fetches only bytes 102400 to 307199.
		try (RandomAccessFile f = new RandomAccessFile(dir + "upapp.apk.cxdown", "rw")) {
			f.setLength(apk.length);
			f.write(new byte[part]);
		}
		DownloadDao dao = new DownloadDao(RuntimeEnvironment.getApplication());
		dao.open();
		dao.saveProgress(url, part);
		dao.close();
		MainActivity main = startWithOffer(true);
		offer().findViewById(R.id.btn_right).performClick();
		until(() -> main.getString(R.string.down_finish).equals(ShadowToast.getTextOfLatestToast()));
		byte[] got = Files.readAllBytes(new File(dir + "upapp.apk").toPath());
		assertEquals(apk.length, got.length);
		// The first 100 KiB must still be zeros, which proves they were not fetched again. The
		// rest must equal the apk's tail.
		assertArrayEquals(new byte[part], Arrays.copyOf(got, part));
		assertArrayEquals(Arrays.copyOfRange(apk, part, apk.length), Arrays.copyOfRange(got, part, apk.length));

		// handed to the installer
		Intent install = null;
		// Every started intent is drained, and the last ACTION_VIEW one is kept as the install
		// request.
		for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
			install = Intent.ACTION_VIEW.equals(i.getAction()) ? i : install;
		}
		assertNotNull(install);
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(new File(dir + "upapp.apk").getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void checkFromTheMeTabSaysUpToDateOrOffersWithoutIgnore() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Version 1 is published with the test expecting it not to count as newer: no offer at
		// login, and the Me-tab check toasts dev_last_ver.
		Host.server().publishAppUpdate(1, false, "This one", new byte[10]);
		Host.server().addUser("up2@example.com", "secret1");
		loggedOut();
		MainActivity main = Host.login("up2@example.com", "secret1");
		assertNull(offer());
		main.findViewById(R.id.rb_me).performClick();
		View me = tab(main, MeFragment.class);
		me.findViewById(R.id.rl_app_up_sys).performClick();
		until(() -> main.getString(R.string.dev_last_ver).equals(ShadowToast.getTextOfLatestToast()));
		Host.server().publishAppUpdate(7, false, "Seven", new byte[10]);
		me.findViewById(R.id.rl_app_up_sys).performClick();
		until(() -> offer() != null);
		// An offer from the manual check hides the ignore-this-version row.
		assertEquals(View.GONE, offer().findViewById(R.id.Ignore_version_layout).getVisibility());
	}
}
