/* Stand-in for the Tencent IM SDK (an IM server): part of a small in-memory working replacement kept by TIMCloud. */
package com.tencent;

/** Outcome of a member change for one account: result 0 failed, 1 done, 2 already so. */
public class TIMGroupMemberResult {
    private final String user;
    private final long result;

    TIMGroupMemberResult(String user, long result) {
        this.user = user;
        this.result = result;
    }
}
