/* Stand-in for the Tencent IM SDK (an IM server): part of a small in-memory working replacement kept by TIMCloud. */
package com.tencent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Profiles, friends and friend requests of the logged-in account (or of a bound account). */
public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager(null);
    private final String boundUser;

    private TIMFriendshipManager(String boundUser) {
        this.boundUser = boundUser;
    }

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    /** Acts as identifier (see TIMManager.getInstanceById). */
    public static TIMFriendshipManager getInstanceById(String identifier) {
        TIMManager.getInstanceById(identifier);
        return new TIMFriendshipManager(identifier);
    }

    private String self() {
        return boundUser != null ? boundUser : TIMManager.getInstance().user;
    }

    /** Finds an account by its identifier. */
    public void searchFriend(final String identifier, final TIMValueCallBack<TIMUserProfile> cb) {
        final String self = self();
        TIMCloud.post(new Runnable() {
            @Override
            public void run() {
                TIMUserProfile p = TIMCloud.profileFor(self, identifier);
                if (self == null) {
                    cb.onError(6014, "not logged in");
                } else if (p == null) {
                    cb.onError(6011, "no such user");
                } else {
                    cb.onSuccess(p);
                }
            }
        });
    }

    /** Profiles of the given accounts that exist, in the given order (a list the caller may change). */
    public void getUsersProfile(final List<String> identifiers, final TIMValueCallBack<List<TIMUserProfile>> cb) {
        final String self = self();
        final List<String> ids = new ArrayList<String>(identifiers);
        TIMCloud.post(new Runnable() {
            @Override
            public void run() {
                if (self == null) {
                    cb.onError(6014, "not logged in");
                    return;
                }
                List<TIMUserProfile> list = new ArrayList<TIMUserProfile>();
                for (String id : ids) {
                    TIMUserProfile p = TIMCloud.profileFor(self, id);
                    if (p != null) {
                        list.add(p);
                    }
                }
                cb.onSuccess(list);
            }
        });
    }

    public void getFriendList(final TIMValueCallBack<List<TIMUserProfile>> cb) {
        final String self = self();
        TIMCloud.post(new Runnable() {
            @Override
            public void run() {
                if (self == null) {
                    cb.onError(6014, "not logged in");
                    return;
                }
                List<TIMUserProfile> list = new ArrayList<TIMUserProfile>();
                for (String id : TIMCloud.friendsOf(self).keySet()) {
                    list.add(TIMCloud.profileFor(self, id));
                }
                cb.onSuccess(list);
            }
        });
    }

    /**
     * Asks to befriend each account: a pending request for it to answer, or a friendship at once
     * when it had already asked us.
     */
    public void addFriend(final List<TIMAddFriendRequest> reqs, final TIMValueCallBack<List<TIMFriendResult>> cb) {
        final String self = self();
        TIMCloud.post(new Runnable() {
            @Override
            public void run() {
                if (self == null) {
                    cb.onError(6014, "not logged in");
                    return;
                }
                List<TIMFriendResult> results = new ArrayList<TIMFriendResult>();
                for (TIMAddFriendRequest r : reqs) {
                    String id = r.identifier;
                    TIMFriendStatus status;
                    if (id == null || !TIMCloud.users.containsKey(id) || id.equals(self)) {
                        status = TIMFriendStatus.TIM_FRIEND_STATUS_UNKNOWN;
                    } else if (TIMCloud.isFriend(self, id)) {
                        status = TIMFriendStatus.TIM_ADD_FRIEND_STATUS_ALREADY_FRIEND;
                    } else if (TIMCloud.blackListOf(self).contains(id)) {
                        status = TIMFriendStatus.TIM_ADD_FRIEND_STATUS_IN_SELF_BLACK_LIST;
                    } else if (TIMCloud.blackListOf(id).contains(self)) {
                        status = TIMFriendStatus.TIM_ADD_FRIEND_STATUS_IN_OTHER_SIDE_BLACK_LIST;
                    } else if (TIMCloud.requestsTo(self).containsKey(id)) {
                        TIMCloud.requestsTo(self).remove(id);
                        befriend(self, id, r.remark);
                        status = TIMFriendStatus.TIM_FRIEND_STATUS_SUCC;
                    } else {
                        String word = r.addWording == null ? "" : r.addWording;
                        TIMCloud.requestsTo(id).put(self, word);
                        TIMManager.dispatchFriendRequest(id, self, word);
                        status = TIMFriendStatus.TIM_ADD_FRIEND_STATUS_PENDING;
                    }
                    results.add(new TIMFriendResult(id, status));
                }
                cb.onSuccess(results);
            }
        });
    }

    private static void befriend(String self, String other, String remark) {
        TIMCloud.friendsOf(self).put(other, remark == null ? "" : remark);
        TIMCloud.friendsOf(other).put(self, "");
        TIMManager.dispatchAddFriends(self, other);
        TIMManager.dispatchAddFriends(other, self);
    }

    /** Requests waiting for this account's answer, oldest first. */
    public void getPendencyList(final TIMValueCallBack<List<TIMFriendFutureItem>> cb) {
        final String self = self();
        TIMCloud.post(new Runnable() {
            @Override
            public void run() {
                if (self == null) {
                    cb.onError(6014, "not logged in");
                    return;
                }
                List<TIMFriendFutureItem> list = new ArrayList<TIMFriendFutureItem>();
                for (Map.Entry<String, String> e : TIMCloud.requestsTo(self).entrySet()) {
                    list.add(new TIMFriendFutureItem(e.getKey(), e.getValue(), TIMCloud.profileFor(self, e.getKey())));
                }
                cb.onSuccess(list);
            }
        });
    }

    /** Agrees to identifier's request: both become friends. */
    public void addFriendResponse(final String identifier, final TIMValueCallBack<TIMFriendResult> cb) {
        final String self = self();
        TIMCloud.post(new Runnable() {
            @Override
            public void run() {
                if (self == null) {
                    cb.onError(6014, "not logged in");
                } else if (TIMCloud.requestsTo(self).remove(identifier) == null) {
                    cb.onError(30001, "no such request");
                } else {
                    befriend(self, identifier, "");
                    cb.onSuccess(new TIMFriendResult(identifier, TIMFriendStatus.TIM_FRIEND_STATUS_SUCC));
                }
            }
        });
    }

    public void setFriendRemark(final String identifier, final String remark, final TIMCallBack cb) {
        final String self = self();
        TIMCloud.post(new Runnable() {
            @Override
            public void run() {
                if (!TIMCloud.isFriend(self, identifier)) {
                    cb.onError(30002, "not a friend");
                } else {
                    TIMCloud.friendsOf(self).put(identifier, remark == null ? "" : remark);
                    cb.onSuccess();
                }
            }
        });
    }

    public void delFriendsFromBlackList(final List<String> identifiers, final TIMValueCallBack<List<TIMFriendResult>> cb) {
        final String self = self();
        TIMCloud.post(new Runnable() {
            @Override
            public void run() {
                if (self == null) {
                    cb.onError(6014, "not logged in");
                    return;
                }
                List<TIMFriendResult> results = new ArrayList<TIMFriendResult>();
                for (String id : identifiers) {
                    TIMCloud.blackListOf(self).remove(id);
                    results.add(new TIMFriendResult(id, TIMFriendStatus.TIM_FRIEND_STATUS_SUCC));
                }
                cb.onSuccess(results);
            }
        });
    }
}
