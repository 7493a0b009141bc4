package com.synoza.dogness.account;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.synoza.dogness.Host;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/** Around each account screen test: the phone has granted location and storage; requests still under way finish inside the test. */
public abstract class AccountScreenTest {
	@Before
	public void locationAllowed() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void settle() {
		Host.idle(1000);
	}
}
