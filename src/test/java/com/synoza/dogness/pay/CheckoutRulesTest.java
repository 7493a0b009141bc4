/*
 * Checks the plan checkout screen reached through PayTest.checkout. With no checked pet the total
 * is 0.0 and the pay button is disabled. The method popup offers only Alipay and WeChat on the CNY
 * plan at position 0, and only the card on the USD plan at position 4. A refused method creates no
 * server order. Every test in the class runs on a w480dp-h2400dp screen.
 */
package com.synoza.dogness.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The checkout screen's rules: something to pay for, and the methods that the currency and the phone allow. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class CheckoutRulesTest {

	/**
	 * Reads the total as shown, formatted like "15.0".
	 */
	private static String total(Activity detail) {
		return ((TextView) detail.findViewById(R.id.countMoney)).getText().toString();
	}

	@Test
	public void nothingToPayWithoutACheckedPet() {
		MainActivity main = PlansTest.login("nopet@example.com");
		// Plan 0 with zero pets expected, since this account binds no collar.
		Activity detail = PayTest.checkout(main, 0, 0);
		assertTrue(Host.idleUntil(() -> detail.findViewById(R.id.ll_no_pet).getVisibility() == View.VISIBLE, 10000));
		assertEquals("0.0", total(detail));
		assertFalse(detail.findViewById(R.id.pay_money_btn).isEnabled());
	}

	@Test
	public void methodsFollowCurrencyAndInstalledApps() {
		// One collar, ME0001, gives the account exactly one pet.
		MainActivity main = PlansTest.login("methods@example.com", "ME0001");
		// Version 76 is refused further down, while PayTest's 77 gets through.
		PayTest.install("com.eg.android.AlipayGphone", 76);

		// CNY: the one pet unchecked leaves nothing to pay
		Activity detail = PayTest.checkout(main, 0, 1);
		// One checked pet at 15.0 gives 15.0.
		assertEquals("15.0", total(detail));
		ListView pets = detail.findViewById(R.id.playlist);
		// A tap toggles the row's check: 15.0 drops to 0.0 with pay disabled, and the second tap
		// re-enables pay.
		shadowOf(pets).performItemClick(0);
		assertEquals("0.0", total(detail));
		assertFalse(detail.findViewById(R.id.pay_money_btn).isEnabled());
		shadowOf(pets).performItemClick(0);
		assertTrue(detail.findViewById(R.id.pay_money_btn).isEnabled());

		// CNY: Alipay and WeChat only; an Alipay too old and no WeChat are refused without an order
		detail.findViewById(R.id.pay_money_btn).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// The card row is hidden for the CNY plan.
		assertEquals(View.GONE, popup.findViewById(R.id.qianhaipayLayout).getVisibility());
		popup.findViewById(R.id.alipayLayout).performClick();
		// A too-old Alipay and a missing WeChat give the same toast.
		assertEquals("The payment app is not installed", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		popup.findViewById(R.id.weixinpayLayout).performClick();
		assertEquals("The payment app is not installed", ShadowToast.getTextOfLatestToast());
		// Idles so that any order request would have reached the server before the empty check.
		Host.idle(500);
		assertTrue(Host.server().orders("methods@example.com").isEmpty());
		popup.findViewById(R.id.cancelLayout).performClick();
		// The popup and the screen are closed before the USD plan is opened.
		detail.finish();

		// USD: the card only
		detail = PayTest.checkout(main, 4, 1);
		// Plan 4 for one pet gives 49.99.
		assertEquals("49.99", total(detail));
		detail.findViewById(R.id.pay_money_btn).performClick();
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(View.GONE, popup.findViewById(R.id.alipayLayout).getVisibility());
		assertEquals(View.GONE, popup.findViewById(R.id.weixinpayLayout).getVisibility());
		assertEquals(View.VISIBLE, popup.findViewById(R.id.qianhaipayLayout).getVisibility());
		// Opening the popup starts no activity.
		assertNull(shadowOf(detail).getNextStartedActivity());
	}
}
