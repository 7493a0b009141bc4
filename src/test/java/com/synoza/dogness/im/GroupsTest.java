/*
 * Tests private groups from the contacts screen: creating one with chosen members, listing it, and
 * adding and removing members on the profile grid. It also covers renaming, setting the notice and
 * quitting as owner, plus the guards a creator or a plain member meets. group() reads the
 * service's view of a group as "name|notice|owner|[members]". choose, edit and groupProfile walk
 * the screens that each step starts. Login and seeding come from ChatTest, and contacts and dialog
 * come from FriendsTest.
 */
package com.synoza.dogness.im;

import static com.synoza.dogness.im.ChatTest.login;
import static com.synoza.dogness.im.ChatTest.seed;
import static com.synoza.dogness.im.ChatTest.text;
import static com.synoza.dogness.im.FriendsTest.contacts;
import static com.synoza.dogness.im.FriendsTest.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.tim.model.GroupConfigManager;
import com.synoza.dogness.tim.ui.ChatActivity;
import com.tencent.TIMCloud;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMManager;
import com.tencent.TIMValueCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
	/** The group as member `as` sees it on the IM service: "name|notice|owner|members". */
	static String group(String as, String id) {
		// Two async reads fill one builder: the details callback appends "name|notice|owner", and
		// the members callback appends "|[ids]".
		StringBuilder out = new StringBuilder();
		TIMGroupManager gm = TIMGroupManager.getInstanceById(as);
		gm.getGroupDetailInfo(Collections.singletonList(id), new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
			public void onError(int code, String desc) {
			}

			public void onSuccess(List<TIMGroupDetailInfo> l) {
				out.append(l.get(0).getGroupName()).append('|').append(l.get(0).getGroupNotification()).append('|').append(l.get(0).getGroupOwner());
			}
		});
		List<String> ids = new ArrayList<String>();
		gm.getGroupMembers(id, new TIMValueCallBack<List<TIMGroupMemberInfo>>() {
			public void onError(int code, String desc) {
			}

			public void onSuccess(List<TIMGroupMemberInfo> members) {
				members.forEach(m -> ids.add(m.getUser()));
				out.append('|').append(ids);
			}
		});
		// Only the member list is waited for, up to 3 s. If that read fails, whatever has been
		// appended so far is returned.
		Host.idleUntil(() -> !ids.isEmpty(), 3000);
		return out.toString();
	}

	/** Picks the rows of a choose screen whose text has the name, then confirms. */
	static Activity choose(Activity from, String name) {
		// choose picks one row on the choose screen, confirms with the title button, then accepts
		// the confirm dialog's right button.
		Activity choose = Host.follow(from);
		ListView list = (ListView) choose.findViewById(R.id.groupList);
		assertTrue(Host.idleUntil(() -> text(list).contains(name), 5000));
		View row = ChatTest.row(list, name);
		list.performItemClick(row, list.indexOfChild(row), 0);
		choose.findViewById(R.id.title_more_text).performClick();
		dialog().findViewById(R.id.btn_right).performClick();
		return choose;
	}

	/** Edits a field through the edit screen that `from` opened, and hands the result back. */
	static void edit(Activity from, String value) {
		Activity edit = Host.follow(from);
		((TextView) edit.findViewById(R.id.edit_content)).setText(value);
		edit.findViewById(R.id.title_more_text).performClick();
		// The edit screen must finish before its result is handed back, so that from can apply the
		// new value.
		assertTrue(Host.idleUntil(edit::isFinishing, 5000));
		Host.returnResult(edit, from);
	}

	static void tap(AdapterView<?> grid, int position) {
		// The position is passed as the item id as well.
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	@Test
	public void createListManageRenameNoticeAndQuit() {
		String ann = "Ann_gr@x.com", bob = "Bob_gr@x.com";
		seed(ann, bob);
		TIMCloud.makeFriends(ann, bob);
		MainActivity main = login(ann);
		Activity contacts = contacts(main);
		contacts.findViewById(R.id.title_more_img).performClick();
		dialog().findViewById(R.id.add_group).performClick();
		Activity create = Host.follow(contacts);
		((TextView) create.findViewById(R.id.group_name)).setText("Walkers");
		create.findViewById(R.id.title_more_text).performClick();
		Activity choose = choose(create, "Bob");
		assertTrue(Host.idleUntil(choose::isFinishing, 5000));
		Activity chat = Host.follow(choose);
		// The finished choose screen is destroyed explicitly before the chat it started is used.
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(choose); // as the system does with a finished screen
		assertTrue(chat instanceof ChatActivity);
		String id = chat.getIntent().getStringExtra("identify");
		// The creator is the owner, Bob is a member, and no notice is set, so the notice slot
		// between the bars is empty.
		assertEquals("Walkers||" + ann + "|[" + ann + ", " + bob + "]", group(bob, id));

		contacts.findViewById(R.id.btnPrivateGroup).performClick();
		Activity groups = Host.follow(contacts);
		ListView list = (ListView) groups.findViewById(R.id.group_list);
		assertTrue(Host.idleUntil(() -> text(list).equals("Walkers\n"), 5000));
		tap(list, 0);
		chat = Host.follow(groups);
		Activity profile = groupProfile(chat);
		AdapterView<?> grid = (AdapterView<?>) profile.findViewById(R.id.groupGrid);
		// Four tiles: Ann, Bob, the add tile at index 2 and the delete tile at index 3.
		assertTrue(Host.idleUntil(() -> grid.getChildCount() == 4 && text(grid).contains("Bob"), 5000));

		tap(grid, 3); // the delete tile
		Host.returnResult(choose(profile, "Bob"), profile);
		assertTrue(Host.idleUntil(() -> grid.getChildCount() == 3, 5000));
		// With Bob gone the grid holds Ann, add and delete, so index 1 below is the add tile.
		assertEquals("Walkers||" + ann + "|[" + ann + "]", group(ann, id));
		tap(grid, 1); // the add tile
		Host.returnResult(choose(profile, "Bob"), profile);
		assertTrue(Host.idleUntil(() -> grid.getChildCount() == 4, 5000));

		profile.findViewById(R.id.nameText).performClick();
		edit(profile, "Runners");
		profile.findViewById(R.id.nameText).performClick();
		// Going back to a name used before is still sent to the service, as the next assertion
		// checks.
		edit(profile, "Walkers"); // back to the first name: the service follows
		assertTrue(group(bob, id).startsWith("Walkers|"));
		profile.findViewById(R.id.nameText).performClick();
		edit(profile, "Runners");
		profile.findViewById(R.id.layout_groupIntro).performClick();
		edit(profile, "Sundays at nine");
		assertEquals("Sundays at nine", ((TextView) profile.findViewById(R.id.text_groupIntro)).getText().toString());
		assertEquals("Runners|Sundays at nine|" + ann + "|[" + ann + ", " + bob + "]", group(bob, id));

		// The owner quits: ownership passes to Bob, the only member left, and the notice stays.
		profile.findViewById(R.id.btnDel).performClick();
		dialog().findViewById(R.id.btn_right).performClick();
		assertTrue(Host.idleUntil(profile::isFinishing, 5000));
		// The profile's result closes the chat of the group that was left.
		Host.returnResult(profile, chat);
		assertTrue(chat.isFinishing());
		assertEquals("Runners|Sundays at nine|" + bob + "|[" + bob + "]", group(bob, id));
		// Leaving also clears the local group list and the group's conversation.
		assertTrue(Host.idleUntil(() -> GroupConfigManager.getInstance().getGroups().isEmpty(), 5000));
		assertTrue(TIMManager.getInstance().getConversationList().isEmpty());
	}

	static Activity groupProfile(Activity chat) {
		chat.findViewById(R.id.title_more_img).performClick();
		Activity profile = Host.follow(chat);
		// The group section becomes visible once the profile has loaded the group, so the grid and
		// fields below are filled.
		assertTrue(Host.idleUntil(() -> profile.findViewById(R.id.group_layout).getVisibility() == View.VISIBLE, 5000));
		return profile;
	}

	@Test
	public void createGuardsAndAMembersViewWithSettingsThatHold() {
		String ann = "Ann_mem@x.com", bob = "Bob_mem@x.com";
		seed(ann, bob);
		TIMCloud.makeFriends(ann, bob);
		String id = ChatTest.group(bob, "Hikers", ann);
		Activity contacts = contacts(login(ann));
		contacts.findViewById(R.id.title_more_img).performClick();
		dialog().findViewById(R.id.add_group).performClick();
		Activity create = Host.follow(contacts);
		create.findViewById(R.id.title_more_text).performClick();
		// An empty name is refused with a toast, and no choose screen is started.
		assertEquals(create.getString(R.string.im_group_name_empty), ShadowToast.getTextOfLatestToast());
		assertNull(Host.follow(create));
		((TextView) create.findViewById(R.id.group_name)).setText("Solo");
		create.findViewById(R.id.title_more_text).performClick();
		Activity choose = Host.follow(create);
		choose.findViewById(R.id.title_more_text).performClick();
		// Confirming with nobody chosen is refused with choose_need_one.
		assertEquals(choose.getString(R.string.choose_need_one), ShadowToast.getTextOfLatestToast());
		choose.finish();

		contacts.findViewById(R.id.btnPrivateGroup).performClick();
		Activity groups = Host.follow(contacts);
		ListView list = (ListView) groups.findViewById(R.id.group_list);
		assertTrue(Host.idleUntil(() -> text(list).equals("Hikers\n"), 5000));
		Activity chat = ChatTest.open(list, "Hikers", groups);
		Activity profile = groupProfile(chat);
		AdapterView<?> grid = (AdapterView<?>) profile.findViewById(R.id.groupGrid);
		// As a plain member Ann sees the owner Bob, herself and the add tile (3 items, 2 texts),
		// but no delete tile.
		assertTrue(Host.idleUntil(() -> text(grid).equals("Bob\nAnn\n"), 5000)); // owner first, then the add tile: no delete tile
		assertEquals(3, grid.getCount());
		// A member cannot edit the notice: its arrow is hidden, and tapping the row starts
		// nothing.
		assertEquals(View.GONE, profile.findViewById(R.id.rightIntro).getVisibility());
		profile.findViewById(R.id.layout_groupIntro).performClick();
		assertNull(Host.follow(profile));
		profile.findViewById(R.id.nameText).performClick();
		// Renaming to the current name is refused with consistent_current_name.
		edit(profile, "Hikers");
		assertEquals(profile.getString(R.string.consistent_current_name), ShadowToast.getTextOfLatestToast());

		// Switching notifications off is stored as ReceiveNotNotify for this group, and a reopened
		// profile shows the switch checked.
		profile.findViewById(R.id.messageNotify).findViewById(R.id.lcv_switch).performClick();
		assertTrue(Host.idleUntil(() -> GroupConfigManager.getInstance().getReceiveMessageOpt(id) == TIMGroupReceiveMessageOpt.ReceiveNotNotify, 5000));
		profile.finish();
		Activity again = groupProfile(chat);
		assertTrue(((Switch) again.findViewById(R.id.messageNotify).findViewById(R.id.lcv_switch)).isChecked());

		again.findViewById(R.id.btnDel).performClick();
		dialog().findViewById(R.id.btn_right).performClick();
		assertTrue(Host.idleUntil(again::isFinishing, 5000));
		// A member quitting leaves Bob as owner and sole member.
		assertEquals("Hikers||" + bob + "|[" + bob + "]", group(bob, id));
	}
}
