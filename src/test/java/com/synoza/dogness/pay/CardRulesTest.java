package com.synoza.dogness.pay;

import static com.synoza.dogness.pay.CardSdkTest.fillCard;
import static com.synoza.dogness.pay.CardSdkTest.terminal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garnodex.GarnoDex;
import com.garnodex.ui.MethodsActivity;
import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.api.PaymentManager;
import com.synoza.dogness.dto.TerminalDataDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The card SDK's rules: what the card form refuses, what the SDK refuses before any screen, backing out. */
@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {

	private final List<String> results = new ArrayList<String>();

	private PaymentManager payment(Activity host, TerminalDataDTO t) {
		return new PaymentManager(host, t, (code, msg) -> results.add(code + " " + msg));
	}

	private static String tip(Activity card, int id) {
		TextView t = card.findViewById(id);
		return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
	}

	private static void pay(Activity card) {
		card.findViewById(R.id.payNowRelativeLayout).performClick();
		Host.idle(200);
	}

	@Test
	public void cardFormRefusesBadInput() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		payment(host, terminal()).startPayment("4.99", "R-1", "USD", "");
		Activity card = CardSdkTest.cardForm(host);

		// nothing filled in: every field says what it lacks at once
		pay(card);
		assertEquals("Please enter the card number", tip(card, R.id.card_no_tip));
		assertEquals("Please choose the expiry month", tip(card, R.id.year_month_tip));
		assertEquals("Please enter the security code", tip(card, R.id.cvv_tip));
		assertEquals("Please enter the name on the card", tip(card, R.id.card_name_tip));

		// passes the Luhn check but is no brand the gateway takes (a Diners number)
		fillCard(card, "30569309025904");
		pay(card);
		assertEquals("The card number is not valid", tip(card, R.id.card_no_tip));
		assertEquals("", tip(card, R.id.cvv_tip) + tip(card, R.id.card_name_tip) + tip(card, R.id.year_month_tip));

		// American Express wants four CVV digits
		fillCard(card, "378282246310005");
		pay(card);
		assertEquals("", tip(card, R.id.card_no_tip));
		assertEquals("The security code is not valid", tip(card, R.id.cvv_tip));
		((EditText) card.findViewById(R.id.secure_code)).setText("1234");

		// a year but no month; then a month already past
		((Spinner) card.findViewById(R.id.spinner_month)).setSelection(0);
		pay(card);
		assertEquals("", tip(card, R.id.cvv_tip));
		assertEquals("Please choose the expiry month", tip(card, R.id.year_month_tip));
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		if (month > 1) {
			((Spinner) card.findViewById(R.id.spinner_month)).setSelection(month - 1);
			((Spinner) card.findViewById(R.id.spinner_year)).setSelection(1);
			pay(card);
			assertEquals("The card has expired", tip(card, R.id.year_month_tip));
		}

		// none of it reached the gateway or the caller
		assertFalse(card.isFinishing());
		assertTrue(results.isEmpty());
		assertNull(GarnoDex.getInstance().getReqInfoValue("card_number"));
	}

	@Test
	public void sdkRefusesBadSettingsAndRequests() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();

		// terminal data without an account: PaymentManager hears a failure, no screen opens
		TerminalDataDTO t = terminal();
		t.setAccount(null);
		payment(host, t).startPayment("4.99", "R-2", "USD", "");
		assertEquals("[0 ]", results.toString());
		assertNull(shadowOf(host).getNextStartedActivity());

		// a request the SDK refuses, as its listener hears it
		List<String> heard = new ArrayList<String>();
		GarnoDex.GarnoDexListener l = (data, isErr, err) -> heard.add(err.get("errorCode") + ": " + err.get("desc"));
		GarnoDex g = GarnoDex.getInstance();
		g.setAccount("merchant-test");
		Map<String, String> req = request();
		req.put("order_number", " ");
		g.startPayWithParams(host, req, l);
		req = request();
		req.put("createQuickPay", "1");
		g.startPayWithParams(host, req, l);
		req = request();
		req.remove("billing_city");
		g.startPayWithParams(host, req, l);
		g.startPayWithParams(host, new HashMap<String, String>(), l);
		assertEquals("[OPErrorCodeRequestInvalid: Invalid order_number field, OPErrorCodeRequestInvalid: Invalid customer_id field,"
				+ " OPErrorCodeRequestInvalid: Invalid billing_city field,"
				+ " OPErrorCodeSDKSettings: oceaPayReqInfo is null or oceaPayReqInfo size() == 0]", heard.toString());
		assertNull(shadowOf(host).getNextStartedActivity());

		// no method asked for, optional fields left out: they get their defaults, the gateway's method list
		// shows; backing out of it is a user cancel
		req = request();
		req.remove("billing_state");
		req.put("methods", "");
		heard.clear();
		g.startPayWithParams(host, req, l);
		assertEquals("", req.get("billing_state"));
		Activity methods = Host.follow(host);
		assertTrue(methods instanceof MethodsActivity);
		String s = PlansTest.waitFor(methods, "Credit Card");
		assertFalse(s, methods.isFinishing());
		methods.findViewById(R.id.actionBarLeftButton).performClick();
		assertEquals("[OPErrorCodeUserCancel: GarnoDex UserCancel]", heard.toString());
		assertEquals(26, shadowOf(methods).getResultCode());
		assertTrue(methods.isFinishing());
	}

	/** The request PaymentManager makes, less what it fills from the user. */
	private static Map<String, String> request() {
		Map<String, String> r = new HashMap<String, String>();
		r.put("backUrl", "http://127.0.0.1/order/notify");
		r.put("order_number", "R-9");
		r.put("order_currency", "USD");
		r.put("order_amount", "4.99");
		for (String k : new String[] {"billing_firstName", "billing_lastName", "billing_email", "billing_phone", "billing_country",
				"billing_state", "billing_city", "billing_address", "billing_zip"}) {
			r.put(k, "N/A");
		}
		r.put("methods", "Credit Card");
		return r;
	}
}
