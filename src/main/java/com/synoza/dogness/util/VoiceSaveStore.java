/*
 * Persists lists of SaveVoiceDTO, one list per QR code, as JSON strings in a private
 * SharedPreferences file under the key "list_" plus the code. Saving overwrites the whole list for
 * that code. Loading parses it back, sorts it by time with VoiceTimeComparator, and returns an
 * empty list when nothing is stored.
 */
package com.synoza.dogness.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.synoza.dogness.dto.SaveVoiceDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VoiceSaveStore {

    private static final String PREFS_NAME = "dogchain_voice_save";

    private static final String LIST_KEY_PREFIX = "list_";

    private static VoiceSaveStore instance = new VoiceSaveStore();

    private VoiceSaveStore() {
    }

    public static VoiceSaveStore getInstance() {
        return instance;
    }

    private static boolean savePref(Context context, String key, String value) {
        final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns whether the write succeeded; saveVoiceList
        // passes that result back to its caller.
        return editor.commit();
    }

    private static String getPref(Context context, String key) {
        return getPrefOrDefault(context, key, null);
    }

    private static String getPrefOrDefault(Context context, String key, String defaultValue) {
        final SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(key, defaultValue);
    }

    public static boolean saveVoiceList(Context context, String qrCode, List<SaveVoiceDTO> voiceDTOs) {
        Gson gson = new Gson();
        String jsonStr = gson.toJson(voiceDTOs);
        return savePref(context, LIST_KEY_PREFIX + qrCode, jsonStr);
    }

    public List<SaveVoiceDTO> loadVoiceList(Context context, String qrCode) {
        String getStr = getPref(context, LIST_KEY_PREFIX + qrCode);
        Gson gson = new Gson();
        // With nothing stored getPref returns null, and Gson returns null for null input, which
        // leads to the empty-list branch.
        List<SaveVoiceDTO> saveVoiceDTOs = gson.fromJson(getStr, new TypeToken<List<SaveVoiceDTO>>() {
        }.getType());
        if (saveVoiceDTOs == null) {
            saveVoiceDTOs = new ArrayList<>();
        } else {
            //按时间排序
            Collections.sort(saveVoiceDTOs, new VoiceTimeComparator());
        }

        return saveVoiceDTOs;
    }

    /**
     * A raw Comparator that casts both arguments to SaveVoiceDTO, so it must only sort lists of
     * that type.
     */
    public static final class VoiceTimeComparator implements Comparator {
        @Override
        @SuppressWarnings("unchecked")
        public int compare(Object object1, Object object2) {
            return compareByTime((SaveVoiceDTO) object1, (SaveVoiceDTO) object2);
        }

        /**
         * Orders by ascending time. Example: times 100 and 200 give -1, so the earlier item comes
         * first. Equal times give 0, and since Collections.sort is stable those items keep their
         * stored order.
         */
        public int compareByTime(SaveVoiceDTO object1, SaveVoiceDTO object2) {
            int result = 0;
            long m1 = object1.getTime();
            long m2 = object2.getTime();
            if (m1 > m2) {
                result = 1;
            }
            if (m1 < m2) {
                result = -1;
            }
            return result;
        }
    }

}
