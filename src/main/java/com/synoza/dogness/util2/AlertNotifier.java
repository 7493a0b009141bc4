package com.synoza.dogness.util2;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

import com.synoza.dogness.R;
import com.synoza.dogness.api.AlertManager;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.dto.AlertDTO;

/**
 * Shows an alert (fence exit/entry, low power, firmware done) as a notification, rings and/or
 * vibrates as the pet's ring setting says, and, when asked, stores it in the alert log.
 */
public class AlertNotifier {
	private static final String CHANNEL_ID = "dogness_alert";
	// Same format as PetAlertSetActivity: ring name--#--sound switch--#--vibration switch
	private static final String SPLITE_STR = "--#--";

	private static AlertNotifier instance = null;
	private int notifyId = 0;

	private AlertNotifier() {
	}

	public static AlertNotifier getInstance() {
		if (instance == null) {
			instance = new AlertNotifier();
		}
		return instance;
	}

	/**
	 * @param ring the pet's ring setting; null or malformed means ling7_dogness, sound and vibration on
	 * @param isSave whether the alert goes into the alert log (AlertManager)
	 */
	public void showAlert(Context context, String msg, String ring, boolean isSave) {
		Context appContext = context.getApplicationContext();
		String ringName = "ling7_dogness";
		boolean sound = true;
		boolean vibra = true;
		if (ring != null) {
			String[] parts = ring.split(SPLITE_STR);
			if (parts.length == 3) {
				ringName = parts[0];
				sound = !"0".equals(parts[1]);
				vibra = !"0".equals(parts[2]);
			}
		}

		NotificationManager manager = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					appContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
			builder = new Notification.Builder(appContext, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(appContext);
		}
		builder.setSmallIcon(R.mipmap.ic_launcher)
				.setContentTitle(appContext.getString(R.string.app_name))
				.setContentText(msg)
				.setWhen(System.currentTimeMillis())
				.setAutoCancel(true);
		manager.notify(notifyId++, builder.build());

		if (sound) {
			RingtonePlayer player = RingtonePlayer.getInstance(appContext);
			int rid = player.findRingId(ringName);
			if (rid == -1) {
				rid = player.findRingId(null);
			}
			player.play(String.valueOf(rid));
		}
		if (vibra) {
			Vibrator vibrator = (Vibrator) appContext.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(new long[] { 0, 500, 300, 500 }, -1);
		}

		if (isSave) {
			AlertDTO alertDTO = new AlertDTO(System.currentTimeMillis(), msg);
			alertDTO.setUserName(UserService.getInstance().getUsername(appContext));
			AlertManager.getInstance().saveAlert(appContext, alertDTO);
		}
	}
}
