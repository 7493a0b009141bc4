/*
 * A lazily created singleton that finds raw sound resources by name, by reflection over the fields
 * of R.raw, and plays them through one MediaPlayer. It stops and releases the previous player
 * before each new one starts.
 */
package com.synoza.dogness.util2;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;

import com.synoza.dogness.R;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 抽取的提示音放提示音单例类<br>
 */
public class RingtonePlayer {
    private static RingtonePlayer instance = null;
    private Context context;

    /**
     * This first player is replaced on the first play, and each later play replaces it again.
     */
    private MediaPlayer player = new MediaPlayer();

    private RingtonePlayer(Context context) {
        this.context = context;
    }

    public static RingtonePlayer getInstance(Context context) {
        if (instance == null) {
            instance = new RingtonePlayer(context);
        }
        return instance;
    }

    public List<Field> listRingFields() {
        List<Field> fields = new ArrayList<>();
        Field[] fieldsAll = R.raw.class.getDeclaredFields();
        for (int i = 0; i < fieldsAll.length; i++) {
            // Only raw resources whose names contain "_dogness" count as ringtones.
            if (fieldsAll[i].getName().contains("_dogness")) {
                fields.add(fieldsAll[i]);
            }
        }
        return fields;
    }

    public int findRingId(String ringName) {
        if (TextUtils.isEmpty(ringName)) { //默认
            // A null or empty name falls back to this default.
            ringName = "ling7_dogness";
        }
        int rid = -1;
        Field[] fieldsAll = R.raw.class.getDeclaredFields();
        for (int i = 0; i < fieldsAll.length; i++) {
            // The match is a substring test and the loop does not stop on a hit, so the last
            // matching field in declared order wins. If nothing matches, the result stays -1.
            if (fieldsAll[i].getName().contains(ringName)) {
                try {
                    rid = fieldsAll[i].getInt(R.raw.class);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return rid;
    }

    public void play(String raw) {
        // The URI combines the app's package name with the raw string exactly as passed in.
        Uri alertUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + raw);
        try {
            // The old player is stopped and released before a new one is assigned. stopPlayback
            // catches its own exceptions, so a failure there does not block the new player.
            stopPlayback();
            player = new MediaPlayer();
            // Only IOException is caught here. Other exceptions from setDataSource, prepare or
            // start reach the caller.
            player.setDataSource(context, alertUri);
            player.prepare();
            player.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * release runs whenever the field is not null, but the field is never cleared. A second call
     * in a row therefore calls isPlaying on a released player, and the catch below swallows what
     * it throws.
     */
    public void stopPlayback() {
        try {
            if (player != null) {
                if (player.isPlaying()) {
                    player.pause();
                    player.stop();
                }
                player.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
