/* Stand-in for the Tencent IM SDK (an IM server): part of a small in-memory working replacement kept by TIMCloud. */
package com.tencent;

/** A snapshot of an account's profile as one viewer sees it (the remark is the viewer's). */
public class TIMUserProfile {
    private final String identifier;
    private final String nickName;
    private final String faceUrl;
    private final String selfSignature;
    private final long gender;
    private final String remark;

    TIMUserProfile(String identifier, String nickName, String faceUrl, String selfSignature, long gender, String remark) {
        this.identifier = identifier;
        this.nickName = nickName;
        this.faceUrl = faceUrl;
        this.selfSignature = selfSignature;
        this.gender = gender;
        this.remark = remark;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public String getSelfSignature() {
        return selfSignature;
    }

    public TIMFriendGenderType getGender() {
        return TIMFriendGenderType.of(gender);
    }

    public String getRemark() {
        return remark;
    }
}
