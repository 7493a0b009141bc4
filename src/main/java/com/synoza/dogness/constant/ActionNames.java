/*
 * Defines the action identifier strings for the app, all under one "com.dogchain." prefix except
 * one. Interface fields are implicitly public static final, so every value is a compile-time
 * constant. Code that posts an action and code that matches it must use the same constant.
 */
package com.synoza.dogness.constant;

public interface ActionNames {
    String REFRESH_UI = "com.dogchain.refreshui";
    String REFRESH_DOG = "com.dogchain.refreshdog";
    String REFRESH_ONE_PET = "com.dogchain.refreshonepet";
    String HEART_PET = "com.dogchain.heartpet";//心跳包
    String LOW_POWER = "com.dogchain.lowpower";// 电量不足
    String NEW_MEMBERS = "com.dogchain.newmembers";// 新的好友申请过来了
    String NEW_FEEDBACK = "com.dogchain.newfeedback";// 新的回复信息
    String STEP = "com.dogchain.step";// 宠物运动步数
    String COMPLETED_FEEDBACK = "com.dogchain.completedfeedback";
    String COMPLETED_MEMBERS = "com.dogchain.completedmembers";
    String COMPLETED_DEADLINE = "com.dogchain.completeddeadline";
    String COMPLETED_STEP = "com.dogchain.completedstep";// 宠物运动步数完成
    String REFLASH_BTN = "com.dogchain.reflashbtn";
    String REFENCE = "com.dogchain.refence";
    /**
     * Unlike the other values here, this one has no "com.dogchain." prefix, so any matching by
     * that prefix would leave it out.
     */
    String REFLASH_HOME_ICON = "reflash_home_icon";
    /**
     * The constant name is the same as MessageKeys.SAVE_TRACK_DATA but the value is different. A
     * class that implements both interfaces must qualify the name, or the compiler rejects the
     * reference as ambiguous.
     */
    String SAVE_TRACK_DATA = "com.dogchain.save_track_data";// 轨迹数据更新请求
    String FIND_DEVICE = "com.dogchain.find_device";
    String DEV_REPLY = "com.dogchain.devreply";
    String STOP_LCT= "com.dogchain.stoplct";
    String TOKEN_INVALID = "com.dogchain.token.invaild";
    String DEV_OTA = "com.dogchain.dev_ota";
    String DEV_OTA_TOOL = "com.dogchain.dev_ota_tool";
    String ADD_PET_SUCCESS = "com.dogchain.add_pet_success";
    String STOP_TRACK = "com.dogchain.stoptrack";
    String STOP_FENCE = "com.dogchain.stopfence";
}
