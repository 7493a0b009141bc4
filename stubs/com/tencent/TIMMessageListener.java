/* Stand-in for the Tencent IM SDK (an IM server): part of a small in-memory working replacement kept by TIMCloud. */
package com.tencent;

import java.util.List;

/** Told of messages that reach the logged-in account; the return value is not used. */
public interface TIMMessageListener {
    boolean onNewMessages(List<TIMMessage> msgs);
}
