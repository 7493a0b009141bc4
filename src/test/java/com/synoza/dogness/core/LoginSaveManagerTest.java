package com.synoza.dogness.core;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.synoza.dogness.dto.LoginSaveUser;
import com.synoza.dogness.util.LoginSaveManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The accounts that the login screen offers: kept newest first, one per name, passwords whole. */
@RunWith(RobolectricTestRunner.class)
public class LoginSaveManagerTest {

	private static String names(List<LoginSaveUser> users) {
		StringBuilder sb = new StringBuilder();
		for (LoginSaveUser u : users) {
			sb.append(u.getName()).append('=').append(u.getPwd()).append(' ');
		}
		return sb.toString().trim();
	}

	@Test
	public void savedAccountsRoundTrip() {
		Context c = RuntimeEnvironment.getApplication();
		LoginSaveManager m = LoginSaveManager.getInstance();
		m.saveUser(c, "ann@example.com", "pw#1#2");
		m.saveUser(c, "13800138000", "secret");
		m.saveUser(c, "", "ignored");
		assertEquals("13800138000=secret ann@example.com=pw#1#2", names(m.getSavedUsers(c)));

		// Signing in again with the same name (any case) moves it to the front with the new password.
		m.saveUser(c, "ANN@example.com", "new#pw");
		assertEquals("ANN@example.com=new#pw 13800138000=secret", names(m.getSavedUsers(c)));

		m.removeSavedUser(c, "13800138000");
		assertEquals("ANN@example.com=new#pw", names(m.getSavedUsers(c)));

		// A password holding the record separator leaves the list loadable on the next save.
		m.saveUser(c, "bob@example.com", "a<>b");
		m.saveUser(c, "13800138000", "secret");
		assertEquals("13800138000", m.getSavedUsers(c).get(0).getName());
	}
}
