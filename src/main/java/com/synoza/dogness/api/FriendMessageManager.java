/*
 * Keeps friend-related messages in the local database through DbUtil, one FriendMessageDTO per
 * device id. Most methods are single-table reads and writes. saveOrUpdateMessage looks the device
 * id up to choose between save and update, and clearFlags rewrites every stored record. The flag
 * queries treat a stored 1 as true in the friend, deadline and fristStep columns.
 */
package com.synoza.dogness.api;

import android.content.Context;

import com.synoza.dogness.dto.FriendMessageDTO;
import com.synoza.dogness.util2.DbUtil;

import java.util.List;

/**
 * Friend message manager
 */
public class FriendMessageManager {
    private static FriendMessageManager instance;

    private FriendMessageManager() {
    }

    /**
     * 得到FriendMessageManager的对象
     *
     * @return FriendMessageManager
     */
    public static FriendMessageManager getInstance() {
        if (instance == null) {
            instance = new FriendMessageManager();
        }
        return instance;
    }

    /**
     * 根据devid获取一个数据
     *
     * @param context
     * @param devId
     * @return
     */
    public FriendMessageDTO getByDevId(Context context, String devId) {
        // A null id returns null without touching the database.
        if (devId == null) return null;
        return DbUtil.getDb(context).findById(devId, FriendMessageDTO.class);
    }

    /**
     * 获取所有的消息
     *
     * @param context
     * @return
     */
    public List<FriendMessageDTO> getAllMessages(Context context) {
        return DbUtil.getDb(context).findAll(FriendMessageDTO.class);
    }

    /**
     * save a new message
     *
     * @param context
     * @param friendMessageDTO
     */
    public void saveMessage(Context context, FriendMessageDTO friendMessageDTO) {
        if (friendMessageDTO != null) {
            DbUtil.getDb(context).save(friendMessageDTO);
        }
    }

    /**
     * update a message
     *
     * @param context
     * @param friendMessageDTO
     */
    public void updateMessage(Context context, FriendMessageDTO friendMessageDTO) {
        if (friendMessageDTO != null) {
            DbUtil.getDb(context).update(friendMessageDTO);
        }
    }

    /**
     * delete all messages
     *
     * @param context
     */
    public void clearAllMessages(Context context) {
        DbUtil.getDb(context).deleteAll(FriendMessageDTO.class);
    }

    /**
     * delete a message
     *
     * @param context
     * @param devid
     */
    public void deleteByDevId(Context context, String devid) {
        if (devid != null) {
            DbUtil.getDb(context).deleteById(FriendMessageDTO.class, devid);
        }
    }

    /**
     * if you have the message,update it,or save it
     *
     * @param context
     * @param friendMessageDTO
     */
    public void saveOrUpdateMessage(Context context, FriendMessageDTO friendMessageDTO) {
        if (friendMessageDTO != null) {
            // An existing row for the device id takes the update path, otherwise the record is
            // saved, so repeated calls for the same devId use update after the first.
            if (instance.getByDevId(context, friendMessageDTO.getDevId()) != null) {
                instance.updateMessage(context, friendMessageDTO);
            } else {
                instance.saveMessage(context, friendMessageDTO);
            }
        }
    }

    /**
     * 用于清除数据库中的标记
     *
     * @param context
     * @param updateSrt 根据不同的标记判断不同的清除方式
     */
    public void clearFlags(Context context, String updateSrt) {
        if (updateSrt == null) return;
        List<FriendMessageDTO> friendMessageDTOs = instance.getAllMessages(context);
        // Every record is rewritten: "step" clears fristStep, "friend" clears friend, and any
        // other value leaves the flags unchanged but still updates each row.
        for (FriendMessageDTO friendMessageDTO : friendMessageDTOs) {
            if (updateSrt.equals("step")) {
                friendMessageDTO.setFristStep(false);
            } else if (updateSrt.equals("friend")) {
                friendMessageDTO.setFriend(false);
            }
            instance.updateMessage(context, friendMessageDTO);
        }
    }

    /**
     * 获取数据库中所有标记为friend、deadline或fristStep的消息
     *
     * @param context
     * @return
     */
    public List<FriendMessageDTO> getPendingMessages(Context context) {
        // Returns rows that have at least one of the three flags set.
        return DbUtil.getDb(context).findAllByWhere(FriendMessageDTO.class, "friend = 1 or deadline = 1 or fristStep = 1");
    }

    public List<FriendMessageDTO> getFirstStepMessages(Context context) {
        return DbUtil.getDb(context).findAllByWhere(FriendMessageDTO.class, "fristStep = 1");
    }

    public boolean hasFirstStepMessages(Context context) {
        // Same query as getFirstStepMessages; a null or empty list gives false.
        List<FriendMessageDTO> friendMessageDTOList = DbUtil.getDb(context).findAllByWhere(FriendMessageDTO.class, "fristStep = 1");
        return friendMessageDTOList != null && friendMessageDTOList.size() > 0;
    }

    public List<FriendMessageDTO> getFriendMessages(Context context) {
        return DbUtil.getDb(context).findAllByWhere(FriendMessageDTO.class, "friend = 1");
    }
}
