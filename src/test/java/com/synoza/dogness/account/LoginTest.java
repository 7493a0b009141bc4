package com.synoza.dogness.account;

import static org.junit.Assert.assertNotNull;

import com.synoza.dogness.Host;
import com.synoza.dogness.api.UserService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Test
	public void logsInFromTheStart() {
		Host.server().addUser("ann@example.com", "secret1");
		Host.login("ann@example.com", "secret1");
		assertNotNull(UserService.getInstance().getToken(org.robolectric.RuntimeEnvironment.getApplication()));
	}
}
