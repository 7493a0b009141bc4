package com.synoza.dogness.tim.model;

import com.synoza.dogness.tim.core.log.TimLogger;
import com.synoza.dogness.tim.ui.ChatFragment;
import com.tencent.TIMGroupBaseInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberRoleType;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The groups of the logged-in account with his role and message option in each, kept from the
 * IM service for the lists that need them at once.
 */
public class GroupConfigManager {

    private static final String TAG = "GroupConfigManager";
    private static GroupConfigManager instance = new GroupConfigManager();

    private final Map<String, TIMGroupBaseInfo> groups = new LinkedHashMap<String, TIMGroupBaseInfo>();

    private GroupConfigManager() {
    }

    public static GroupConfigManager getInstance() {
        return instance;
    }

    /** Fetches the groups again, refreshes the chat list, then runs after (may be null). */
    public void reload(final Runnable after) {
        TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
            @Override
            public void onError(int code, String desc) {
                TimLogger.e(TAG, "getGroupList failed: " + code + " " + desc);
                if (after != null) {
                    after.run();
                }
            }

            @Override
            public void onSuccess(List<TIMGroupBaseInfo> list) {
                groups.clear();
                for (TIMGroupBaseInfo info : list) {
                    groups.put(info.getGroupId(), info);
                }
                ChatFragment.refresh();
                if (after != null) {
                    after.run();
                }
            }
        });
    }

    public List<TIMGroupBaseInfo> getGroups() {
        return new ArrayList<TIMGroupBaseInfo>(groups.values());
    }

    public TIMGroupReceiveMessageOpt getReceiveMessageOpt(String groupId) {
        TIMGroupBaseInfo info = groups.get(groupId);
        return info == null ? TIMGroupReceiveMessageOpt.ReceiveAndNotify : info.getSelfInfo().getRecvMsgOption();
    }

    public TIMGroupMemberRoleType getRoleType(String groupId) {
        TIMGroupBaseInfo info = groups.get(groupId);
        return info == null ? TIMGroupMemberRoleType.NotMember : info.getSelfInfo().getRole();
    }

    /** The group's name, or its id when it is not known. */
    public String getGroupName(String groupId) {
        TIMGroupBaseInfo info = groups.get(groupId);
        return info == null ? groupId : info.getGroupName();
    }

    public void reset() {
        groups.clear();
    }
}
