/*
 * Tests sharing from the step ranking and from the track screen, with native graphics so
 * screenshots render real pixels. A ranking row's share goes to WeChat with a url carrying the
 * pet's name and steps plus image data. A QQ pick with QQ not installed only shows a toast. The
 * track screen uploads a map screenshot into the server's /cos/ files and shares that image's url
 * to Moments. ShareSDK's share log and the server's file list are counted before login as n and u,
 * so only the entries this test adds are checked.
 */
package com.synoza.dogness.home;

import static com.synoza.dogness.home.HomeMapTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.activity.TrackActivity;
import com.synoza.dogness.fragment.PetFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import server.BackendServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

	/**
	 * Clicks the given target inside the latest popup window the app showed, which here is the
	 * share chooser.
	 */
	static void pick(int target) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(target).performClick();
	}

	@Test
	public void stepsAndTrackScreenshotAreShared() throws Exception {
		BackendServer s = Host.server();
		s.addUser("sh1@example.com", "secret1");
		collar("sh1@example.com", "SH0101", "name", "Ace", "weight", "10");
		s.putHeartbeat("SH0101", 90, false, 85, 1500);
		loggedOut();
		// Baseline counts of earlier shares and uploads, so the indexes n and u point at this
		// test's first new entries.
		int n = ShareSDK.getShares().size(), u = s.files("/cos/").size();
		MainActivity main = Host.login("sh1@example.com", "secret1");
		main.findViewById(R.id.rb_pet).performClick();
		View tab = tab(main, PetFragment.class);

		// steps: the share button of my row in the ranking, to WeChat
		tab.findViewById(R.id.rb_array).performClick();
		ListView rank = (ListView) tab.findViewById(R.id.lv_step_chart);
		// With one pet there are 2 rows: my own pet, then the same pet in the overall ranking.
		until(() -> rank.getAdapter() != null && rank.getAdapter().getCount() == 2);
		// Row 0 is built fresh through getView with no recycled view, and its share button is
		// clicked.
		rank.getAdapter().getView(0, null, rank).findViewById(R.id.imgbtn_share).performClick();
		pick(R.id.weixinLayout);
		until(() -> main.getString(R.string.share_success).equals(ShadowToast.getTextOfLatestToast()));
		List<Object[]> shares = ShareSDK.getShares();
		// Each share record holds the platform name, then its ShareParams.
		assertEquals(Wechat.NAME, shares.get(n)[0]);
		Platform.ShareParams steps = (Platform.ShareParams) shares.get(n)[1];
		assertTrue(steps.getUrl(), steps.getUrl().startsWith(s.baseUrl() + "/APPServer/share_steps_"));
		// steps=1500 comes from the heartbeat's last argument.
		assertTrue(steps.getUrl(), steps.getUrl().contains("pet_name=Ace") && steps.getUrl().contains("steps=1500"));
		assertNotNull(steps.getImageData());
		// QQ is not installed: told so, nothing shared
		rank.getAdapter().getView(0, null, rank).findViewById(R.id.imgbtn_share).performClick();
		pick(R.id.qqLayout);
		Host.idle(300);
		assertEquals(main.getString(R.string.installation_app), ShadowToast.getTextOfLatestToast());
		// The count is still n + 1, so the QQ attempt added no share.
		assertEquals(n + 1, ShareSDK.getShares().size());

		// track: from the pet hub's track screen, a map screenshot goes up through COS, then to Moments
		tab.findViewById(R.id.rb_pet_list).performClick();
		ListView mine = (ListView) tab.findViewById(R.id.lv_my_pets);
		until(() -> mine.getAdapter().getCount() == 1);
		mine.performItemClick(null, 0, 0);
		Activity hub = Host.follow(main);
		hub.findViewById(R.id.rl_pet_track).performClick();
		Activity track = Host.follow(hub);
		assertTrue(track instanceof TrackActivity);
		track.findViewById(R.id.tv_right).performClick();
		pick(R.id.weixinmomLayout);
		// The Moments share is the second one this test adds, at index n + 1.
		until(() -> ShareSDK.getShares().size() == n + 2);
		assertEquals(WechatMoments.NAME, ShareSDK.getShares().get(n + 1)[0]);
		String image = ((Platform.ShareParams) ShareSDK.getShares().get(n + 1)[1]).getImageUrl();
		List<String> uploads = s.files("/cos/");
		assertEquals(u + 1, uploads.size());
		// The image url's path from "/share/" on must end the path of the one new upload, which
		// ties the shared url to the uploaded file.
		String cosPath = image.substring(image.indexOf("/share/"));
		assertTrue(uploads.get(u) + " vs " + image, uploads.get(u).endsWith(cosPath));
		byte[] jpg = s.file(uploads.get(u));
		// A first byte of 0xFF followed by 0xD8 is the JPEG start-of-image marker, so the upload
		// is a JPEG image.
		assertEquals((byte) 0xFF, jpg[0]);
		assertEquals((byte) 0xD8, jpg[1]);
	}
}
