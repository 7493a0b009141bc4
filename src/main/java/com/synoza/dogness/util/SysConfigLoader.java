/*
 * Fetches the system configuration from the server on the main thread's handler, retrying every
 * ten seconds until AppState holds it. requestFetch posts fetchRunnable only while AppState has no
 * config. fetchConfig waits for a login token, then calls SystemBiz and either stores the result
 * in AppState and sends a broadcast, or schedules another try.
 */
package com.synoza.dogness.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.synoza.dogness.AppState;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api.SystemBiz;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.dto.SysConfigDTO;
import com.synoza.dogness.util2.StringUtil;

/** 延时系统应用配置请求 */
public class SysConfigLoader {

    private static final long RETRY_DELAY_MS = (long) 10 * 1000;

    /**
     * The handler is bound to the main looper, so fetchConfig runs on the UI thread whenever it
     * comes from requestFetch or a retry.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    private static Runnable fetchRunnable = new Runnable() {
        @Override
        public void run() {

            fetchConfig();
        }
    };

    public static void requestFetch() {
        if (AppState.getSysConfig() == null) {
            // 需要进行服务器请求获取
            handler.post(fetchRunnable);
        }
    }

    private static void scheduleRetry() {
        handler.postDelayed(fetchRunnable, RETRY_DELAY_MS);
    }

    public static void fetchConfig() {
        // This null check stops queued retries once a config has been stored.
        if (AppState.getSysConfig() == null) {

            // 登录用户才请求
            if (StringUtil.isEmpty(UserService.getInstance().getToken(SysApplication.appContext))) {
                // 没有登录的在延迟十秒钟重试
                scheduleRetry();
                return;
            }

            // 请求系统配置
            try {

                SystemBiz.getInstance().getConfig(SysApplication.appContext, new ResultCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Object data) {

                        AppState.setSysConfig((SysConfigDTO) data);

                        // The broadcast is sent only after the config is set, so receivers can
                        // already read it from AppState.
                        SysApplication.appContext.sendBroadcast(new Intent(
                                "com.dogchain.dev_ota_tool"));
                    }

                    @Override
                    public void onError(int status) {

                        scheduleRetry();
                    }
                });

            } catch (Exception e) {
                // A failure to start the request is only printed and schedules no retry, so
                // loading stops until requestFetch or fetchConfig is called again.
                e.printStackTrace();
            }

        }
    }
}
