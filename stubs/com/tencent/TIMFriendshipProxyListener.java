/* Stand-in for the Tencent IM SDK (an IM server): part of a small in-memory working replacement kept by TIMCloud. */
package com.tencent;

import java.util.List;

/** Told of changes to the logged-in account's friends and friend requests. */
public interface TIMFriendshipProxyListener {
    void onAddFriends(List<TIMUserProfile> users);

    void onDelFriends(List<String> identifiers);

    void onAddFriendReqs(List<TIMFriendFutureItem> reqs);
}
