/* Stand-in for the Tencent IM SDK (an IM server): part of a small in-memory working replacement kept by TIMCloud. */
package com.tencent;

public enum TIMFriendGenderType {
    Unknow(0), Male(1), Female(2);

    private final long value;

    TIMFriendGenderType(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }

    static TIMFriendGenderType of(long value) {
        for (TIMFriendGenderType t : values()) {
            if (t.value == value) {
                return t;
            }
        }
        return Unknow;
    }
}
