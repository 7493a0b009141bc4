/*
 * Holds the string keys that tag incoming messages. Several keys share a constant name with an
 * entry in ActionNames, which lets a key be paired with its action.
 */
package com.synoza.dogness.constant;

public interface MessageKeys {
    String SAVE_TRACK_DATA = "saveTrackData";//保存轨迹数据
    String FOLLOW_PET_REQUEST = "follow_pet_request";// 添加给好友,好友添加请求
    String TRANSFER_PET = "transfer_pet";
    String HEART = "heart";
    String REGISTER_STATUS = "registerStatus";
    String HANDLE_FOLLOW_PET = "handle_follow_pet";
    String FIND_DEVICE = "find_device";
    String DEV_REPLY = "devReply";
    String STOP_LCT = "stopLct";
    String OTA = "ota";
    String STOP_TRACK = "stopTrack";
    /**
     * The sender and the receiver must both use this exact value, whose spelling does not follow
     * the constant name.
     */
    String STOP_FENCE = "stopFance";
}
