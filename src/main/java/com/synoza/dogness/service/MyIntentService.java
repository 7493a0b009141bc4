/*
 * Handles Getui push callbacks. Each pass-through payload is acknowledged, then parsed as JSON
 * with a type and a data part, and dispatched by type prefix to update the shared real-time map
 * and pet list, raise alerts and send in-app broadcasts. Payloads are ignored while no login token
 * is stored. When the service comes online it may start a delayed alias bind, gated by the static
 * needBindAlias flag. Bind and unbind command results store the bind state per user in shared
 * preferences. checkPowerLevel compares each battery reading with the last stored one, so a
 * low-power alert fires when the reading enters a lower band rather than on every report.
 */
package com.synoza.dogness.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.activity.DevUpSysActivity;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.dto.DevOtaDTO;
import com.synoza.dogness.dto.DevReplyDTO;
import com.synoza.dogness.dto.FindDeviceDTO;
import com.synoza.dogness.dto.FriendMessageDTO;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.dto.RealTimeInfoDTO;
import com.synoza.dogness.dto.RealTimeInfoResponseDTO;
import com.synoza.dogness.dto.StopLctDTO;
import com.synoza.dogness.constant.MessageKeys;
import com.synoza.dogness.test.TestLog;
import com.synoza.dogness.util.LocationRefreshManager;
import com.synoza.dogness.util2.AlertNotifier;
import com.synoza.dogness.util2.SharedPrefUtil;
import com.synoza.dogness.util2.StringUtil;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyIntentService extends GTIntentService {

    /**
     * Set by onReceiveOnlineState to the last online state the push service reported.
     */
    public static boolean isOnline = false;

    /**
     * Cleared before a BindAliasTask starts when the service comes online, so later online events
     * start no further bind until something sets it true again.
     */
    public static boolean needBindAlias = true;

    /**
     * Formats the location, server and current times written to the trace log after a
     * saveTrackData message.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.e("clientid", "" + pid);
        TestLog.write("", "" + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {

        // Exceptions from parsing or dispatch are caught at the end and only printed, e.g. a
        // payload without type or data (a null getType or getData fails at startsWith or
        // toString).
        try {

            byte[] payload = msg.getPayload();
            String taskid = msg.getTaskId();
            String messageid = msg.getMessageId();

            // 上报透传消息的回执
            PushManager.getInstance().sendFeedbackMessage(context, taskid,
                    messageid, 90005);

            // The feedback receipt above is sent before this check, so payloads dropped here for a
            // missing login token are still acknowledged.
            if (payload != null
                    && !StringUtil.isEmpty(UserService.getInstance().getToken(this))) {
                // The payload bytes are decoded with the platform default charset and parsed as an
                // envelope. Its data part is turned back into a string with toString, then parsed
                // again as the DTO for that branch.
                String datas = new String(payload);
                Log.w("*****RRRRRR MapReceiver", datas);
                String strLog = ""+ datas;
                TestLog.write("", strLog);
                RealTimeInfoResponseDTO realTimeInfoResponseDTO = com.alibaba.fastjson.JSON.parseObject(datas, RealTimeInfoResponseDTO.class);
                String type = realTimeInfoResponseDTO.getType();
                String data = realTimeInfoResponseDTO.getData().toString();

                // Prefixes are tested with startsWith in this order and the first match wins; e.g.
                // a type "heartX" still takes the heart branch.
                if (type.startsWith("saveTrackData")) {

                    RealTimeInfoDTO realTimeInfoDTO = com.alibaba.fastjson.JSON.parseObject(data,RealTimeInfoDTO.class);

                    if (realTimeInfoDTO != null) {

                    	String devId = realTimeInfoDTO.getDevId();
                        // A full location report replaces the cached entry for this device; later
                        // heart messages patch that entry in place.
                        MainActivity.realTimeInfoMap.put(devId, realTimeInfoDTO);

                        // Runs before the visibility check, so low-battery alerts are raised even
                        // for pets whose SHOW flag is false.
                        checkPowerLevel(realTimeInfoDTO);

                        String fileName = devId + UserService.getInstance().getUserId(this);
                        // Visibility is stored per device and user, defaulting to shown; e.g.
                        // devId "A1" and userId "7" read the key "SHOWA17".
                        boolean isShow = SharedPrefUtil.getBoolean(this, "SHOW" + fileName, true);
                        if (isShow) {
                            Intent refrshUiIntent = new Intent("com.dogchain.refreshonepet");
                            refrshUiIntent.setPackage(getPackageName());
                            refrshUiIntent.putExtra("qrcode", devId);
                            sendBroadcast(refrshUiIntent);
                            
                            // The fresh location drops the device from LocationRefreshManager
                            // before the whole DTO is broadcast to save_track_data receivers.
                            LocationRefreshManager.getInstance().removeDevice(realTimeInfoDTO.getDevId());
                            
                            Intent intent = new Intent("com.dogchain.save_track_data");
                            intent.setPackage(getPackageName());
                            intent.putExtra("realTimeInfoDTO", realTimeInfoDTO);
                            sendBroadcast(intent);
                        }

                        // getTime and getServerTime are formatted as dates; the three times are
                        // appended to devId with no separator for the trace log.
                        String locTime = "" + dateFormat.format(realTimeInfoDTO.getTime());
                        String serTime = "" + dateFormat.format(realTimeInfoDTO.getServerTime());
                        String curTime = "" + dateFormat.format(new Date());
                        strLog = ""+ devId + locTime + serTime + curTime;
                        TestLog.write("", strLog);
                    }
                } else if (type.startsWith("heart")) {
                	

                    // Heartbeat data only updates power, step count, charging and signal on an
                    // entry already cached by saveTrackData; a heart for a device with no cached
                    // entry changes nothing.
                    RealTimeInfoDTO realTimeInfoDTO = com.alibaba.fastjson.JSON
                            .parseObject(data, RealTimeInfoDTO.class);
                    if (realTimeInfoDTO != null) {
                    	String devId = realTimeInfoDTO.getDevId();
                    	
                        RealTimeInfoDTO oldInfoDTO = MainActivity.realTimeInfoMap.get(devId);
                        if (oldInfoDTO != null) {
                            oldInfoDTO.setPower(realTimeInfoDTO.getPower());
                            oldInfoDTO.setStepCount(realTimeInfoDTO
                                    .getStepCount());
                            oldInfoDTO.setChr(realTimeInfoDTO.getChr());
                            oldInfoDTO.setSig(realTimeInfoDTO.getSig());
                            
                            // The merged entry is checked, so both the power and the charging flag
                            // used come from this heartbeat.
                            checkPowerLevel(oldInfoDTO);

                            String fileName = devId
                                    + UserService.getInstance().getUserId(this);

                            boolean isShow = SharedPrefUtil.getBoolean(this,	"SHOW" + fileName, true);
                            if (isShow) {
                                // 刷新个推推送过来的数据
                                Intent refrshUiIntent = new Intent("com.dogchain.heartpet");
                                // The broadcast carries no extras; the updated values are only in
                                // MainActivity.realTimeInfoMap.
                                sendBroadcast(refrshUiIntent);
                            }
                        }

                    }
                } else if (type.startsWith("follow_pet_request") || type.startsWith("transfer_pet")) {
                    // Both request types share FriendMessageDTO parsing. transfer_pet only
                    // triggers a pet refresh, while follow_pet_request broadcasts the device id,
                    // and only when it is not empty.
                    FriendMessageDTO friendMsgDTO = com.alibaba.fastjson.JSON.parseObject(data, FriendMessageDTO.class);
                    String followersId = friendMsgDTO.getDevId();
                    
                    if(type.startsWith("transfer_pet")){
                    	Intent refrshImageIntent = new Intent("com.dogchain.refreshdog");
                    	sendBroadcast(refrshImageIntent);
                    }else{
                    	if (!StringUtil.isEmpty(followersId)) {
                            Intent friendIntent = new Intent("com.dogchain.newmembers");
                            friendIntent.putExtra("devId", followersId);
                            sendBroadcast(friendIntent);
                    	}
                    }
                } else if (type.startsWith("registerStatus")) {
                    // The raw data string is forwarded unparsed in the data extra.
                    Intent refrshUiIntent = new Intent("reflash_home_icon");
                    refrshUiIntent.putExtra("data", data);
                    sendBroadcast(refrshUiIntent);
                } else if (type.startsWith("find_device")) {

                    FindDeviceDTO findDeviceDTO = com.alibaba.fastjson.JSON.parseObject(data, FindDeviceDTO.class);
                    // Sets the matching pet's findDevice flag to off and broadcasts its id; a
                    // devId with no pet in AppState sends no broadcast.
                    PetDTO petDTO = AppState.findPetByQrCode(findDeviceDTO.getDevId());
                    if (petDTO != null){
                        petDTO.setFindDevice("off");
                        Intent refrshUiIntent = new Intent("com.dogchain.find_device");
                        refrshUiIntent.putExtra("devId", findDeviceDTO.getDevId());
                        sendBroadcast(refrshUiIntent);
                    }
                } else if (type.startsWith("handle_follow_pet")) {

                    Intent refrshImageIntent = new Intent(
                            "com.dogchain.refreshdog");
                    sendBroadcast(refrshImageIntent);

                } else if (type.startsWith("devReply")) {
                    // The devReply, stop-location, stopFance and stopTrack branches only parse
                    // data into a DTO and pass it as the data extra of their own action.
                    DevReplyDTO devReplyDTO = com.alibaba.fastjson.JSON.parseObject(data, DevReplyDTO.class);
                    Intent devReplayIntent = new Intent("com.dogchain.devreply");
                    devReplayIntent.putExtra("data", devReplyDTO);
                    sendBroadcast(devReplayIntent);
                } else if (type.startsWith(MessageKeys.STOP_LCT)) {
                    StopLctDTO stopLctDTO = com.alibaba.fastjson.JSON.parseObject(data, StopLctDTO.class);
                    Intent devReplayIntent = new Intent("com.dogchain.stoplct");
                    devReplayIntent.putExtra("data", stopLctDTO);
                    sendBroadcast(devReplayIntent);
                } else if (type.startsWith(MessageKeys.OTA)) {
                    // An OTA result updates the pet's firmware version in AppState, shows an alert
                    // with the pet's ring and records the success through DevUpSysActivity. The
                    // dev_ota broadcast is sent in every case, even for a null DTO or an empty
                    // devId.
                    DevOtaDTO devOtaDTO = com.alibaba.fastjson.JSON.parseObject(data, DevOtaDTO.class);

                    if (devOtaDTO != null && !TextUtils.isEmpty(devOtaDTO.getDevId())) {
                        // 更新宠物固件版本
                        PetDTO petDTO = AppState.findPetByQrCode(devOtaDTO.getDevId());
                        if(petDTO != null){
                            petDTO.setFwVer(devOtaDTO.getFwVer());
                            AppState.updatePet(petDTO);

                            // 提示升级成功
                            AlertNotifier.getInstance().showAlert(this, getString(R.string.pet_up_sys_success, petDTO.getName()), petDTO.getRing(), false);
                        }

                        // Runs whenever devId is present, even when no pet in AppState matches it.
                        DevUpSysActivity.successSysupSharedPre(context,devOtaDTO);
                    }
                    Intent devOtaIntent = new Intent("com.dogchain.dev_ota");
                    devOtaIntent.putExtra("data", devOtaDTO);
                    sendBroadcast(devOtaIntent);
                } else if (type.startsWith("stopFance")) {
                    // stopFance and stopTrack reuse StopLctDTO for their data and differ only in
                    // the broadcast action.
                    StopLctDTO stopLctDTO = com.alibaba.fastjson.JSON.parseObject(data,StopLctDTO.class);
                    Intent devReplayIntent = new Intent("com.dogchain.stopfence");
                    devReplayIntent.putExtra("data", stopLctDTO);
                    sendBroadcast(devReplayIntent);
                } else if (type.startsWith("stopTrack")) {
                    StopLctDTO stopLctDTO = com.alibaba.fastjson.JSON.parseObject(data,StopLctDTO.class);
                    Intent devReplayIntent = new Intent("com.dogchain.stoptrack");
                    devReplayIntent.putExtra("data", stopLctDTO);
                    sendBroadcast(devReplayIntent);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("clientid", "个推clientid = " + clientid);
        TestLog.write("", "" + clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

        if (online) {

            isOnline = true;
            // 1200 / 10 evaluates to 120, which is set as the heartbeat interval on each online
            // report.
            PushManager.getInstance().setHeartbeatInterval(context, 1200 / 10);
            // The flag is cleared before the thread starts, so repeated online events start no
            // more bind tasks while it stays false.
            if (needBindAlias) {

                needBindAlias = false;
                new Thread(new BindAliasTask()).start();
            }
            TestLog.write("", "");
            Log.e("clientid", "");
        } else {
            isOnline = false;
            TestLog.write("", "");
            Log.e("clientid", "");
            // When the service goes offline while a login token exists, push is turned back on
            // through the application context; with no token nothing is restarted.
            if (!StringUtil.isEmpty(UserService.getInstance().getToken(this))) {
                Log.e("clientid", "");
                TestLog.write("", "" + UserService.getInstance().getUserId(this));
                PushManager.getInstance().turnOnPush(SysApplication.appContext);
            }
        }
    }

    // 接收相应命令结果
    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage message) {
        String code = "";
        // Action 10011 is handled as an unbind result and 10010 as a bind result, matching the
        // casts below; any other action leaves code empty and only logs it.
        if (message.getAction() == 10011) {

            UnBindAliasCmdMessage cmdMessage = (UnBindAliasCmdMessage) message;

            // A successful unbind (code "0") sets the per-user key userId + "isBind" to false. If
            // an alias is still stored, it then starts a new delayed bind, so the alias is
            // registered again.
            if (cmdMessage.getCode().equals("0")) {
                SharedPrefUtil.putBoolean(context, UserService.getInstance()
                        .getUserId(getApplicationContext()) + "isBind", false);
                if (!TextUtils.isEmpty(UserService.getInstance().getAlias(
                        getApplicationContext()))) {
                    new Thread(new BindAliasTask()).start();
                }
            }

            code = "" + cmdMessage.getCode();
        } else if (message.getAction() == 10010) {
            BindAliasCmdMessage cmdMessage = (BindAliasCmdMessage) message;
            // A successful bind sets the same userId + "isBind" key to true; any other code leaves
            // the key unchanged.
            if (cmdMessage.getCode().equals("0")) {
                SharedPrefUtil.putBoolean(context, UserService.getInstance()
                        .getUserId(getApplicationContext()) + "isBind", true);
            }
            code = "" + cmdMessage.getCode();
        }

        Log.e("clientid", code);
        TestLog.write("", "" + code);

    }

    /**
     * Notification arrivals and clicks have empty handlers; only pass-through payloads are
     * processed.
     */
    @Override
    public void onNotificationMessageArrived(Context context,
            GTNotificationMessage message) {

    }

    @Override
    public void onNotificationMessageClicked(Context context,
            GTNotificationMessage message) {
    }

    /**
     * Waits five seconds on its own thread, then binds the alias read at that moment. An interrupt
     * only prints its trace and the bind still goes ahead. An empty alias skips the bind.
     */
    private class BindAliasTask implements Runnable {
        @Override
        public void run() {

            try {
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(UserService.getInstance().getAlias(
                    getApplicationContext()))) {

                PushManager.getInstance().bindAlias(getApplicationContext(),
                        UserService.getInstance().getAlias(getApplicationContext()));
            }
        }
    }

    /**
     * Alerts when a non-charging battery enters one of the bands (15,20], (10,15], (5,10] or
     * (0,5]. The last stored reading (default 100) tells a new band from a repeat, and a reading
     * that rose since the last one also alerts. E.g. stored 22, new 18: alert. Then stored 18, new
     * 17: no alert. Then new 19: alert, since 19 > 18. A reading of 0 never alerts.
     */
    public static void checkPowerLevel(RealTimeInfoDTO realTimeInfoDTO){

        if (realTimeInfoDTO != null){
            String devId = realTimeInfoDTO.getDevId();
            PetDTO petDTO = AppState.findPetByQrCode(devId);
            // Readings for devices not in AppState are neither checked nor stored.
            if (petDTO != null){
                int power = realTimeInfoDTO.getPower();

                // 不充电的时候才提醒
                if ( realTimeInfoDTO.getChr() == 0 ) {
                    // 获取上次存的电量
                    int curPower = SharedPrefUtil.getInt(SysApplication.appContext, realTimeInfoDTO.getDevId() + "power", 100);

                    if (power > 15 && power <= 20 && (curPower > 20 || power > curPower)){
                        notifyLowPower(devId, power);
                    }else if (power > 10 && power <= 15 && (curPower > 15 || power > curPower)){
                        notifyLowPower(devId, power);
                    }else if (power > 5 && power <= 10 && (curPower > 10  || power > curPower)){
                        notifyLowPower(devId, power);
                    }else if (power <= 5 && power > 0 && (curPower > 5 || power > curPower)){
                        notifyLowPower(devId, power);
                    }
                }

                // 保存电量
                SharedPrefUtil.putInt(SysApplication.appContext, realTimeInfoDTO.getDevId() + "power", power);
            }
        }

    }

    /**
     * Takes the name, ring and mode from the first pet whose qr_code equals devId. A track of ""
     * gives the walk mode, plus fence when fance is "1"; any other track with fance "1" gives
     * fence alone. With no mode, or no matching pet (empty name and ring), the lowPower string is
     * used, otherwise mode_LowPower. The text is shown as an alert and broadcast as lowString.
     */
    public static void notifyLowPower(String devId, int power){

        String lowPower = "";
        String ringName = "";
        String name = "";
        String mode = "";

        for (PetDTO pet : AppState.pets) {
            if (!pet.getQr_code().equals(devId)) continue;

            name = pet.getName();
            ringName = pet.getRing();

            if ("".equalsIgnoreCase(pet.getTrack()) ) {
                mode = SysApplication.appContext.getString(R.string.walk);
                if ( pet.getFance().equals("1")){
                    mode += SysApplication.appContext.getString(R.string.and) + SysApplication.appContext.getString(R.string.fence);
                }
            } else if (pet.getFance().equals("1")) {
                mode = SysApplication.appContext.getString(R.string.fence);
            }

            break;
        }

        if ("".equalsIgnoreCase(mode)){
            lowPower = SysApplication.appContext.getString(R.string.lowPower, name, power + "%");
        }else{
            lowPower = SysApplication.appContext.getString(R.string.mode_LowPower, name, power + "%", mode);
        }
        AlertNotifier.getInstance().showAlert(SysApplication.appContext, lowPower, ringName, true);

        Intent refrshUiIntent = new Intent("com.dogchain.lowpower");
        refrshUiIntent.putExtra("lowString", lowPower);
        SysApplication.appContext.sendBroadcast(refrshUiIntent);
    }

}
