/* Stand-in for the Tencent IM SDK (an IM server): part of a small in-memory working replacement kept by TIMCloud. */
package com.tencent;

/** A friend request waiting for the logged-in account's answer. */
public class TIMFriendFutureItem {
    private final String identifier;
    private final String addWording;
    private final TIMUserProfile profile;

    TIMFriendFutureItem(String identifier, String addWording, TIMUserProfile profile) {
        this.identifier = identifier;
        this.addWording = addWording;
        this.profile = profile;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getAddWording() {
        return addWording;
    }

    public TIMUserProfile getProfile() {
        return profile;
    }
}
