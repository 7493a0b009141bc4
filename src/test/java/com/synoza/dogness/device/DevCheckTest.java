/*
 * Runs the self-check screen from the Me tab against the backend and checks the verdict for the
 * app's server and each collar's row. openCheck opens the screen, and row binds one adapter
 * position into a fresh view holder so single rows can be read without scrolling the list. The
 * first test sets up three collars with different faults and checks each row's SIM, service,
 * power, signal and advice texts. The second test points ApiConfig at an unreachable port and
 * checks that only the network failure is shown, with no collar rows.
 */
package com.synoza.dogness.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.synoza.dogness.Host;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.api2.ApiConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.BackendServer;

/** The self-check from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class DevCheckTest {

	static Activity openCheck(MainActivity main) {
		main.findViewById(R.id.rb_me).performClick();
		main.findViewById(R.id.rl_dev_check).performClick();
		// Returns the activity started by the click on the check row.
		return Host.follow(main);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@SuppressWarnings("unchecked")
	static View row(RecyclerView list, int i) {
		RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.getAdapter();
		RecyclerView.ViewHolder h = a.createViewHolder(list, 0);
		a.bindViewHolder(h, i);
		return h.itemView;
	}

	@Test
	public void selfCheckAsksTheAppsServerThenListsEachCollar() {
		BackendServer s = Host.server();
		String user = "check1@example.com";
		s.addUser(user, "secret1");
		for (String qr : new String[] {"QRC1", "QRC2", "QRC3"}) {
			s.bindCollar(user, qr, "PW300S", "1.0.0");
		}
		// QRC1 keeps the defaults; QRC2 loses its SIM and reports power 10; QRC3's service ended
		// one second ago and it reports power 50. The rows are checked in that order.
		s.setSim("QRC2", false);
		s.putHeartbeat("QRC2", 10, false, 0, 0);
		s.setServiceEnd("QRC3", System.currentTimeMillis() - 1000);
		s.putHeartbeat("QRC3", 50, false, 0, 0);
		// The login helper is given QRC3, the last collar bound.
		Activity check = openCheck(VoiceTest.login(user, "QRC3"));
		RecyclerView list = check.findViewById(R.id.petlist);
		assertTrue(Host.idleUntil(() -> list.getAdapter().getItemCount() == 3, 8000));
		assertEquals(check.getString(R.string.check_net_ok), text(check.getWindow().getDecorView(), R.id.tv_check_net_result));
		assertEquals(View.GONE, check.findViewById(R.id.layout_check_net).getVisibility());

		View fine = row(list, 0), noSim = row(list, 1), expired = row(list, 2);
		assertEquals(check.getString(R.string.check_pet_normal), text(fine, R.id.tv_check_pet_sim));
		assertEquals(check.getString(R.string.check_pet_normal), text(fine, R.id.tv_check_pet_service));
		assertEquals(check.getString(R.string.high), text(fine, R.id.tv_check_pet_pwr));
		assertEquals(check.getString(R.string.high), text(fine, R.id.tv_check_pet_signal));
		// The advice text ends with a newline, so the check appends "\n" to the expected string.
		assertEquals(check.getString(R.string.check_nomal_advise) + "\n", text(fine, R.id.tv_check_pet_advise));

		assertEquals(check.getString(R.string.check_pet_invalid), text(noSim, R.id.tv_check_pet_sim));
		assertEquals(check.getString(R.string.low), text(noSim, R.id.tv_check_pet_pwr));
		assertEquals(check.getString(R.string.low), text(noSim, R.id.tv_check_pet_signal));
		assertEquals(check.getString(R.string.check_sim_invalid_advise) + "\n", text(noSim, R.id.tv_check_pet_advise));

		assertEquals(check.getString(R.string.check_pet_invalid), text(expired, R.id.tv_check_pet_service));
		// Power 50 shows as middle, between 10 (low) and the default collar's high.
		assertEquals(check.getString(R.string.middle), text(expired, R.id.tv_check_pet_pwr));
		assertEquals(check.getString(R.string.check_server_invalid_advise) + "\n", text(expired, R.id.tv_check_pet_advise));
	}

	@Test
	public void withTheAppsServerUnreachableTheNetworkIsReportedBad() {
		Host.server().addUser("check2@example.com", "secret1");
		Host.server().bindCollar("check2@example.com", "QRC4", "PW300S", "1.0.0");
		MainActivity main = VoiceTest.login("check2@example.com", "QRC4");
		// The field is read and set directly and restored in finally, since it is static and
		// shared by later tests.
		String server = ApiConfig.serverIp;
		// Port 1 on localhost is expected to refuse connections, so the server check fails
		// quickly.
		ApiConfig.serverIp = "http://127.0.0.1:1";
		try {
			Activity check = openCheck(main);
			TextView result = check.findViewById(R.id.tv_check_net_result);
			assertTrue(Host.idleUntil(() -> check.getString(R.string.check_net_bad).contentEquals(result.getText()), 10000));
			assertEquals(View.VISIBLE, check.findViewById(R.id.layout_check_net).getVisibility());
			// When the app's server is unreachable, no collar rows are listed.
			assertEquals(0, ((RecyclerView) check.findViewById(R.id.petlist)).getAdapter().getItemCount());
		} finally {
			ApiConfig.serverIp = server;
		}
	}
}
