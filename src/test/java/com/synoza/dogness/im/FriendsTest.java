/*
 * Tests friend handling from the Chat tab's contacts screen. A search finds a user, whose profile
 * sends a friend request. The other account accepts it under New friends, sets a remark, then
 * deletes the friend. Results are checked on the app screens and through each account's own IM
 * client with friendsOf. Login, logout, seeding and row helpers come from ChatTest, and
 * GroupsTest.edit fills the remark screen.
 */
package com.synoza.dogness.im;

import static com.synoza.dogness.im.ChatTest.conv;
import static com.synoza.dogness.im.ChatTest.login;
import static com.synoza.dogness.im.ChatTest.logout;
import static com.synoza.dogness.im.ChatTest.open;
import static com.synoza.dogness.im.ChatTest.seed;
import static com.synoza.dogness.im.ChatTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.tim.model.TextMessage;
import com.synoza.dogness.tim.ui.ProfileActivity;
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMCloud;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	/** The friends of id as "identifier/remark", as his IM client fetches them. */
	static List<String> friendsOf(String id) {
		// friendsOf waits at most 3 s for either callback. On error or timeout the list may be
		// empty. An unset remark shows as "id/".
		List<String> out = new ArrayList<String>();
		boolean[] done = {false};
		TIMFriendshipManager.getInstanceById(id).getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
			public void onError(int code, String desc) {
				done[0] = true;
			}

			public void onSuccess(List<TIMUserProfile> list) {
				for (TIMUserProfile p : list) {
					out.add(p.getIdentifier() + "/" + p.getRemark());
				}
				done[0] = true;
			}
		});
		Host.idleUntil(() -> done[0], 3000);
		return out;
	}

	/** From the main screen's Chat tab, the contacts screen that its title button opens. */
	static Activity contacts(MainActivity main) {
		main.findViewById(R.id.rb_friend).performClick();
		// The contacts screen is opened by the title button of MainActivity's chatFragment.
		main.chatFragment.getView().findViewById(R.id.title_more_img).performClick();
		return Host.follow(main);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void findRequestAcceptThenRemarkAndDelete() {
		String ann = "Ann_fr@x.com", bob = "Bob_fr@x.com";
		seed(ann, bob);
		MainActivity main = login(ann);
		Activity contacts = contacts(main);
		Activity search = search(contacts, bob);
		ListView found = (ListView) search.findViewById(R.id.search_result);
		assertTrue(Host.idleUntil(() -> found.getChildCount() == 1 && text(found).contains("Bob"), 5000));
		Activity profile = open(found, "Bob", search);
		// On a stranger's profile this button sends a friend request, with a message typed into
		// the dialog.
		profile.findViewById(R.id.btnDel).performClick();
		((TextView) dialog().findViewById(R.id.et_dialog_content)).setText("I am Ann");
		dialog().findViewById(R.id.btn_dialog_confirm).performClick();
		assertTrue(Host.idleUntil(profile::isFinishing, 5000));
		assertEquals(profile.getString(R.string.add_friend_succeed), ShadowToast.getTextOfLatestToast());
		// The latest dialog is now the wait shown while the request went out, and it has been
		// dismissed.
		assertFalse(dialog().isShowing()); // the wait shown while the request went out

		// Ann logs out on the Me tab; Bob logs in on the same phone and accepts under New friends.
		logout(main);
		main = login(bob);
		contacts = contacts(main);
		contacts.findViewById(R.id.btnNewFriend).performClick();
		Activity requests = Host.follow(contacts);
		ListView asks = (ListView) requests.findViewById(R.id.request_list);
		// A request row reads: nick, request message, then the verify label.
		assertTrue(Host.idleUntil(() -> asks.getChildCount() == 1 && text(asks).equals("Ann\nI am Ann\n" + requests.getString(R.string.verify) + "\n"), 5000));
		Activity verify = open(asks, "Ann", requests);
		verify.findViewById(R.id.btnDel).performClick();
		assertTrue(Host.idleUntil(verify::isFinishing, 5000));
		ListView friends = (ListView) contacts.findViewById(R.id.groupList);
		assertTrue(Host.idleUntil(() -> friends.getChildCount() == 1 && text(friends).contains("Ann"), 5000));
		// Accepting makes each account a friend of the other, and no remark is set yet.
		assertEquals("[" + bob + "/]", friendsOf(ann).toString());

		Activity friend = open(friends, "Ann", contacts);
		assertTrue(friend instanceof ProfileActivity);
		friend.findViewById(R.id.remark).performClick();
		GroupsTest.edit(friend, "Annie");
		assertEquals("Annie", ((TextView) friend.findViewById(R.id.name)).getText().toString());
		// The remark is stored on Bob's side only, so it appears in Bob's list against Ann.
		assertEquals("[" + ann + "/Annie]", friendsOf(bob).toString());

		assertEquals(ann, TIMManager.getInstance().getConversationList().get(0).getPeer()); // the accept's greeting
		friend.findViewById(R.id.btnDel).performClick();
		dialog().findViewById(R.id.btn_right).performClick();
		assertTrue(Host.idleUntil(() -> friendsOf(ann).isEmpty() && friendsOf(bob).isEmpty(), 5000));
		assertEquals(friend.getString(R.string.profile_del_succeed), ShadowToast.getTextOfLatestToast());
		assertTrue(TIMManager.getInstance().getConversationList().isEmpty());
		assertTrue(Host.idleUntil(() -> friends.getChildCount() == 0, 5000));
	}

	static Activity search(Activity contacts, String who) {
		contacts.findViewById(R.id.title_more_img).performClick();
		// The contacts title button opens a menu dialog, and add_friend in it starts the search
		// screen.
		dialog().findViewById(R.id.add_friend).performClick();
		Activity search = Host.follow(contacts);
		((TextView) search.findViewById(R.id.search_input)).setText(who);
		search.findViewById(R.id.btn_search).performClick();
		return search;
	}

	@Test
	public void searchMissThenAddingOneWhoAskedFirstBefriendsAtOnce() {
		String ann = "Ann_add@x.com", bob = "Bob_add@x.com";
		seed(ann, bob);
		// Bob asks Ann first, so when Ann adds Bob they become friends at once, and the
		// add_friend_added toast is shown instead of add_friend_succeed.
		TIMAddFriendRequest ask = new TIMAddFriendRequest();
		ask.setIdentifier(ann);
		TIMFriendshipManager.getInstanceById(bob).addFriend(Collections.singletonList(ask), new TIMValueCallBack<List<TIMFriendResult>>() {
			public void onError(int code, String desc) {
			}

			public void onSuccess(List<TIMFriendResult> r) {
			}
		});
		Activity contacts = contacts(login(ann));
		Activity miss = search(contacts, "nobody@x.com");
		assertTrue(Host.idleUntil(() -> miss.getString(R.string.im_search_no_user).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(0, ((ListView) miss.findViewById(R.id.search_result)).getCount());

		Activity search = search(contacts, bob);
		ListView found = (ListView) search.findViewById(R.id.search_result);
		assertTrue(Host.idleUntil(() -> text(found).contains("Bob"), 5000));
		Activity profile = open(found, "Bob", search);
		profile.findViewById(R.id.btnDel).performClick();
		dialog().findViewById(R.id.btn_dialog_confirm).performClick();
		assertTrue(Host.idleUntil(profile::isFinishing, 5000));
		assertEquals(profile.getString(R.string.add_friend_added), ShadowToast.getTextOfLatestToast());
		assertEquals("[" + ann + "/]", friendsOf(bob).toString());
		ListView friends = (ListView) contacts.findViewById(R.id.groupList);
		assertTrue(Host.idleUntil(() -> text(friends).contains("Bob"), 5000));
		// The same search result now opens the profile with type "friend".
		assertEquals("friend", open(found, "Bob", search).getIntent().getStringExtra("type"));
	}

	@Test
	public void failedDeleteInContactsKeepsTheFriendAndChat() {
		// Cy exists only on the IM service, so deleting him from the app fails. The test checks
		// that the friend and the chat are then both kept.
		String ann = "Ann_del@x.com", cy = "Cy_imonly"; // Cy has no account on the app's server
		seed(ann);
		TIMCloud.addUser(cy, "Cy", "");
		TIMCloud.makeFriends(ann, cy);
		conv(cy, TIMConversationType.C2C, ann).sendMessage(new TextMessage("hey").getMessage(), null);
		Activity contacts = contacts(login(ann));
		ListView friends = (ListView) contacts.findViewById(R.id.groupList);
		assertTrue(Host.idleUntil(() -> text(friends).contains("Cy"), 5000));
		// The long-click listener is called directly with row 0, Cy's row.
		friends.getOnItemLongClickListener().onItemLongClick(friends, friends.getChildAt(0), 0, 0);
		dialog().findViewById(R.id.btn_right).performClick();
		assertTrue(Host.idleUntil(() -> contacts.getString(R.string.profile_del_fail).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("[" + cy + "/]", friendsOf(ann).toString());
		assertEquals(1, TIMManager.getInstance().getConversationList().size());
		assertTrue(text(friends).contains("Cy"));
	}
}
