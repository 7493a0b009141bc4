package com.synoza.dogness.util2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.synoza.dogness.R;
import com.synoza.dogness.util.LanguageManager;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time formatting, the language code sent to the server, and a few screen helpers.
 */
public class DateUtil {
	private static final long FAST_CLICK_INTERVAL = 500;
	private static long lastClickTime;
	private static ProgressDialog progressDialog;

	public static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	public static String format(long time, String pattern) {
		return format(pattern, time);
	}

	public static String formatDate(String pattern, long time) {
		return format(pattern, time);
	}

	public static String formatDate(long time, String pattern) {
		return format(pattern, time);
	}

	/** "Today", "Yesterday", or the day of the week, for a day header. */
	public static String formatDate(Date date, Context context) {
		if (DateUtils.isToday(date.getTime())) {
			return context.getString(R.string.today);
		}
		if (DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS)) {
			return context.getString(R.string.yesterday);
		}
		return new SimpleDateFormat("EEEE", context.getResources().getConfiguration().locale).format(date);
	}

	public static String formatTime(String pattern, long time) {
		return format(pattern, time);
	}

	public static String formatTime(long time, String pattern) {
		return format(pattern, time);
	}

	/** Time elapsed since startTime, as HH:mm:ss. */
	public static String formatTime(long startTime) {
		return formatElapsed(System.currentTimeMillis() - startTime);
	}

	/** The clock time in the device's 12/24-hour setting. */
	public static String formatTime(Context context, long time) {
		return android.text.format.DateFormat.getTimeFormat(context).format(new Date(time));
	}

	/** A duration in ms as HH:mm:ss (hours may pass 24). */
	public static String formatElapsed(long duration) {
		if (duration < 0) {
			duration = 0;
		}
		long seconds = duration / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	/** A duration in minutes as hours, e.g. 180 gives "3" and 90 gives "1.5". */
	public static String formatDuration(long minutes) {
		if (minutes % 60 == 0) {
			return String.valueOf(minutes / 60);
		}
		return String.format(Locale.US, "%.1f", minutes / 60.0);
	}

	/** Time of day parsed with the pattern (e.g. "HH:mm"), as ms on 1 Jan 1970 in the default zone. */
	public static long parseTime(String pattern, String time) {
		try {
			return new SimpleDateFormat(pattern).parse(time).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/** The date offset days before today, in the given format. */
	public static String getDateByOffset(int offset, SimpleDateFormat sdf) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -offset);
		return sdf.format(calendar.getTime());
	}

	/** Whole days from the time given until now. */
	public static int daysSince(long time) {
		return (int) ((System.currentTimeMillis() - time) / DateUtils.DAY_IN_MILLIS);
	}

	/** Full years from the birthday until today. */
	public static int calculateAge(long birthday) {
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(birthday);
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
						&& now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}

	public static boolean isToday(long time) {
		return DateUtils.isToday(time);
	}

	/** Month and day of the birthday are today's. */
	public static boolean isBirthday(long birthday) {
		if (birthday <= 0) {
			return false;
		}
		Calendar birth = Calendar.getInstance();
		birth.setTimeInMillis(birthday);
		Calendar now = Calendar.getInstance();
		return birth.get(Calendar.MONTH) == now.get(Calendar.MONTH)
				&& birth.get(Calendar.DAY_OF_MONTH) == now.get(Calendar.DAY_OF_MONTH);
	}

	/** True when called again within half a second. */
	public static synchronized boolean isFastClick() {
		long now = System.currentTimeMillis();
		boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
		lastClickTime = now;
		return fast;
	}

	/** Makes the calendar use the app's language. */
	public static void initCalendar(Context context) {
		Locale.setDefault(context.getResources().getConfiguration().locale);
	}

	/** The language code that the server takes: zh, hk, de, fr or en. */
	public static String getLanguage(Context context) {
		String lan = LanguageManager.getSavedLanguage(context);
		if (!"default".equals(lan)) {
			return lan;
		}
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		if ("zh".equals(language)) {
			String country = locale.getCountry();
			if ("TW".equals(country) || "HK".equals(country) || "MO".equals(country)) {
				return "hk";
			}
			return "zh";
		}
		if ("de".equals(language) || "fr".equals(language)) {
			return language;
		}
		return "en";
	}

	/** The language that the country list is asked in. */
	public static String getCountryCode(Context context) {
		return getLanguage(context);
	}

	private static final int[] GB_BOUNDS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1,
			0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
			0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	private static final char[] GB_LETTERS = { 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'J', 'K', 'L',
			'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };

	/** First letter of the name, upper case; the pinyin initial for a common Chinese character. */
	public static String getFirstLetter(String name) {
		if (name == null || name.trim().length() == 0) {
			return "";
		}
		char c = name.trim().charAt(0);
		if (c < 0x80) {
			return String.valueOf(c).toUpperCase(Locale.US);
		}
		try {
			byte[] bytes = String.valueOf(c).getBytes("GB2312");
			if (bytes.length == 2) {
				int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
				for (int i = 0; i < GB_LETTERS.length; i++) {
					if (code >= GB_BOUNDS[i] && code < GB_BOUNDS[i + 1]) {
						return String.valueOf(GB_LETTERS[i]);
					}
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return String.valueOf(c);
	}

	public static void hideKeyboard(Activity activity) {
		hideSoftKeyboard(activity);
	}

	public static void hideSoftKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view == null) {
			view = activity.getWindow().getDecorView();
		}
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** A spinning wait dialog over the activity. */
	public static void showProgress(Activity activity) {
		dismissProgress();
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(R.string.random_loading));
		progressDialog.show();
	}

	/** Closes the wait dialog, if one is up, and lets go of its activity. */
	public static void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}
}
