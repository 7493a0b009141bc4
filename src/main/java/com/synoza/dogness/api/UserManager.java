/*
 * Sends account and app-level requests (login, login-server lookup, country data and version
 * check) to full URLs, mostly under ApiConfig.DEFAULT_SERVER_URL. Each method builds one
 * ApiJsonHandler that forwards onStart to the caller's ResultCallback before its own onStart. It
 * then passes the parsed result to onSuccess or the status code to onError. The single instance is
 * created when the class loads, so getInstance always returns the same object.
 */
package com.synoza.dogness.api;

import static com.synoza.dogness.api2.ApiConfig.STATUS_SUCCESS;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.synoza.dogness.api2.ApiConfig;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.api2.HttpManager;
import com.synoza.dogness.api2.HttpMethod;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.CountryDTO;
import com.synoza.dogness.dto.UpAppDTO;
import com.synoza.dogness.util2.AppUtil;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.StringUtil;

import java.util.HashMap;
import java.util.List;

/**
 * User operation Manager
 */
public class UserManager {

    private static UserManager instance = new UserManager();

    private UserManager() {
    }

    public static UserManager getInstance() {
        return instance;
    }

    /**
     * User login System
     */
    public void login(final Context context,
                      final String username,
                      final String password,
                      final int country,
                      final String tel_code,
                      final String verify_code,
                      final ResultCallback callback) throws Exception {
        // Exactly one of mobile and email is filled from username, and the other is sent as an
        // empty string. An address that StringUtil.isEmail accepts goes in email; anything else,
        // such as a phone number, goes in mobile.
        String mobile = "";
        String email = "";
        if (StringUtil.isEmail(username)) {
            email = username;
        } else {
            mobile = username;
        }
        // Alongside the caller's values and this time zone, fixed values are sent: isVisable
        // false, gender male and mapType baidu.
        final String strTimeZone = AppUtil.getTimeZone();

        // The response is parsed as a raw HashMap, so callers receive a map of field names to
        // values rather than a typed object.
        HttpManager.getInstance(new ApiJsonHandler<HashMap<String, Object>>(context, HashMap.class, false) {

            @Override
            public void onStart() {
                callback.onStart();
                super.onStart();
            }

            @Override
            public void onResult(int status, Object result) {
                switch (status) {
                    case STATUS_SUCCESS:
                        callback.onSuccess(result);
                        break;
                    default:
                        callback.onError(status);
                        break;
                }
            }
        }).setParams("username", username, "password", password, "country", String.valueOf(country), "isVisable", String.valueOf(false),
                "gender", "male", "mobile", mobile, "email", email, "timezone", strTimeZone, "os", AppUtil.getOsName(context),
                "mapType", "baidu", "tel_code", tel_code, "verify_code", verify_code, "lang", DateUtil.getLanguage(context))
                .requestFullUrl(HttpMethod.POST, ApiConfig.DEFAULT_SERVER_URL + "/PetAdmin/appUserMgr/saveUserLoginInfo.do");
    }



    /**
     * Get the URL address of the login server
     */
    public void getLoginUrl(final Context context,
                            final String username,
                            final ResultCallback callback) throws Exception {
        // Sends only the username with the OS name and a fixed mapType, and the answer comes back
        // as a map.
        HttpManager.getInstance(new ApiJsonHandler<HashMap<String, Object>>(context, HashMap.class, false) {
            @Override
            public void onStart() {
                callback.onStart();
                super.onStart();
            }

            @Override
            public void onResult(int status, Object result) {

                switch (status) {
                    case STATUS_SUCCESS:
                        callback.onSuccess(result);
                        break;
                    default:
                        callback.onError(status);
                        break;
                }
            }

        }).setParams("username", username, "os", AppUtil.getOsName(context), "mapType", "baidu")
                .requestFullUrl(HttpMethod.POST, ApiConfig.DEFAULT_SERVER_URL + "/PetAdmin/appUserMgr/getUserLoginUrl.do");
    }

    /**
     * Get country list
     */
    public void getCountryList(final Context context,
                               final String lang,
                               final ResultCallback callback) throws Exception {
        // The TypeToken keeps the element type for Gson, so the result is a List of CountryDTO
        // rather than a list of plain maps.
        HttpManager.getInstance(new ApiJsonHandler<List<CountryDTO>>(context, new TypeToken<List<CountryDTO>>() {
        }.getType(), false) {
            @Override
            public void onStart() {
                callback.onStart();
                super.onStart();
            }

            @Override
            public void onResult(int status, Object result) {

                switch (status) {
                    case STATUS_SUCCESS:
                        callback.onSuccess(result);
                        break;
                    default:
                        callback.onError(status);
                        break;
                }
            }

        }).setParams("lang", lang)
                .requestFullUrl(HttpMethod.POST, ApiConfig.DEFAULT_SERVER_URL + "/PetAdmin/appUserMgr/getCountryList.do");
    }


    /**
     * Check the version update
     */
    public void checkVersion(Context context, final ResultCallback callback, boolean noDialog) throws Exception {

        String urlPath;
        // A non-empty secureUrl switches the check to its /pet/checkVersion path; a null or empty
        // one falls back to the default server's .do endpoint.
        if (ApiConfig.secureUrl==null||ApiConfig.secureUrl.equals("")) {
            urlPath = ApiConfig.DEFAULT_SERVER_URL + "/PetAdmin/appServerMgr/checkVersion.do";
        } else {
            urlPath = ApiConfig.secureUrl+"/pet/checkVersion";
        }
        // noDialog is passed as the handler's third argument, where the other calls in this class
        // pass false.
        HttpManager.getInstance(new ApiJsonHandler<UpAppDTO>(context, UpAppDTO.class,noDialog) {
            @Override
            public void onStart() {
                callback.onStart();
                super.onStart();

            }

            @Override
            public void onResult(int status, Object result) {
                switch (status) {
                    case STATUS_SUCCESS:
                        callback.onSuccess(result);
                        break;
                    default:
                        callback.onError(status);
                        break;
                }
            }
        }).setParams("version", "" + AppUtil.getVersion(context),
                "language", DateUtil.getLanguage(context),
                "os", AppUtil.getOsName(context),
                "type", "baidu").requestFullUrl(HttpMethod.POST, urlPath);

    }

    /**
     * Get User Country Information
     */
    public void getUserCountry(Context context, final String username, final ResultCallback callback) throws Exception {

        // The result is parsed into a single CountryDTO for the given username, with the app
        // language sent as lang.
        HttpManager.getInstance(new ApiJsonHandler<CountryDTO>(context, CountryDTO.class, false) {

            @Override
            public void onStart() {
                callback.onStart();
                super.onStart();
            }

            @Override
            public void onResult(int status, Object result) {

                switch (status) {
                    case STATUS_SUCCESS:
                        callback.onSuccess(result);
                        break;
                    default:
                        callback.onError(status);
                        break;
                }
            }

        }).setParams("username", username, "lang", DateUtil.getLanguage(context))
                .requestFullUrl(HttpMethod.POST, ApiConfig.DEFAULT_SERVER_URL + "/PetAdmin/appUserMgr/getUserCountryInfo.do");
    }
}
