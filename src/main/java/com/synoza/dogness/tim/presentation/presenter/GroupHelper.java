/*
 * Static helpers over the SDK group manager. For createGroup and quitGroup, a success starts
 * GroupConfigManager.reload before the caller's callback; that reload redraws the chat list when
 * its fetch succeeds. Invites and removals go straight to the SDK and trigger no reload.
 */
package com.synoza.dogness.tim.presentation.presenter;

import com.synoza.dogness.tim.model.GroupConfigManager;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberResult;
import com.tencent.TIMManager;
import com.tencent.TIMValueCallBack;

import java.util.List;

/**
 * Group creation, leaving and member changes; the account's group list is fetched again after each.
 */
public class GroupHelper {

    /** Creates a group of the given type with the members; the callback gets the group id. */
    public static void createGroup(String name, String type, List<String> members, final TIMValueCallBack<String> callBack) {
        TIMGroupManager.getInstance().createGroup(type, members, name, new TIMValueCallBack<String>() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError(code, desc);
            }

            @Override
            public void onSuccess(String groupId) {
                // reload(null) only starts the fetch, and the caller is not made to wait for it.
                // Right after onSuccess, GroupConfigManager may still report NotMember for the new
                // group, and its id as its name.
                GroupConfigManager.getInstance().reload(null);
                callBack.onSuccess(groupId);
            }
        });
    }

    /** Leaves the group; its conversation goes too. */
    public static void quitGroup(final String groupId, final TIMCallBack callBack) {
        TIMGroupManager.getInstance().quitGroup(groupId, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError(code, desc);
            }

            @Override
            public void onSuccess() {
                // The local conversation is deleted before the reload, so the chat list that the
                // reload redraws no longer shows the group.
                TIMManager.getInstance().deleteConversation(TIMConversationType.Group, groupId);
                GroupConfigManager.getInstance().reload(null);
                callBack.onSuccess();
            }
        });
    }

    public static void addMembers(String groupId, List<String> members, TIMValueCallBack<List<TIMGroupMemberResult>> callBack) {
        // No reload follows, since GroupConfigManager keeps only the account's own role and
        // options per group, and an invite does not change them.
        TIMGroupManager.getInstance().inviteGroupMember(groupId, members, callBack);
    }

    public static void removeMembers(String groupId, List<String> members, TIMValueCallBack<List<TIMGroupMemberResult>> callBack) {
        TIMGroupManager.getInstance().deleteGroupMember(groupId, members, callBack);
    }
}
