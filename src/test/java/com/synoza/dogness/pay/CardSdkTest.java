package com.synoza.dogness.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;

import com.garnodex.ui.CreditCardActivity;
import com.garnodex.ui.MethodsActivity;
import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.api.PaymentManager;
import com.synoza.dogness.dto.TerminalDataDTO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Job 3: the card SDK as PaymentManager uses it; its result reaches PaymentManager's callback. */
@RunWith(RobolectricTestRunner.class)
public class CardSdkTest {

	static TerminalDataDTO terminal() {
		TerminalDataDTO t = new TerminalDataDTO();
		t.setAccount("merchant-test");
		t.setTerminal("T0001");
		t.setCode("test-secure-code");
		t.setTestMode(true);
		t.setCallbackUrl(Host.server().baseUrl() + "/order/notify");
		return t;
	}

	/** The card form that the SDK opened from the given screen: through the method list, unless it saved one. */
	static Activity cardForm(Activity from) {
		Activity next = Host.follow(from);
		if (next instanceof MethodsActivity) {
			assertTrue(Host.idleUntil(next::isFinishing, 10000));
			next = Host.follow(next);
		}
		assertTrue(String.valueOf(next), next instanceof CreditCardActivity);
		return next;
	}

	/** Fills the card form with a valid card (a Visa number, next year, CVV, name). */
	static void fillCard(Activity card, String number) {
		((EditText) card.findViewById(R.id.card_no)).setText(number);
		((Spinner) card.findViewById(R.id.spinner_month)).setSelection(6);
		((Spinner) card.findViewById(R.id.spinner_year)).setSelection(2);
		((EditText) card.findViewById(R.id.secure_code)).setText("123");
		((EditText) card.findViewById(R.id.card_name)).setText("Ann Payer");
	}

	@Test
	public void resultReachesPaymentManager() {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		host.deleteFile("oceanpaymentmethod.data"); // as installed: no method list saved yet
		List<String> results = new ArrayList<String>();
		PaymentManager pm = new PaymentManager(host, terminal(), (code, msg) -> results.add(code + " " + msg));

		// first payment: the method list (from the gateway) → the card form → the user cancels: -1
		pm.startPayment("4.99", "T-1", "USD", "");
		Activity methods = Host.follow(host);
		assertTrue(methods instanceof MethodsActivity);
		assertTrue(Host.idleUntil(methods::isFinishing, 10000));
		Activity card = Host.follow(methods);
		assertTrue(card instanceof CreditCardActivity);
		card.findViewById(R.id.actionBarLeftButton).performClick();
		assertTrue(results.isEmpty());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.idleUntil(() -> !results.isEmpty(), 2000);
		assertEquals("[-1 ]", results.toString());
		assertTrue(card.isFinishing());

		// second payment: the saved method list opens the card form at once → the gateway declines: 0
		results.clear();
		pm.startPayment("4.99", "T-2", "USD", "");
		card = Host.follow(host);
		assertTrue(card instanceof CreditCardActivity);
		fillCard(card, "5555555555554444");
		card.findViewById(R.id.payNowRelativeLayout).performClick();
		assertTrue(Host.idleUntil(() -> !results.isEmpty(), 10000));
		assertEquals(1, results.size());
		String r = results.get(0);
		assertTrue(r, r.startsWith("0 [{") && r.contains("payment_status=0") && r.contains("order_number=T-2"));
		assertEquals(26, shadowOf(card).getResultCode());
	}
}
