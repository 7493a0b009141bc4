/*
 * Checks that Downloader resumes a partial app update instead of starting over. The test publishes
 * a random APK on the backend, then builds by hand what an interrupted run leaves behind: a
 * ".cxdown" temp file already sized to the full length and holding the first 120 KiB, plus that
 * offset saved through DownloadDao for the URL. It then starts a Downloader with a listener that
 * records progress, finish and error, and checks the reported offsets, the finished file's bytes
 * and that the temp file is gone.
 */
package com.synoza.dogness.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.synoza.dogness.Host;
import com.synoza.dogness.download.DownloadDao;
import com.synoza.dogness.download.DownloadListener;
import com.synoza.dogness.download.Downloader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** The app update's download picks up where an interrupted one stopped. */
@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

	@Test
	public void resumesAnInterruptedUpdateDownload() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// 300 * 1024 + 17 = 307217 bytes, an odd length that is not a whole number of KiB.
		byte[] apk = new byte[300 * 1024 + 17];
		// A fixed seed gives the same bytes on every run, so a failure can be reproduced.
		new Random(7).nextBytes(apk);
		String url = Host.server().publishAppUpdate(9001, false, "fixes", apk);
		File dir = new File(app.getCacheDir(), "upapp");
		dir.mkdirs();
		File target = new File(dir, "upapp.apk");

		// What an interrupted run leaves: the temp file at full length holding the first part,
		// and that part's length saved as the progress of the URL.
		int done = 120 * 1024;
		try (RandomAccessFile part = new RandomAccessFile(new File(dir, "upapp.apk.cxdown"), "rw")) {
			// The temp file is set to the full length first, then only bytes 0 to 122879 are
			// written, matching the saved offset.
			part.setLength(apk.length);
			part.write(apk, 0, done);
		}
		DownloadDao dao = new DownloadDao(app);
		dao.open();
		// Saving 122880 for this URL is what tells the Downloader where to resume.
		dao.saveProgress(url, done);
		dao.close();

		final List<Integer> progress = new ArrayList<Integer>();
		final boolean[] finished = {false};
		final String[] error = {null};
		new Downloader(app, url, dir.getPath(), new DownloadListener() {
			public void onProgress(String u, int p) {
				progress.add(p);
			}

			public void onFinish(String u) {
				finished[0] = true;
			}

			public void onPause(String u) {
			}

			public void onFileLength(String u, int size) {
			}

			public void onError(String u, int code, String message) {
				error[0] = code + " " + message;
			}
		}, "upapp.apk").start();

		assertTrue("not finished, error " + error[0], Host.idleUntil(() -> finished[0] || error[0] != null, 15000));
		assertTrue(finished[0]);
		// The first report must be exactly the saved offset, 122880, which shows the download
		// resumed rather than restarted from 0.
		assertEquals(done, (int) progress.get(0));
		for (int p : progress) {
			assertTrue("restarted below the saved offset: " + p, p >= done);
		}
		// The last report must be the full 307217 bytes; the byte compare below also catches a
		// misplaced resume.
		assertEquals(apk.length, (int) progress.get(progress.size() - 1));
		assertArrayEquals(apk, Files.readAllBytes(target.toPath()));
		// After finishing, the temp file must be gone, which implies it was renamed or replaced by
		// upapp.apk.
		assertFalse(new File(dir, "upapp.apk.cxdown").exists());
	}
}
