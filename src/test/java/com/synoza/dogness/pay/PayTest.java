/*
 * Pays for plans end to end and supplies helpers shared with CheckoutRulesTest and its neighbours.
 * checkout walks from the Me tab through the plans list to PayDetailActivity, payWith picks a row
 * in the method popup, install registers payment apps in Robolectric's package manager, and prompt
 * and confirmResult accept the "Payment finished" dialog to land on PayResultActivity. The single
 * test pays three times in order and reads the server's orders by index 0, 1 and 2, so each
 * payment must add exactly one order in that sequence.
 */
package com.synoza.dogness.pay;

import static com.synoza.dogness.pay.PlansTest.screen;
import static com.synoza.dogness.pay.PlansTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garnodex.GarnoDex;
import com.google.gson.JsonObject;
import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.activity.PayDetailActivity;
import com.synoza.dogness.activity.PayResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Job 2: paying for a plan, from the plans list: Alipay and WeChat for CNY, the card SDK for other currencies. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class PayTest {

	/** Me tab → plans → the plan at the position → its checkout screen, with the user's pets loaded. */
	static Activity checkout(MainActivity main, int position, int pets) {
		main.findViewById(R.id.rb_me).performClick();
		Host.idle(300);
		main.findViewById(R.id.rl_play_money).performClick();
		Activity list = Host.follow(main);
		ListView lv = list.findViewById(R.id.playlist);
		// The plans list must hold exactly five plans before the position is tapped; the tests use
		// positions 0, 3 and 4.
		assertTrue(Host.idleUntil(() -> lv.getAdapter().getCount() == 5, 10000));
		shadowOf(lv).performItemClick(position);
		Activity detail = Host.follow(list);
		assertTrue(detail instanceof PayDetailActivity);
		ListView petList = detail.findViewById(R.id.playlist);
		// pets is the exact row count expected in the checkout's pet list, which reuses the
		// playlist id.
		assertTrue(Host.idleUntil(() -> petList.getAdapter().getCount() == pets, 10000));
		Host.idle(100);
		return detail;
	}

	/** Pay button → the method popup → the given method. */
	static void payWith(Activity detail, int method) {
		detail.findViewById(R.id.pay_money_btn).performClick();
		// method is a row id in the popup: alipayLayout, weixinpayLayout or qianhaipayLayout.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(method).performClick();
	}

	static void install(String pkg, int versionCode) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = versionCode;
		// The app sees the package as installed with this versionCode.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
	}

	static Dialog prompt() {
		Dialog d = ShadowDialog.getLatestDialog();
		// null when there is no dialog, it is not showing, or it has no tv_title.
		TextView title = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_title);
		// Only a dialog whose title starts with "Payment finished" counts.
		return title != null && title.getText().toString().startsWith("Payment finished") ? d : null;
	}

	/** The one-button "payment finished" prompt → the payment history. */
	static Activity confirmResult(Activity detail) {
		assertTrue(Host.idleUntil(() -> prompt() != null, 10000));
		Dialog d = prompt();
		// Its btn_right finishes the checkout and opens PayResultActivity.
		d.findViewById(R.id.btn_right).performClick();
		assertTrue(detail.isFinishing());
		Activity result = Host.follow(detail);
		assertTrue(result instanceof PayResultActivity);
		return result;
	}

	@Test
	public void paysForAPlan() {
		MainActivity main = PlansTest.login("payer@example.com", "PY0001", "PY0002");
		// Alipay at 77 and WeChat installed, so neither is refused as in CheckoutRulesTest.
		install("com.eg.android.AlipayGphone", 77);
		install("com.tencent.mm", 501);

		// CNY plan, 15.00 a pet: both pets checked, 30; one unchecked, 15
		Activity detail = checkout(main, 0, 2);
		// Two checked pets at 15.0 each give 30.0.
		assertEquals("30.0", ((TextView) detail.findViewById(R.id.countMoney)).getText().toString());
		ListView pets = detail.findViewById(R.id.playlist);
		// Unchecking pet 1 gives 15.0; the next tap checks it again, so the Alipay order covers
		// both pets, as asserted a few lines down.
		shadowOf(pets).performItemClick(1);
		assertEquals("15.0", ((TextView) detail.findViewById(R.id.countMoney)).getText().toString());
		shadowOf(pets).performItemClick(1);

		payWith(detail, R.id.alipayLayout);
		Activity result = confirmResult(detail);
		List<JsonObject> orders = Host.server().orders("payer@example.com");
		assertEquals(1, orders.size());
		JsonObject o = orders.get(0);
		assertEquals("alipay", o.get("pay_type").getAsString());
		assertEquals("30.0", o.get("total_money").getAsString());
		// The order stays at status -1 after the prompt is confirmed.
		assertEquals(-1, o.get("status").getAsInt());
		assertEquals(2, o.getAsJsonArray("detail").get(0).getAsJsonObject().getAsJsonArray("pets").size());
		// The order number is followed by "\nDate" in the history row.
		waitFor(result, o.get("order_number").getAsString() + "\nDate");
		result.finish();

		detail = checkout(main, 0, 2);
		payWith(detail, R.id.weixinpayLayout);
		Activity wx = detail;
		// Waits until the checkout has started the next screen.
		assertTrue(Host.idleUntil(() -> shadowOf(wx).peekNextStartedActivity() != null, 10000));
		// WeChat answers "cancelled" to the app's entry screen, which tells the checkout
		assertTrue(Host.follow(detail).isFinishing());
		result = confirmResult(detail);
		// The WeChat order is the second order, at index 1.
		o = Host.server().orders("payer@example.com").get(1);
		assertEquals("weixin", o.get("pay_type").getAsString());
		assertEquals(-1, o.get("status").getAsInt());
		String number = o.get("order_number").getAsString(), rows = waitFor(result, number);
		// The fifth line of the row, counting from the order number, is the status.
		assertEquals("Not paid", rows.substring(rows.indexOf(number)).split("\n")[4]);
		result.finish();

		// USD plan: card SDK, method list → card form → declined → result screen
		detail = checkout(main, 3, 2);
		// Plan 3 with two pets gives 9.98, as checked below.
		payWith(detail, R.id.qianhaipayLayout);
		Activity d = detail;
		assertTrue(Host.idleUntil(() -> shadowOf(d).peekNextStartedActivity() != null, 10000));
		Activity card = CardSdkTest.cardForm(detail);
		o = Host.server().orders("payer@example.com").get(2);
		assertEquals("qianhai", o.get("pay_type").getAsString());
		assertEquals("9.98", o.get("total_money").getAsString());
		// The SDK's request carries the terminal account and the server's own order number.
		assertEquals("merchant-test", GarnoDex.getInstance().getReqInfoValue("account"));
		assertEquals(o.get("order_number").getAsString(), GarnoDex.getInstance().getReqInfoValue("order_number"));

		((EditText) card.findViewById(R.id.card_no)).setText("4111111111111112");
		((Spinner) card.findViewById(R.id.spinner_month)).setSelection(12);
		((Spinner) card.findViewById(R.id.spinner_year)).setSelection(2);
		((EditText) card.findViewById(R.id.secure_code)).setText("123");
		((EditText) card.findViewById(R.id.card_name)).setText("Ann Payer");
		// 4111111111111112 is refused as an invalid card number, and the form stays open.
		card.findViewById(R.id.payNowRelativeLayout).performClick();
		Host.idle(300);
		assertEquals("The card number is not valid", ((TextView) card.findViewById(R.id.card_no_tip)).getText().toString());
		assertFalse(card.isFinishing());

		((EditText) card.findViewById(R.id.card_no)).setText("4111111111111111");
		// The field regroups the typed digits in blocks of four.
		assertEquals("4111 1111 1111 1111", ((EditText) card.findViewById(R.id.card_no)).getText().toString());
		card.findViewById(R.id.payNowRelativeLayout).performClick();
		assertTrue(Host.idleUntil(card::isFinishing, 10000));
		// The card screen ends with result code 26, as on a decline in CardSdkTest.
		assertEquals(26, shadowOf(card).getResultCode());
		result = confirmResult(detail);
		o = Host.server().orders("payer@example.com").get(2);
		// A declined card leaves the order at status -1.
		assertEquals(-1, o.get("status").getAsInt());
		waitFor(result, o.get("order_number").getAsString());
		// The row reads "Not paid", then "Plan", then "Plus 1 month".
		assertTrue(screen(result), screen(result).contains("Not paid\nPlan\nPlus 1 month"));
	}
}
