/*
 * Wraps friend operations of the SDK friendship manager. addFriend reports only through the
 * listener given at construction, while the static methods pass results to the caller's callbacks.
 * A successful add or remark change makes FriendManager fetch the friend list again.
 */
package com.synoza.dogness.tim.presentation.presenter;

import android.content.Context;

import com.synoza.dogness.tim.model.FriendManager;
import com.synoza.dogness.tim.presentation.view.FriendshipListener;
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendStatus;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

import java.util.Collections;
import java.util.List;

/**
 * Friend requests, answers, remarks and the blacklist, over the IM service.
 */
public class FriendshipPresenter {

    /**
     * Receives addFriend outcomes only; the static methods never touch it.
     */
    private final FriendshipListener listener;

    public FriendshipPresenter(FriendshipListener listener) {
        this.listener = listener;
    }

    /** Asks identify to be a friend; the outcome goes to the listener's onAddFriend. */
    public void addFriend(Context context, String identify, String remark, String group, String word) {
        // The request carries the target id, remark, friend group and greeting wording. It is sent
        // as a one-element list, so the result list is read at index 0.
        TIMAddFriendRequest req = new TIMAddFriendRequest();
        req.setIdentifier(identify);
        req.setRemark(remark);
        req.setFriendGroup(group);
        req.setAddWording(word);
        TIMFriendshipManager.getInstance().addFriend(Collections.singletonList(req), new TIMValueCallBack<List<TIMFriendResult>>() {
            @Override
            public void onError(int code, String desc) {
                // Error codes are not passed on: every failure reaches the listener as
                // TIM_FRIEND_STATUS_UNKNOWN.
                listener.onAddFriend(TIMFriendStatus.TIM_FRIEND_STATUS_UNKNOWN);
            }

            @Override
            public void onSuccess(List<TIMFriendResult> results) {
                // Only a plain success status reloads friends. Any other status is just forwarded
                // to the listener.
                if (results.get(0).getStatus() == TIMFriendStatus.TIM_FRIEND_STATUS_SUCC) {
                    FriendManager.getInstance().reloadFriends();
                }
                listener.onAddFriend(results.get(0).getStatus());
            }
        });
    }

    /** Agrees to identify's friend request. */
    public static void acceptFriendRequest(String identify, TIMValueCallBack<TIMFriendResult> callBack) {
        // Passed straight through; unlike addFriend and setRemark, no friend reload follows here.
        TIMFriendshipManager.getInstance().addFriendResponse(identify, callBack);
    }

    /** Sets the remark for a friend; the friend list is fetched again once it is set. */
    public static void setRemark(String identify, String remark, final TIMCallBack callBack) {
        TIMFriendshipManager.getInstance().setFriendRemark(identify, remark, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError(code, desc);
            }

            @Override
            public void onSuccess() {
                // The friend list fetch starts before the caller's onSuccess runs, so the stored
                // list picks up the new remark. Errors skip the reload and go to the caller
                // unchanged.
                FriendManager.getInstance().reloadFriends();
                callBack.onSuccess();
            }
        });
    }

    public static void removeFromBlackList(List<String> identifiers, TIMValueCallBack<List<TIMFriendResult>> callBack) {
        // Passed straight through, with no friend reload.
        TIMFriendshipManager.getInstance().delFriendsFromBlackList(identifiers, callBack);
    }
}
