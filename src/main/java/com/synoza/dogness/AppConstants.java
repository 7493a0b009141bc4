/*
 * Shared default values, flag codes, device command words, paging and retry sizes, time intervals
 * and map defaults, all held as static final constants. Most text defaults are empty strings, and
 * on/off states are strings ("0"/"1"/"2" or "off"), so callers compare them with equals rather
 * than as numbers.
 */
package com.synoza.dogness;

public class AppConstants {

    public static final String DEFAULT_STATE = "0";

    public static final String DEFAULT_NICKNAME = "";

    public static final String DEFAULT_PHOTO = "";

    public static final String DEFAULT_SIGNATURE = "";

    public static final String DEFAULT_ADDRESS = "";

    public static final int MIN_PASSWORD_LENGTH = 8;

    /**
     * Starting zoom, copied into AppState.mapZoom when that class loads.
     */
    public static final float DEFAULT_MAP_ZOOM = 18.0f;

    /**
     * FLAG_OFF holds the same text as DEFAULT_STATE, so the two compare equal.
     */
    public static final String FLAG_OFF = "0";

    public static final String FLAG_ON = "1";

    public static final String FLAG_PENDING = "2";

    public static final String DEFAULT_KEYWORD = "";

    public static final String SWITCH_OFF = "off";

    public static final long ZERO_TIME = 0L;

    public static final String USER_SCHEME = "user://";

    public static final String HTTP_SCHEME = "http://";

    public static final String DEFAULT_CITY = "";

    public static final String DEFAULT_SWITCH = "off";

    public static final String DEFAULT_DESCRIPTION = "";

    public static final String DEFAULT_TITLE = "";

    public static final String MAP_PROVIDER = "baidu";

    public static final String DEFAULT_TAG = "default";

    public static final String DEFAULT_CHANNEL = "";

    public static final String PREFS_NAME = "dogchain_shareferences";

    public static final String DEFAULT_EMPTY = "";

    public static final int PAGE_SIZE_SMALL = 10;

    public static final int RETRY_COUNT = 8;

    public static final int BUFFER_SIZE = 16;

    public static final int PAGE_SIZE_LARGE = 20;

    public static final String MODE_AUTO = "auto";

    public static final String CMD_STOP_BK = "stopbk";

    public static final String AUDIO_TRACK_1 = "audio1";

    public static final String AUDIO_TRACK_2 = "audio2";

    public static final String CMD_STOP_BK_CONTROL = "stopbkconcotrl";

    public static final String CMD_LIGHT = "light";

    public static final String CMD_STOP = "stop";

    public static final String CMD_FLASH = "flash";

    public static final String DEFAULT_NOTE = "";

    public static final String DEFAULT_OFF = "off";

    public static final String CMD_DELETE = "delete";

    public static final String GENDER_MALE = "male";

    /**
     * 12 * 60 * 60 * 1000 = 43,200,000 milliseconds, or twelve hours, which fits easily in an int;
     * SYNC_INTERVAL below has the same value.
     */
    public static final int HEARTBEAT_INTERVAL = 12 * 60 * 60 * 1000;

    public static final int SYNC_INTERVAL = 12 * 60 * 60 * 1000;

    public static final String DEFAULT_LABEL = "";

    /**
     * Boxed Double, copied into AppState.longitude and AppState.latitude as their starting values.
     */
    public static final Double DEFAULT_LONGITUDE = 116.403407;

    public static final Double DEFAULT_LATITUDE = 39.924141;


}
