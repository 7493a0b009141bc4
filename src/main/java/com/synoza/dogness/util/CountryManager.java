/*
 * Keeps one process-wide list of CountryDTOs, fetched from the server and then reused, and matches
 * the device's country against it. loadCountries answers from the cached static list when it is
 * non-empty. Otherwise it asks UserManager for the list localized by DateUtil.getCountryCode and
 * caches whatever succeeds. getCurrentCountry only searches that cache, so it returns null until a
 * load has succeeded.
 */
package com.synoza.dogness.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api.UserManager;
import com.synoza.dogness.dto.CountryDTO;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class CountryManager {

	private static CountryManager INSTANCE = new CountryManager();
	private static List<CountryDTO> countries = new ArrayList<CountryDTO>();

	private CountryManager() {
	}

	public static CountryManager getInstance() {

		return INSTANCE;
	}

	public void loadCountries(final Context cxt, final ResultCallback callBack) {

		if (countries != null && countries.size() > 0) {

			// The cached path calls only onSuccess, never onStart.
			callBack.onSuccess(countries);

		} else {

			try {
				final String langStr = DateUtil.getCountryCode(cxt);

				UserManager.getInstance().getCountryList(cxt, langStr, new ResultCallback() {
					@Override
					public void onStart() {
						callBack.onStart();
					}

					@Override
					public void onSuccess(Object data) {
						// Replacing the static list here makes later loads and getCurrentCountry
						// lookups use this result.
						countries = (List<CountryDTO>) data;
						callBack.onSuccess(data);
					}

					@Override
					public void onError(int status) {
						callBack.onError(status);
					}
				});
			} catch (Exception e) {
				// If the request cannot be started, the exception is printed and callBack receives
				// no call at all.
				e.printStackTrace();
			}

		}

	}

	public CountryDTO getCurrentCountry(Context cxt) {

		CountryDTO selCountry = null;
		String countryStr = getSimCountryIso(cxt);
		// The SIM country ISO is tried first; the locale's country is used only when the SIM code
		// is empty or unmatched.
		selCountry = findCountryByCode(countryStr);
		if (selCountry == null) {
			countryStr = getLocaleCountry(cxt);

			selCountry = findCountryByCode(countryStr);
			selCountry = selCountry != null ? selCountry : null;

		}

		return selCountry;
	}

	/** 从已在列表中查找指定国家 */
	private CountryDTO findCountryByCode(String countryStr) {

		if (!StringUtil.isNullOrEmpty(countryStr)) {

			for (CountryDTO dto : countries) {

				// Codes match case-insensitively, so a lowercase SIM ISO such as us matches a
				// stored US.
				if (countryStr.equalsIgnoreCase(dto.getCode())) {

					return dto;
				}

			}

		}

		return null;
	}

	private String getSimCountryIso(Context cxt) {
		TelephonyManager manager = (TelephonyManager) cxt.getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getSimCountryIso();
	}

	private String getLocaleCountry(Context cxt) {
		return cxt.getResources().getConfiguration().locale.getCountry();
	}
}
