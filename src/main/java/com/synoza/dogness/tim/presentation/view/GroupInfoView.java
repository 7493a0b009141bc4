package com.synoza.dogness.tim.presentation.view;

import com.tencent.TIMGroupDetailInfo;

import java.util.List;

/**
 * Shows the group details that GroupInfoPresenter loads.
 */
public interface GroupInfoView {

    void showGroupInfo(List<TIMGroupDetailInfo> groupInfos);

    void groupInfoError(int code, String msg);
}
