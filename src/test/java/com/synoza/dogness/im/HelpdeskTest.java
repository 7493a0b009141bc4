/*
 * Drives the Me tab's feedback row into the helpdesk chat, sends one message and checks that a
 * completedfeedback broadcast is on record once the chat hands its result back. Accounts, login
 * and text extraction come from ChatTest, and the backend post comes from ProfileTest. The steps
 * run in a fixed order: set the nickname, log in, wait for the Me tab, open the chat, type and
 * send, then finish the chat and return its result to main.
 */
package com.synoza.dogness.im;

import static com.synoza.dogness.im.ChatTest.login;
import static com.synoza.dogness.im.ChatTest.seed;
import static com.synoza.dogness.im.ChatTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.hyphenate.chat.ChatClient;
import com.hyphenate.helpdesk.easeui.ui.ChatActivity;
import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.fragment.MeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class HelpdeskTest {
	/**
	 * Depth-first pre-order search: v itself wins if it is a c, otherwise children are searched in
	 * index order and the first hit returns; null when nothing matches. The clicks below therefore
	 * go to whichever EditText or Button comes first in that order.
	 */
	static <T extends View> T find(View v, Class<T> c) {
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	@Test
	public void feedbackEntryOpensTheHelpdeskChat() throws Exception {
		String ann = "Ann_help@x.com";
		seed(ann);
		// Sets the nickname on the backend before login so the Me tab has a distinct string,
		// Annie, to wait for.
		ProfileTest.post(ann, "/user/update_profile", "nick_name", "Annie");
		MainActivity main = login(ann);
		main.findViewById(R.id.rb_me).performClick();
		assertTrue(Host.idleUntil(() -> text(main.meFragment.getView()).contains("Annie"), 5000)); // the tab has loaded the user
		main.findViewById(R.id.rl_feedback).performClick();
		Activity help = Host.follow(main);
		assertTrue(help instanceof ChatActivity);
		// The chat receives the account name as its nick-name extra, not the nickname Annie.
		assertEquals(ann, help.getIntent().getStringExtra(ChatActivity.EXTRA_NICK_NAME));
		View root = help.getWindow().getDecorView();
		// The kefu_chedule text opens the window before any message appears.
		assertTrue(text(root).startsWith(help.getString(R.string.kefu_chedule)));
		find(root, EditText.class).setText("My collar is offline");
		find(root, Button.class).performClick();
		// The click records the message in ChatClient under MeFragment.KefuNumber at once, as the
		// only message there; the bubble on screen needs idling, which the next line does.
		assertEquals(Collections.singletonList("My collar is offline"), ChatClient.getInstance().getMessages(MeFragment.KefuNumber));
		assertTrue(Host.idleUntil(() -> text(root).contains("My collar is offline"), 5000));

		// The broadcast is checked only after the chat is finished and its result has gone back to
		// main.
		help.finish();
		Host.returnResult(help, main);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.dogchain.completedfeedback".equals(i.getAction())));
	}
}
