/* Stand-in for the Tencent IM SDK (an IM server): part of a small in-memory working replacement kept by TIMCloud. */
package com.tencent;

public class TIMGroupBaseInfo {
    private final String groupId;
    private final String groupName;
    private final String groupType;
    private final TIMGroupBasicSelfInfo selfInfo;

    TIMGroupBaseInfo(String groupId, String groupName, String groupType, TIMGroupBasicSelfInfo selfInfo) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupType = groupType;
        this.selfInfo = selfInfo;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupType() {
        return groupType;
    }

    public TIMGroupBasicSelfInfo getSelfInfo() {
        return selfInfo;
    }
}
