/* Stand-in for the Tencent IM SDK (an IM server): part of a small in-memory working replacement kept by TIMCloud. */
package com.tencent;

/** Told after a login when the local conversations are ready. */
public interface TIMRefreshListener {
    void onRefresh();
}
