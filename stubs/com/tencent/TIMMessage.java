/* Stand-in for the Tencent IM SDK (an IM server): part of a small in-memory working replacement kept by TIMCloud. */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * A message. Each account that holds the message has its own copy (owner), so isSelf, the
 * conversation and the read state are as that account sees them.
 */
public class TIMMessage {
    final List<TIMElem> elems = new ArrayList<TIMElem>();
    String sender;
    String owner;
    TIMConversationType convType;
    String peer;
    long timestamp;
    long seq;
    TIMMessageStatus status = TIMMessageStatus.Sending;

    public int addElement(TIMElem elem) {
        elems.add(elem);
        return 0;
    }

    public long getElementCount() {
        return elems.size();
    }

    public TIMElem getElement(int i) {
        return elems.get(i);
    }

    public boolean isSelf() {
        return sender != null && sender.equals(owner);
    }

    public String getSender() {
        return sender;
    }

    /** Seconds since the epoch, as the SDK gives it. */
    public long timestamp() {
        return timestamp;
    }

    public TIMMessageStatus status() {
        return status;
    }

    public TIMConversation getConversation() {
        return owner == null ? null : new TIMConversation(owner, convType, peer);
    }

    public TIMUserProfile getSenderProfile() {
        return TIMCloud.profileFor(owner, sender);
    }

    TIMMessage copyFor(String newOwner, String newPeer) {
        TIMMessage m = new TIMMessage();
        for (TIMElem e : elems) {
            m.elems.add(e.copy());
        }
        m.sender = sender;
        m.owner = newOwner;
        m.convType = convType;
        m.peer = newPeer;
        m.timestamp = timestamp;
        m.seq = seq;
        m.status = TIMMessageStatus.SendSucc;
        return m;
    }
}
