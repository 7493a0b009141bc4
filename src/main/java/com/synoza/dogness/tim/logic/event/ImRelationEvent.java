/*
 * Registers itself once, via init(), as the SDK's friendship listener. Added or removed friends
 * make the shared friend list reload, and any friend request only notifies observers. Observers
 * get no argument and must read the current state themselves.
 */
package com.synoza.dogness.tim.logic.event;

import com.synoza.dogness.tim.model.FriendManager;
import com.tencent.TIMFriendFutureItem;
import com.tencent.TIMFriendshipProxyListener;
import com.tencent.TIMManager;
import com.tencent.TIMUserProfile;

import java.util.List;
import java.util.Observable;

/**
 * Keeps the friend list current and tells observers when friends or friend requests change.
 */
public class ImRelationEvent extends Observable implements TIMFriendshipProxyListener {

    /**
     * Created eagerly, so getInstance() never returns null; init() must still be called before
     * events arrive.
     */
    private static ImRelationEvent instance = new ImRelationEvent();

    private ImRelationEvent() {
    }

    public static ImRelationEvent getInstance() {
        return instance;
    }

    public void init() {
        TIMManager.getInstance().setFriendshipProxyListener(this);
    }

    @Override
    public void onAddFriends(List<TIMUserProfile> users) {
        // The reload is asynchronous, so observers told below may still see the old list;
        // FriendManager notifies its own observers when the new list arrives.
        FriendManager.getInstance().reloadFriends();
        // Without setChanged(), Observable.notifyObservers() does nothing.
        setChanged();
        notifyObservers();
    }

    @Override
    public void onDelFriends(List<String> identifiers) {
        FriendManager.getInstance().reloadFriends();
        setChanged();
        notifyObservers();
    }

    @Override
    public void onAddFriendReqs(List<TIMFriendFutureItem> reqs) {
        // Requests do not change the friend list, so nothing is reloaded.
        setChanged();
        notifyObservers();
    }
}
