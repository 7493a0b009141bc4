/*
 * Central table of the server's relative request paths, the client-side error codes, the response
 * status codes and the mutable base-URL state. ApiJsonHandler reads the codes: it reports the
 * ERROR_* values through onResult when a request fails locally, and it compares the STATUS_*
 * values against the status in each parsed response header. setServerIp is the only method here
 * and the one that fills serverIp, secureUrl and petInfoUrl; until it runs with a non-empty value,
 * all three stay empty strings.
 */
package com.synoza.dogness.api2;

import android.text.TextUtils;

import com.synoza.dogness.test.CxLogActivity;

public class ApiConfig {
  /**
   * Unlike the paths below, this field is not final, so it can be reassigned at runtime;
   * setServerIp neither reads nor changes it.
   */
  public static String DEFAULT_SERVER_URL = "http://server.example:8080";
  /**
   * Each URL_* value is only a path starting with a slash, with no scheme or host, so it is not a
   * complete URL on its own.
   */
  public static final String URL_GET_USER_COUNTRY_INFO = "/PetAdmin/appUserMgr/getUserCountryInfo.do";
  public static final String URL_GET_CONFIG = "/pet/get_config";
  public static final String URL_ONOFF_FENCE = "/pet/onoff_fance";
  public static final String URL_SWITCH_FENCE_POSITION = "/pet/switch_fance_positon";
  public static final String URL_ADD_GEO_FENCE = "/geofance/add_geo_fance";
  public static final String URL_REMOVE_GEO_FENCE = "/geofance/remove_geo_fance";
  public static final String URL_UPDATE_GEO_FENCE = "/geofance/update_geo_fance";
  public static final String URL_LIST_GEO_FENCE = "/geofance/list_geo_fance";
  public static final String URL_RESEND_EMAIL = "/user/resend_email";
  public static final String URL_REGISTER = "/user/register";
  public static final String URL_IS_REGISTERED = "/user/is_regist";
  public static final String URL_LOGIN = "/user/login";
  public static final String URL_ONLINE_STATUS = "/user/online_status";
  public static final String URL_GET_USER_INFO = "/user/get_user_info";
  public static final String URL_IS_EXIST = "/user/is_exist";
  public static final String URL_UPDATE_PROFILE = "/user/update_profile";
  public static final String URL_UPDATE_ADDRESS = "/user/update_address";
  public static final String URL_CHANGE_PASSWORD = "/user/change_password";
  public static final String URL_CHANGE_PASSWORD_BY_PHONE = "/user/change_password_via_phone";
  public static final String URL_CHANGE_PASSWORD_BY_EMAIL = "/user/change_password_by_email";
  public static final String URL_SEND_MESSAGE = "/pet/send_message";
  public static final String URL_GET_MESSAGE = "/pet/get_message";
  public static final String URL_MEMBER_REQUEST = "/pet/member_request";
  // Error codes (55550+)
  public static final int ERROR_SERVER = 55550;
  /**
   * The path list continues here; ERROR_SERVER above is the first of the client-side codes, and
   * the other three follow after the paths.
   */
  public static final String URL_DELETE_PET_RECORD = "/pet/delete_pet_record";
  public static final String URL_GET_TRACK_RECORD_TEST = "/location/get_track_record_test";
  public static final String URL_FIND_DEVICE = "/pet/findDevice";
  public static final String URL_SHUTDOWN = "/pet/shutdown";
  public static final String URL_REBOOT = "/pet/reboot";
  public static final String URL_PUSH_VOICE = "/pet/pushVoice";
  public static final String URL_STOP_BK = "/pet/stop_bk";
  public static final String URL_CONTROL_LED = "/pet/controlLED";
  public static final String URL_GET_STEP_COUNT = "/pet/get_step_count";
  public static final String URL_GET_CURRENT_LOCATION = "/pet/get_current_location";
  public static final String URL_INIT_SERVER_DATA = "/pet/init_server_data";
  public static final String URL_GET_DATA_USAGE = "/pet/get_data_usage";
  public static final String URL_ONOFF_TRACK = "/pet/onoff_track";
  public static final String URL_DELETE_TRACK_RECORD = "/pet/delete_track_record";
  public static final String URL_INIT_LOCATION = "/pet/init_location";
  public static final String URL_GET_CONTROL_RESULT = "/pet/get_control_result";
  public static final String URL_GET_COS_SIGN = "/pet/get_cos_sign";
  public static final String URL_GET_PACKAGES = "/order/get_packages";
  public static final String URL_GET_ORDER_NUMBER = "/order/get_order_number";
  public static final String URL_GET_ORDER_LIST = "/order/get_order_list";
  public static final String URL_GET_TERMINAL_DATA = "/order/get_terminal_data";

  public static final String URL_CHECK_VERSION = "/pet/checkVersion";

  public static final String URL_FRIEND_DELETE = "/user/friend_delete";
  /**
   * These two end in an underscore rather than a full name, so they are prefixes to which more
   * text is appended, not paths used as they stand.
   */
  public static final String URL_SHARE_TRACK_PREFIX = "/APPServer/share_track_";
  public static final String URL_SHARE_STEPS_PREFIX = "/APPServer/share_steps_";
  public static final String URL_SELF_CHECK_MESSAGE = "/selfCheck/selfCheckMessage.do";
  public static final String URL_ACCEPT_REJECT_MEMBER_REQUEST = "/pet/accept_reject_member_request";
  public static final String URL_LIST_MEMBER_REQUESTS = "/pet/list_member_requests";
  public static final String URL_LIST_MEMBER_BY_PET = "/pet/list_member_by_pet";
  public static final String URL_ADD_PET = "/pet/add_pet";
  public static final String URL_UPDATE_PET = "/pet/update_pet";
  public static final String URL_DELETE_PET = "/pet/delete_pet";
  public static final String URL_DELETE_MEMBER_PET = "/pet/delete_member_pet";
  public static final String URL_GET_VOICE_NAME = "/pet/getVoiceName";
  public static final String URL_AUDIO_PLAY = "/pet/audioPlay";
  public static final String URL_LIST_MY_PET = "/pet/list_my_pet";
  public static final String URL_GET_PET_INFO = "/pet/get_pet_info";
  public static final String URL_READ_PET_QRCODE = "/pet/read_pet_qrcode";
  public static final String URL_LIST_FOLLOW_PET = "/pet/list_follow_pet";
  public static final String URL_LIST_PET_BY_USERNAME = "/pet/list_pet_by_username";
  public static final String URL_GET_TRACK_RECORD = "/location/get_track_record";
  public static final String URL_GET_TRACK_TIME = "/pet/get_track_time";
  public static final String URL_GET_TRACK_TIME_BY_START = "/pet/get_track_time_by_start";
  public static final String URL_GET_STEP_RANK = "/pet/get_step_rank";
  public static final String URL_GET_HISTORY_STEPS_COUNT = "/pet/get_history_steps_count";
  public static final String URL_LIST_NEARBY_PET = "/pet/list_nearby_pet";
  public static final String URL_GET_USER_BY_PET = "/pet/get_user_by_pet";
  public static final String URL_OTA = "/pet/ota";
  public static final String URL_TRANSFER_PET = "/pet/transfer_pet";
  public static final String URL_LIST_PET_RECORD = "/pet/list_pet_record";
  public static final String URL_FOLLOW_PET_REQUEST = "/pet/follow_pet_request";
  public static final String URL_HANDLE_FOLLOW_PET = "/pet/handle_follow_pet";
  /**
   * ApiJsonHandler's onNetworkError, onTimeout and onServerError report ERROR_NET, ERROR_TIMEOUT
   * and ERROR_SERVER with a null response; at 55550 and above they stay clear of every STATUS_*
   * value, so both sets can share one switch.
   */
  public static final int ERROR_NET = 55551;
  public static final int ERROR_TIMEOUT = 55552;
  public static final int ERROR_UNKNOWN = 55553;

  /**
   * These arrive in the response header's status field; handleSuccess toasts several of them
   * before passing the status on. The values are not ordered by meaning: the device codes 7000,
   * 8000 and 20001 lie outside the 2000 range that most failures use.
   */
  public static final int STATUS_SUCCESS = 1000;
  public static final int STATUS_FAILED = 2000;
  public static final int STATUS_PARAM_ERROR = 2001;
  public static final int STATUS_NO_LCT_TIME = 2005;
  public static final int STATUS_NOT_FOUND = 2010;
  public static final int STATUS_ALREADY_EXISTS = 2012;
  public static final int STATUS_NO_PERMISSION = 2013;
  public static final int STATUS_DEVICE_OFFLINE = 20001;
  public static final int STATUS_TOKEN_LOGGED_IN = 2100;
  public static final int STATUS_SMS_ERROR = 2103;
  public static final int STATUS_TOKEN_INVALID = 2200;
  public static final int STATUS_PET_NOT_FOUND = 2301;
  public static final int STATUS_REQUEST_FAILED = 3010;
  public static final int STATUS_RESERVED_5001 = 5001;
  public static final int STATUS_EMOJI_NOT_ALLOWED = 5002;
  public static final int STATUS_DEVICE_DISCONNECTED = 8000;
  public static final int STATUS_DEVICE_EXPIRED = 7000;
  /**
   * Like URL_GET_USER_COUNTRY_INFO, these paths use the /PetAdmin prefix and a .do suffix, a
   * different scheme from the /pet, /user and /order paths.
   */
  public static final String URL_GET_USER_LOGIN = "/PetAdmin/appUserMgr/getUserLoginUrl.do";
  public static final String URL_SAVE_USER_LOGIN_INFO = "/PetAdmin/appUserMgr/saveUserLoginInfo.do";
  public static final String URL_GET_COUNTRY_LIST = "/PetAdmin/appUserMgr/getCountryList.do";

  public static final String URL_CHECK_APP_VERSION = "/PetAdmin/appServerMgr/checkVersion.do";
  /**
   * Shared static state that setServerIp rewrites as a set; readers see the new values at once.
   */
  public static String serverIp = "";
  public static String secureUrl = "";
  public static String petInfoUrl = "";

  public static void setServerIp(String ip) {
    // TextUtils.isEmpty treats null and "" alike, and both reset all three fields to empty strings
    // so that no stale URL survives.
    if (TextUtils.isEmpty(ip)) {
      serverIp = "";
      secureUrl = "";
      petInfoUrl = "";
    } else {
      serverIp = ip;
      // For a base B, secureUrl becomes B + "/APPServer/secure" with no separator added, so a B
      // that ends in a slash yields a double slash.
      secureUrl = serverIp + "/APPServer/secure";
      // The two %s placeholders are filled in order, the language first and the device id second.
      petInfoUrl = serverIp + "/APPServer/info/getPetInfo?lan=%s&devid=%s";
      // Logging happens only on the non-empty branch, after both URLs are set, so it sees the new
      // values.
      CxLogActivity.logSecureUrl();
    }

  }
}
