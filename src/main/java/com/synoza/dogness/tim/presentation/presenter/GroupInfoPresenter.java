package com.synoza.dogness.tim.presentation.presenter;

import com.synoza.dogness.tim.model.GroupConfigManager;
import com.synoza.dogness.tim.presentation.view.GroupInfoView;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;

import java.util.List;

/**
 * Loads group details for a view, after the account's own group settings are fetched again so
 * that the view reads them current. The view hears the result later, never inside the call.
 */
public class GroupInfoPresenter {

    private final GroupInfoView view;
    private final List<String> groupIds;
    private final boolean isInGroup;

    public GroupInfoPresenter(GroupInfoView view, List<String> groupIds, boolean isInGroup) {
        this.view = view;
        this.groupIds = groupIds;
        this.isInGroup = isInGroup;
    }

    public void loadGroupInfo() {
        GroupConfigManager.getInstance().reload(new Runnable() {
            @Override
            public void run() {
                TIMGroupManager.getInstance().getGroupDetailInfo(groupIds, new TIMValueCallBack<List<TIMGroupDetailInfo>>() {
                    @Override
                    public void onError(int code, String desc) {
                        view.groupInfoError(code, desc);
                    }

                    @Override
                    public void onSuccess(List<TIMGroupDetailInfo> infos) {
                        view.showGroupInfo(infos);
                    }
                });
            }
        });
    }
}
