package com.synoza.dogness.tim.presentation.view;

import com.tencent.TIMFriendStatus;

/**
 * Hears the outcome of friend operations started by FriendshipPresenter.
 */
public interface FriendshipListener {

    void onAddFriend(TIMFriendStatus status);

    void onDelFriend(TIMFriendStatus status);

    void onChangeGroup(TIMFriendStatus status, String groupName);
}
