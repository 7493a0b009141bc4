/*
 * Two tests of reaching another user's profile screen: from a follow request in the pet message
 * list, and from a pet in the nearby list. Each test seeds two accounts, uses post to set up
 * collars, pets and profile flags as the other account, logs in as the first account, and then
 * walks the screens with Host.follow. Checks cover intent extras, list contents and row
 * highlighting. The static post helper is shared with HelpdeskTest.
 */
package com.synoza.dogness.im;

import static com.synoza.dogness.im.ChatTest.login;
import static com.synoza.dogness.im.ChatTest.seed;
import static com.synoza.dogness.im.ChatTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.google.gson.JsonObject;
import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.activity.MemberPetInfoActivity;
import com.synoza.dogness.activity.PetMessageActivity;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.fragment.PetFragment;
import com.synoza.dogness.tim.ui.ChatActivity;
import com.synoza.dogness.tim.ui.ProfileActivity;
import com.tencent.TIMCloud;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	/** The other account acts on the backend through its own paths: posts a form as user, returns the envelope. */
	static JsonObject post(String user, String path, String... kv) throws Exception {
		// A null user posts with a null token; any other user gets a token from Host.token using
		// the password pw1111.
		return Host.post(user == null ? null : Host.token(user, "pw1111"), path, kv);
	}

	@Test
	public void followRequestOpensTheAskersProfileWithHisPets() throws Exception {
		String ann = "Ann_pr@x.com", bob = "Bob_pr@x.com";
		seed(ann, bob);
		// Ann needs collar IMPR0001 because Bob's follow request targets it by qr_code.
		Host.server().bindCollar(ann, "IMPR0001", "D01", "1.0");
		// bindCollar returns the pet's id, which update_pet then takes as "id".
		long rex = Host.server().bindCollar(bob, "IMPR0002", "D01", "1.0");
		post(bob, "/pet/update_pet", "id", "" + rex, "name", "Rex", "weight", "12");
		post(bob, "/pet/follow_pet_request", "qr_code", "IMPR0001", "msg", "May I follow?");
		MainActivity main = login(ann);
		main.findViewById(R.id.rb_pet).performClick();
		// rightTv is reached statically on PetFragment, with no fragment instance, and opens the
		// message list.
		PetFragment.rightTv.performClick();
		Activity messages = Host.follow(main);
		assertTrue(messages instanceof PetMessageActivity);
		ListView asks = (ListView) messages.findViewById(R.id.msglist);
		// Exactly one request row, carrying Bob's message text.
		assertTrue(Host.idleUntil(() -> asks.getChildCount() == 1 && text(asks).contains("May I follow?"), 5000));
		asks.performItemClick(asks.getChildAt(0), 0, 0);

		Activity profile = Host.follow(messages);
		assertTrue(profile instanceof ProfileActivity);
		// A profile opened from a follow request carries the "addFriend" type, and its button
		// reads add_friend_send.
		assertEquals("addFriend", profile.getIntent().getStringExtra("type"));
		ListView pets = (ListView) profile.findViewById(R.id.pet_list);
		assertTrue(Host.idleUntil(() -> pets.getChildCount() == 1 && text(pets).contains("Rex"), 5000));
		assertTrue(text(profile.findViewById(R.id.profile_name_row)), text(profile.findViewById(R.id.profile_name_row)).contains("Bob"));
		assertEquals(profile.getString(R.string.add_friend_send), text(profile.findViewById(R.id.btnDel)).trim());
		Host.idle(1100); // the list lets one tap through a second
		pets.performItemClick(pets.getChildAt(0), 0, 0);
		Activity pet = Host.follow(profile);
		assertTrue(pet instanceof MemberPetInfoActivity);
		assertEquals("IMPR0002", ((PetDTO) pet.getIntent().getSerializableExtra("petDto")).getQr_code());
		// The default is true, so this fails if the extra is absent as well as when it is true.
		assertFalse(pet.getIntent().getBooleanExtra("isFriend", true));
	}

	@Test
	public void nearbyPetOpensItsOwnersProfileOnThatPetAndChatFromThere() throws Exception {
		String ann = "Ann_near@x.com", bob = "Bob_near@x.com";
		seed(ann, bob);
		// The two accounts start as friends in TIMCloud; the profile reached later carries type
		// "friend".
		TIMCloud.makeFriends(ann, bob);
		post(bob, "/pet/update_pet", "id", "" + Host.server().bindCollar(bob, "IMPR0011", "D01", "1.0"), "name", "Max");
		post(bob, "/pet/update_pet", "id", "" + Host.server().bindCollar(bob, "IMPR0012", "D01", "1.0"), "name", "Rex");
		post(bob, "/user/update_profile", "nearby", "true");
		// Only Rex's collar, IMPR0012, gets a location, 0.001 degrees in both latitude and
		// longitude from the device location set next; Max has none.
		Host.server().putLocation("IMPR0012", 22.531, 114.041, System.currentTimeMillis());
		LocationClient.setTestLocation(22.53, 114.04, 10);
		MainActivity main = login(ann);
		main.findViewById(R.id.rb_pet).performClick();
		main.findViewById(R.id.rb_nearby).performClick();
		ListView near = (ListView) main.findViewById(R.id.lv_nearby_pets);
		assertTrue(Host.idleUntil(() -> text(near).contains("Rex"), 10000));
		// Finds Rex's row by text; its index among the visible children is passed as the click
		// position.
		View rex = ChatTest.row(near, "Rex");
		near.performItemClick(rex, near.indexOfChild(rex), 0);
		assertTrue(Host.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null, 5000)); // after the server names the owner
		Activity profile = Host.follow(main);
		assertEquals("friend", profile.getIntent().getStringExtra("type"));
		ListView pets = (ListView) profile.findViewById(R.id.pet_list);
		// Both of Bob's pets are listed, not only the one tapped.
		assertTrue(Host.idleUntil(() -> pets.getChildCount() == 2, 5000));
		int chosen = profile.getResources().getColor(R.color.list_sel);
		// The pet the profile was opened on has the list_sel background; Bob's other pet does not.
		assertEquals(chosen, ((ColorDrawable) ChatTest.row(pets, "Rex").findViewById(R.id.pro_pet).getBackground()).getColor());
		assertNotEquals(chosen, ((ColorDrawable) ChatTest.row(pets, "Max").findViewById(R.id.pro_pet).getBackground()).getColor());

		profile.findViewById(R.id.btnChat).performClick();
		Activity chat = Host.follow(profile);
		// Opening the chat finishes the profile, and the chat's identify extra is Bob's account.
		assertTrue(chat instanceof ChatActivity && profile.isFinishing());
		assertEquals(bob, chat.getIntent().getStringExtra("identify"));
	}
}
