/*
 * Shows one-off prompts on the home screen for a logged-in user with at least one pet. A birthday
 * dialog appears for each pet whose birthday is today, at most once per calendar day through a
 * stored timestamp. The firmware update screen opens at most once per process, because its flag is
 * static.
 */
package com.synoza.dogness.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.activity.DevUpSysActivity;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.fragment.base.BaseControl;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.SharedPrefUtil;
import com.synoza.dogness.util2.StringUtil;
import com.synoza.dogness.widget.ConfirmDialog3;

import java.util.List;

public class HomePromptBiz extends BaseControl {

	private Activity act; // activity
	private View inflaterView;
	
	/**
	 * Per-instance flag that, together with the stored "toopBirthday" timestamp, stops repeated
	 * birthday checks.
	 */
	private boolean isToopBirthday = false;
	
	/**
	 * Static, so it survives new instances. It is set before the loop, so the firmware check does
	 * not run again even when no pet needs an update.
	 */
	public static boolean isToopUpDev = false;
	private HomeFragment homeFragment;
	
	public HomePromptBiz(View contentView, Activity act, HomeFragment fragment) {
		super(contentView);

		inflaterView = contentView;
		this.act = act;
		this.homeFragment = fragment;
	}


	public void toopBirthday(List<PetDTO> petList) {
		if (!isToopBirthday && petList != null && petList.size() != 0) {
			if (!StringUtil.isEmpty(UserService.getInstance().getToken(act))) {
				// If the stored time falls today, the prompts were already handled. Otherwise one
				// dialog opens per matching pet, so two pets born today give two dialogs. The
				// current time is then stored even when no pet matched.
				long lToday = SharedPrefUtil.getLong(act, "toopBirthday", 0L);
				isToopBirthday = DateUtil.isToday(lToday);
				if (!isToopBirthday) {

					for (PetDTO petDTO : petList) {
						long birthday = petDTO.getBirthday();
						boolean isbirthday = DateUtil.isBirthday(birthday);
						if (isbirthday) {
							String title = String.format(
									act.getString(R.string.toop_birthday),
									petDTO.getName());
							ConfirmDialog3 confirmOneBtnDialog = new ConfirmDialog3(act);
							confirmOneBtnDialog.show(title, "",
									act.getString(R.string.ok));

						}
					}
					isToopBirthday = true;
					SharedPrefUtil.putLong(act, "toopBirthday", System.currentTimeMillis());
				}
			}
		}
	}
	
	public void toopUpDev(List<PetDTO> petList) {
		if (!isToopUpDev && AppState.getSysConfig() != null && petList != null && petList.size() != 0) {
			if (!StringUtil.isEmpty(UserService.getInstance().getToken(act))) {
				isToopUpDev = true;

				for (int i = 0; i < petList.size(); i++) {
					PetDTO petDTO = petList.get(i);
					int iVer = AppState.checkFirmwareVersion(petDTO);

					// Opens the update screen for the first pet whose checkFirmwareVersion result
					// is 0 or 1. The break keeps it to one launch.
					if (iVer == 0 || iVer == 1) {
						Intent intent = new Intent(act,
								DevUpSysActivity.class);
						homeFragment.startActivity(intent);
						break;
					}
				}
			}
		}
	}
}
