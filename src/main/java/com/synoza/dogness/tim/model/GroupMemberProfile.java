/*
 * Holds one group member for the person lists behind ProfileSummary. The id and name card are
 * fixed from the SDK member info at construction, while the stranger name and avatar stay null
 * until their setters are called. getName falls back from card to stranger name to id, and a tap
 * opens the profile of that id.
 */
package com.synoza.dogness.tim.model;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.TIMGroupMemberInfo;

/**
 * A group member: the name card, else the nick name (set from his profile), else the identifier.
 */
public class GroupMemberProfile implements ProfileSummary {

    private final String identify;
    private final String nameCard;
    private String strangerName;
    private String avator;

    public GroupMemberProfile(TIMGroupMemberInfo info) {
        identify = info.getUser();
        nameCard = info.getNameCard();
    }

    public void setStrangerName(String strangerName) {
        this.strangerName = strangerName;
    }

    public void setAvator(String avator) {
        this.avator = avator;
    }

    @Override
    public String getIdentify() {
        return identify;
    }

    @Override
    public String getName() {
        // TextUtils.isEmpty counts both null and empty as absent, so with no card and stranger
        // name "Tom" the result is "Tom", and with neither set the raw identifier is shown.
        if (!TextUtils.isEmpty(nameCard)) {
            return nameCard;
        }
        if (!TextUtils.isEmpty(strangerName)) {
            return strangerName;
        }
        return identify;
    }

    @Override
    public String getAvatarUrl() {
        return avator;
    }

    @Override
    public void onClick(Context context) {
        FriendInfo.navToProfile(context, identify);
    }
}
