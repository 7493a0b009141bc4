/*
 * Drives the Chat tab against a local IM service (TIMCloud) and the app's server stub. seed
 * creates accounts on both, login starts the app and logs in through the UI, and other accounts
 * act through their own IM clients via conv and group. The tests read the conversation list and
 * the chat screen as text, check unread counts and the tab badge, and check the failed-send mark.
 * They also check that logging out clears the chats before another account logs in. The helpers
 * are shared with FriendsTest and GroupsTest.
 */
package com.synoza.dogness.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.tim.model.FriendManager;
import com.synoza.dogness.tim.model.TextMessage;
import com.synoza.dogness.tim.ui.ChatActivity;
import com.tencent.TIMCloud;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberResult;
import com.tencent.TIMManager;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	/**
	 * Returns every text in the view's tree, one per line, in layout order.
	 */
	static String text(View v) {
		return Host.texts(v, new StringBuilder()).toString();
	}

	/** Seeds accounts on the backend and the IM service (nick = the name before '_'), password pw1111. */
	static void seed(String... users) {
		for (String u : users) {
			Host.server().addUser(u, "pw1111");
			TIMCloud.addUser(u, u.substring(0, u.indexOf('_')), "");
		}
	}

	/** From the app's start (logged out first on the Me tab if still logged in), the map's location permission granted. */
	static MainActivity login(String user) {
		Application app = RuntimeEnvironment.getApplication();
		// The map on the start screen needs location permission, and the storage permission is
		// granted alongside it.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// A stored token means a login survived from an earlier test, so it is logged out through
		// the Me tab before logging in again.
		if (!TextUtils.isEmpty(UserService.getInstance().getToken(app))) {
			logout(Host.start());
		}
		return Host.login(user, "pw1111");
	}

	static void logout(MainActivity main) {
		main.findViewById(R.id.rb_me).performClick();
		main.findViewById(R.id.btn_logout).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		// Any screens started while the idle ran are drained here, so that the next Host.follow
		// does not pick up a stale login screen.
		Host.idle(1000); // answers to what was asked with the old login may still open a login screen
		while (shadowOf(main).getNextStartedActivity() != null) {
			// not the next login's
		}
	}

	/** The other account's conversation, through its own IM client. */
	static TIMConversation conv(String owner, TIMConversationType type, String peer) {
		// Each account has its own client instance, so the peer acts without going through the app
		// under test.
		return TIMManager.getInstanceById(owner).getConversation(type, peer);
	}

	/** The other account creates a group with these members; returns its id. */
	static String group(String owner, String name, String... members) {
		// The one-element array lets the anonymous callback hand back the id. On error it stays
		// null, and null is returned after the 3 s wait.
		String[] id = {null};
		TIMGroupManager.getInstanceById(owner).createGroup("Private", Arrays.asList(members), name, new TIMValueCallBack<String>() {
			public void onError(int code, String desc) {
			}

			public void onSuccess(String s) {
				id[0] = s;
			}
		});
		Host.idleUntil(() -> id[0] != null, 3000);
		return id[0];
	}

	static View row(ListView list, String content) {
		// Only laid-out children are searched, not every adapter item. A missing row fails the
		// test with the list's full text.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (text(list.getChildAt(i)).contains(content)) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(content + " not in " + text(list));
	}

	/** A row's texts without its time. */
	static String rowText(ListView list, String content) {
		// Removes each "hh:mm" line, so "1\n12:34\nBob\nhello ann\n" becomes "1\nBob\nhello
		// ann\n".
		return text(row(list, content)).replaceAll("\\d\\d:\\d\\d\n", "");
	}

	static Activity open(ListView list, String content, Activity from) {
		View row = row(list, content);
		// The row's index among the children serves as the click position, which matches the
		// adapter position while the list is not scrolled.
		list.performItemClick(row, list.indexOfChild(row), 0);
		return Host.follow(from);
	}

	@Test
	public void chatTabListsConversationOpensItAndSends() {
		String ann = "Ann_chat@x.com", bob = "Bob_chat@x.com";
		seed(ann, bob);
		TIMCloud.makeFriends(ann, bob);
		MainActivity main = login(ann);
		main.findViewById(R.id.rb_friend).performClick();
		TIMConversation fromBob = conv(bob, TIMConversationType.C2C, ann);
		fromBob.sendMessage(new TextMessage("hello ann").getMessage(), null);
		ListView list = (ListView) main.findViewById(R.id.chat_list);
		assertTrue(Host.idleUntil(() -> list.getChildCount() == 1 && text(list).contains("hello ann"), 5000));
		// A row reads: unread count, time, peer nick, last message.
		assertTrue(text(list).matches("1\n\\d\\d:\\d\\d\nBob\nhello ann\n"));

		Activity chat = open(list, "Bob", main);
		assertTrue(chat instanceof ChatActivity);
		ListView messages = (ListView) chat.findViewById(R.id.message_list);
		assertTrue(Host.idleUntil(() -> text(messages).contains("hello ann"), 5000));
		((TextView) chat.findViewById(R.id.input)).setText("hi bob");
		chat.findViewById(R.id.btn_send).performClick();
		// Bob's client counts as having received the message once its latest message has Ann as
		// the sender.
		assertTrue(Host.idleUntil(() -> fromBob.getLastMsgs(1).get(0).getSender().equals(ann), 5000));
		assertEquals("hi bob", ((TIMTextElem) fromBob.getLastMsgs(1).get(0).getElement(0)).getText());
		assertEquals(1, fromBob.getUnreadMessageNum());
		assertTrue(Host.idleUntil(() -> text(messages).contains("hi bob"), 5000));
	}

	@Test
	public void chatListNamesRowsCountsUnreadAndOpeningReadsThem() {
		String ann = "Ann_list@x.com", bob = "Bob_list@x.com", admin = "dogness_admin";
		seed(ann, bob);
		TIMCloud.addUser(admin, "", "");
		TIMCloud.makeFriends(ann, bob);
		MainActivity main = login(ann);
		main.findViewById(R.id.rb_friend).performClick();
		// Bob sends 100 messages, "note 0" to "note 99", to push the unread count past what the
		// badge shows.
		for (int i = 0; i < 100; i++) {
			conv(bob, TIMConversationType.C2C, ann).sendMessage(new TextMessage("note " + i).getMessage(), null);
		}
		conv(admin, TIMConversationType.C2C, ann).sendMessage(new TextMessage("Welcome").getMessage(), null);
		String walkers = group(bob, "Walkers", ann);
		conv(bob, TIMConversationType.Group, walkers).sendMessage(new TextMessage("walk at six").getMessage(), null);
		ListView list = (ListView) main.findViewById(R.id.chat_list);
		assertTrue(Host.idleUntil(() -> list.getChildCount() == 3 && text(list).contains("walk at six"), 5000));
		// Any count above 99 shows as "99+": 100 unread here.
		assertEquals("99+\nBob\nnote 99\n", rowText(list, "Bob"));
		assertTrue(Host.idleUntil(() -> rowText(list, "walk at six").equals("1\nWalkers\nwalk at six\n"), 5000));
		// The admin account has an empty nick, and its row is titled with the dogness_team string
		// instead.
		assertEquals("1\n" + main.getString(R.string.dogness_team) + "\nWelcome\n", rowText(list, "Welcome"));
		// The total unread is 100 + 1 + 1 = 102, so the tab badge also caps at "99+".
		assertEquals("99+", MainActivity.friendUnreadBadge.getText().toString());

		Activity chat = open(list, "Bob", main);
		// Opening the chat loads one page of the 50 latest messages, not all 100.
		assertTrue(Host.idleUntil(() -> ((ListView) chat.findViewById(R.id.message_list)).getCount() == 50, 5000)); // a page of the latest
		// Opening marks Bob's messages read, so his row loses its count.
		assertTrue(Host.idleUntil(() -> rowText(list, "Bob").equals("Bob\nnote 99\n"), 5000));
		// What is left unread is 1 from the admin plus 1 from the group, which is 2.
		assertEquals("2", MainActivity.friendUnreadBadge.getText().toString());
	}

	@Test
	public void failedSendIsMarkedAndOtherChatsStayOut() {
		String ann = "Ann_fail@x.com", bob = "Bob_fail@x.com";
		seed(ann, bob);
		TIMCloud.makeFriends(ann, bob);
		String walkers = group(bob, "Hikers", ann);
		MainActivity main = login(ann);
		main.findViewById(R.id.rb_friend).performClick();
		conv(bob, TIMConversationType.Group, walkers).sendMessage(new TextMessage("hike?").getMessage(), null);
		ListView list = (ListView) main.findViewById(R.id.chat_list);
		assertTrue(Host.idleUntil(() -> text(list).contains("hike?"), 5000));
		Activity chat = open(list, "hike?", main);
		ListView messages = (ListView) chat.findViewById(R.id.message_list);
		assertTrue(Host.idleUntil(() -> text(messages).contains("Bob\nhike?"), 5000));

		// Ann is removed from the group while its chat is open, so her next send to the group has
		// to fail.
		TIMGroupManager.getInstanceById(bob).deleteGroupMember(walkers, Arrays.asList(ann), new TIMValueCallBack<List<TIMGroupMemberResult>>() {
			public void onError(int code, String desc) {
			}

			public void onSuccess(List<TIMGroupMemberResult> r) {
			}
		});
		conv(bob, TIMConversationType.C2C, ann).sendMessage(new TextMessage("psst").getMessage(), null);
		Host.idle(300);
		((TextView) chat.findViewById(R.id.input)).setText("anyone?");
		chat.findViewById(R.id.btn_send).performClick();
		assertTrue(Host.idleUntil(() -> row(messages, "anyone?").findViewById(R.id.sendError).getVisibility() == View.VISIBLE, 5000));
		// Bob's direct message must not show up inside the group chat, though it still arrives in
		// the conversation list.
		assertFalse(text(messages).contains("psst"));
		assertTrue(Host.idleUntil(() -> text(list).contains("psst"), 5000));
	}

	@Test
	public void logoutLeavesTheChatsAndTheNextAccountSeesOnlyItsOwn() {
		String ann = "Ann_out@x.com", bob = "Bob_out@x.com", cy = "Cy_out@x.com";
		seed(ann, bob, cy);
		TIMCloud.makeFriends(ann, bob);
		conv(bob, TIMConversationType.C2C, ann).sendMessage(new TextMessage("for ann").getMessage(), null);
		MainActivity main = login(ann);
		main.findViewById(R.id.rb_friend).performClick();
		ListView list = (ListView) main.findViewById(R.id.chat_list);
		assertTrue(Host.idleUntil(() -> text(list).contains("for ann"), 5000));
		assertEquals(View.VISIBLE, MainActivity.friendUnreadBadge.getVisibility());

		logout(main);
		Host.idle(300);
		// After logout the IM client reports an empty login user.
		assertEquals("", TIMManager.getInstance().getLoginUser());
		assertEquals(0, list.getCount());
		assertEquals(View.INVISIBLE, MainActivity.friendUnreadBadge.getVisibility());
		assertTrue(FriendManager.getInstance().getFriends().isEmpty());

		MainActivity next = login(cy);
		next.findViewById(R.id.rb_friend).performClick();
		Host.idle(500);
		assertEquals(0, ((ListView) next.findViewById(R.id.chat_list)).getCount());
		// Cy has no conversations, so the list is empty and the empty view is shown.
		assertEquals(View.VISIBLE, next.findViewById(R.id.chat_empty).getVisibility());
		assertEquals(cy, TIMManager.getInstance().getLoginUser());
	}
}
