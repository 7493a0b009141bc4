/*
 * Manages the app's language choice: a fixed list of selectable languages, the chosen short code
 * kept in shared preferences under app_lan, and applying that code's Locale to a Context's
 * resources. applyLanguage reads the saved code through getSavedLanguage, which falls back to
 * default for any code not in the list. It maps the code to a Locale with findLocale and writes
 * that into the resources configuration. The default entry resolves to Locale.getDefault(), not to
 * the Locale stored in its list entry.
 */
package com.synoza.dogness.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.synoza.dogness.R;
import com.synoza.dogness.dto.LanguageDTO;
import com.synoza.dogness.util2.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LanguageManager {

    /** 加载系统支持的语言 */
    public static List<LanguageDTO> getLanguageList(Context context) {
        // The order is the display order; the first entry uses a translated label and the short
        // code default, which the other methods treat specially.
        List<LanguageDTO> list = new ArrayList<>();

        list.add(new LanguageDTO(context.getString(R.string.default_language), "default",
                Locale.SIMPLIFIED_CHINESE));
        list.add(new LanguageDTO("简体中文", "zh", Locale.SIMPLIFIED_CHINESE));
        list.add(new LanguageDTO("繁體中文", "hk", Locale.TRADITIONAL_CHINESE));
        list.add(new LanguageDTO("Deutsch", "de", Locale.GERMANY));
        list.add(new LanguageDTO("Français", "fr", Locale.FRANCE));
        list.add(new LanguageDTO("English", "en", Locale.ENGLISH));

        return list;
    }

    /** 获取保存的当前语言 */
    public static String getSavedLanguage(Context context) {

        String getStr = SharedPrefUtil.getString(context, "app_lan", "default");

        /* 是否在支持的语言里 */
        List<LanguageDTO> listData = LanguageManager.getLanguageList(context);

        if (listData != null) {
            boolean bSameShort = false;
            for (int i = 0; i < listData.size(); i++) {
                // Only exact, case-sensitive short-code matches count, so a saved EN falls back to
                // default.
                if (getStr != null && getStr.equals(listData.get(i).getLanShort())) {
                    bSameShort = true;
                    break;
                }
            }

            if (!bSameShort) {
                getStr = "default";
            }

            return getStr;
        }

        return "default";
    }

    public static void saveLanguage(Context context, String lanShort) {
        // The code is stored unchecked; an unknown code is corrected only when getSavedLanguage
        // reads it back.
        SharedPrefUtil.putString(context, "app_lan", lanShort);
    }

    /** 找到相应的语言实例 */
    private static Locale findLocale(Context context, String shortStr) {

        Locale locale = Locale.getDefault();

        if (!TextUtils.isEmpty(shortStr) && !shortStr.equals("default")) {
            // User Locale
            List<LanguageDTO> listData = getLanguageList(context);

            for (int i = 0; i < listData.size(); i++) {
                if (shortStr.equals(listData.get(i).getLanShort())) {

                    // The first matching short code wins; an empty, default or unlisted code keeps
                    // Locale.getDefault().
                    return locale = listData.get(i).getLocale();

                }
            }
        }

        return locale;
    }

    /** 应用当前语言环境 */
    public static void applyLanguage(Context context) {

        String shortStr = LanguageManager.getSavedLanguage(context);

        Locale locale = findLocale(context, shortStr);

        Resources resources = context.getResources();

        Configuration config = resources.getConfiguration();

        DisplayMetrics dm = resources.getDisplayMetrics();

        // Mutates the Configuration held by these resources and pushes it back with
        // updateConfiguration, so only the given Context's resources take the new locale.
        config.locale = locale;

        resources.updateConfiguration(config, dm);

    }
}
