package com.synoza.dogness.tim.model;

import com.synoza.dogness.tim.core.log.TimLogger;
import com.synoza.dogness.tim.utils.FriendUtils;
import com.synoza.dogness.util2.LetterComparator;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

/**
 * The logged-in account's friends, kept from the IM service. getFriends() hands out the kept
 * list itself, refilled in place (letters set, sorted) on each reload; observers hear each change.
 */
public class FriendManager extends Observable {

    private static final String TAG = "FriendManager";
    private static FriendManager instance = new FriendManager();

    private final List<FriendInfo> friends = new ArrayList<FriendInfo>();

    private FriendManager() {
    }

    public static FriendManager getInstance() {
        return instance;
    }

    public List<FriendInfo> getFriends() {
        return friends;
    }

    /** A new list of the friends without selfId. */
    public List<FriendInfo> getFriends(String selfId) {
        List<FriendInfo> list = new ArrayList<FriendInfo>();
        for (FriendInfo info : friends) {
            if (!info.getIdentify().equals(selfId)) {
                list.add(info);
            }
        }
        return list;
    }

    /** The friend with this identifier, or null when he is no friend. */
    public FriendInfo getProfile(String identify) {
        for (FriendInfo info : friends) {
            if (info.getIdentify().equals(identify)) {
                return info;
            }
        }
        return null;
    }

    public boolean isFriend(String identify) {
        return getProfile(identify) != null;
    }

    /** Fetches the friend list again; the list is refilled when it arrives. */
    public void reloadFriends() {
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                TimLogger.e(TAG, "getFriendList failed: " + code + " " + desc);
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(List<TIMUserProfile> profiles) {
                friends.clear();
                for (TIMUserProfile profile : profiles) {
                    friends.add(new FriendInfo(profile));
                }
                FriendUtils.fillSortLetters(friends);
                Collections.sort(friends, new LetterComparator());
                setChanged();
                notifyObservers();
            }
        });
    }

    public void clear() {
        friends.clear();
        setChanged();
        notifyObservers();
    }
}
