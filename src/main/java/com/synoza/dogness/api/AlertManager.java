package com.synoza.dogness.api;

import android.content.Context;

import com.synoza.dogness.dto.AlertDTO;
import com.synoza.dogness.util2.DbUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Alarm message operator
 */
public class AlertManager {

	/**
	 * Created on the first getInstance call.
	 */
	private static AlertManager instance = null;

	private AlertManager() {
	}

	public static AlertManager getInstance() {
		if (instance == null) {
			instance = new AlertManager();
		}
		return instance;
	}

	/**
	 * Get the current user's alerts, newest first, with a date header entry before each day's alerts
	 */
	public List<AlertDTO> getAlerts(Context context) {

		List<AlertDTO> list = new ArrayList<AlertDTO>();
		// Day headers break on month and day only; the year is not compared.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd");
		String username = UserService.getInstance().getUsername(context);

		try {
			// Doubling single quotes keeps the username inside the SQL string literal. The
			// descending order is what the grouping below depends on.
			List<AlertDTO> alerts = DbUtil.getDb(context).findAllByWhere(AlertDTO.class,
					"userName = '" + String.valueOf(username).replace("'", "''") + "' order by alertTime DESC");

			String time = dateFormat.format(alerts.get(0).getAlertTime());

			// A header entry takes the first alert's time and an empty second value. It comes
			// before that day's first alert.
			AlertDTO alertDTO1 = new AlertDTO(alerts.get(0).getAlertTime(), "");
			list.add(alertDTO1);
			list.add(alerts.get(0));

			for (int i = 1; i < alerts.size(); i++) {
				AlertDTO alert = alerts.get(i);
				// The rows are newest first, so a change of date starts the next day's group.
				if (!dateFormat.format(alert.getAlertTime()).equals(time)) {

					AlertDTO alertDTO = new AlertDTO(alerts.get(i).getAlertTime(), "");
					list.add(alertDTO);
					list.add(alerts.get(i));

					time = dateFormat.format(alerts.get(i).getAlertTime());

				} else {

					list.add(alerts.get(i));

				}
			}

		} catch (Exception e) {
			// no stored alerts: the list stays empty
		}

		return list;
	}

	/**
	 * Save the alert information
	 */
	public void saveAlert(Context context, AlertDTO alterDTO) {

		// A null alert is ignored.
		if(alterDTO != null){
			DbUtil.getDb(context).save(alterDTO);
		}
	}

	/**
	 * Delete time more than a week of message data
	 */
	public void deleteOldAlerts(Context context) {

		Date date = new Date();
		// 1000 * 3600 * 24 * 7 = 604,800,000 ms, worked out in long. Rows are removed when their
		// stored alertTime is below this millisecond value.
		long time = date.getTime() - ((long) 1000 * 3600 * 24 * 7);// seven days ago

		DbUtil.getDb(context).deleteByWhere(AlertDTO.class, "alertTime < " + time);
	}

}
