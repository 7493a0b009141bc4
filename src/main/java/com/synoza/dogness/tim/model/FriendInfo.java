package com.synoza.dogness.tim.model;

import android.content.Context;
import android.text.TextUtils;

import com.synoza.dogness.dto.LettersDTO;
import com.synoza.dogness.tim.ui.ProfileActivity;
import com.tencent.TIMManager;
import com.tencent.TIMUserProfile;

/**
 * A friend (or any account) as the lists show it. The state is the row's mark on the choose
 * screen: 0 not chosen, 1 chosen before, 2 chosen now.
 */
public class FriendInfo extends LettersDTO implements ProfileSummary {

    private final String identify;
    private final String nickName;
    private final String avatarUrl;
    private final String selfSignature;
    private final String remark;
    private final long gender;
    private int state;

    public FriendInfo(TIMUserProfile profile) {
        identify = profile.getIdentifier();
        nickName = profile.getNickName();
        avatarUrl = profile.getFaceUrl();
        selfSignature = profile.getSelfSignature();
        remark = profile.getRemark();
        gender = profile.getGender().getValue();
    }

    @Override
    public String getIdentify() {
        return identify;
    }

    /** The remark, else the nick name, else the identifier. */
    @Override
    public String getName() {
        if (!TextUtils.isEmpty(remark)) {
            return remark;
        }
        if (!TextUtils.isEmpty(nickName)) {
            return nickName;
        }
        return identify;
    }

    @Override
    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getSelfSignature() {
        return selfSignature;
    }

    public String getRemark() {
        return remark;
    }

    /** 0 unknown, 1 male, 2 female. */
    public long getGender() {
        return gender;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    @Override
    public void onClick(Context context) {
        navToProfile(context, identify);
    }

    /** Opens the profile of identify: as "me", as a friend, or to be added. */
    static void navToProfile(Context context, String identify) {
        String type;
        if (identify.equals(TIMManager.getInstance().getLoginUser())) {
            type = "me";
        } else if (FriendManager.getInstance().isFriend(identify)) {
            type = "friend";
        } else {
            type = "addFriend";
        }
        ProfileActivity.navToChat(context, identify, type);
    }
}
