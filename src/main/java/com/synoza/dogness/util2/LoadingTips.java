/*
 * Keeps one lazily created instance that holds a static list of loading tips read from the string
 * resources random_loading1 to random_loading30, in that order. randomTip picks one of the first
 * thirty entries and falls back to R.string.random_loading when the picked text is empty.
 * loadTipsFromFields appends more strings on a background thread, and it reads the list that the
 * constructor filled.
 */
package com.synoza.dogness.util2;

import android.content.Context;
import android.text.TextUtils;

import com.synoza.dogness.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 随机加载提示信息<br>
 */
public class LoadingTips {
    /**
     * Static and shared by every caller. The constructor replaces it with a fresh list, which
     * happens once because only one instance is created.
     */
    private static List<String> tips;
    private static LoadingTips instance = null;
    private Context context;

    private LoadingTips(Context context) {
        this.context = context;
        tips = new ArrayList<>();
        fillTips();
    }

    /**
     * The context from the first call is kept for the life of the instance, and contexts passed on
     * later calls are ignored.
     */
    public static LoadingTips getInstance(Context context) {
        if (instance == null) {
            instance = new LoadingTips(context);
        }
        return instance;
    }

    public String randomTip() {
        // Math.random() gives a value in [0, 1). Times 30 and truncated, that becomes 0 to 29,
        // which matches the thirty entries fillTips adds: 0.999 gives index 29 and 0.02 gives
        // index 0. Tips appended later by loadTipsFromFields sit past index 29 and are never
        // picked.
        int random = (int) (Math.random() * 30);
        String randomString = tips.get(random);
        // TextUtils.isEmpty covers both null and "", so an empty resource string never reaches the
        // caller.
        if (TextUtils.isEmpty(randomString)) {
            randomString = context.getString(R.string.random_loading);
        }
        return randomString;
    }

    public List<String> getTips() {
        return tips;
    }
    /**
     * 从allFields中读出所有字段名称包含 random_loading 的字段的值！
     * @param allFields 提前获取好字段列表
     */
    public void loadTipsFromFields(final Field[] allFields) {
        // The scan runs on a new thread and adds to the shared list as it goes, while randomTip
        // and getTips may read that same list from other threads. Fields already loaded by
        // fillTips are added again if their names match.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    for (Field field: allFields) {
                        if (field.getName().contains("random_loading")) { //只找 random_loading
                            // getInt reads the static int id, and the object argument is not used
                            // for a static field. An IllegalAccessException on any field ends the
                            // whole loop, keeping the tips added before it.
                            String message = context.getString(field.getInt(R.string.class));
                            tips.add(message);
                        }
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    /**
     * The order of these calls fixes which index holds which tip. The constructor calls this once.
     * Calling it again appends another thirty copies, but randomTip still only reads indices 0 to
     * 29.
     */
    public void fillTips() {
        tips.add(context.getString(R.string.random_loading1));
        tips.add(context.getString(R.string.random_loading2));
        tips.add(context.getString(R.string.random_loading3));
        tips.add(context.getString(R.string.random_loading4));
        tips.add(context.getString(R.string.random_loading5));
        tips.add(context.getString(R.string.random_loading6));
        tips.add(context.getString(R.string.random_loading7));
        tips.add(context.getString(R.string.random_loading8));
        tips.add(context.getString(R.string.random_loading9));
        tips.add(context.getString(R.string.random_loading10));
        tips.add(context.getString(R.string.random_loading11));
        tips.add(context.getString(R.string.random_loading12));
        tips.add(context.getString(R.string.random_loading13));
        tips.add(context.getString(R.string.random_loading14));
        tips.add(context.getString(R.string.random_loading15));
        tips.add(context.getString(R.string.random_loading16));
        tips.add(context.getString(R.string.random_loading17));
        tips.add(context.getString(R.string.random_loading18));
        tips.add(context.getString(R.string.random_loading19));
        tips.add(context.getString(R.string.random_loading20));
        tips.add(context.getString(R.string.random_loading21));
        tips.add(context.getString(R.string.random_loading22));
        tips.add(context.getString(R.string.random_loading23));
        tips.add(context.getString(R.string.random_loading24));
        tips.add(context.getString(R.string.random_loading25));
        tips.add(context.getString(R.string.random_loading26));
        tips.add(context.getString(R.string.random_loading27));
        tips.add(context.getString(R.string.random_loading28));
        tips.add(context.getString(R.string.random_loading29));
        tips.add(context.getString(R.string.random_loading30));
    }
}
