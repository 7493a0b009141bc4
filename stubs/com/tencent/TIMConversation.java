/* Stand-in for the Tencent IM SDK (an IM server): part of a small in-memory working replacement kept by TIMCloud. */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/** One account's conversation with a user (C2C) or a group. */
public class TIMConversation {
    private final String owner;
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public String getPeer() {
        return peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /**
     * Sends: the message joins this conversation at once as Sending; later it is delivered to the
     * peer (or to every group member but the sender) and the callback hears the outcome.
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        msg.sender = owner;
        msg.owner = owner;
        msg.convType = type;
        msg.peer = peer;
        msg.timestamp = System.currentTimeMillis() / 1000;
        msg.seq = TIMCloud.nextSeq++;
        msg.status = TIMMessageStatus.Sending;
        if (owner != null) {
            TIMCloud.conv(owner, type, peer, true).msgs.add(msg);
        }
        TIMCloud.post(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String desc = null;
                if (owner == null) {
                    code = 6014;
                    desc = "not logged in";
                } else if (type == TIMConversationType.C2C) {
                    if (!TIMCloud.users.containsKey(peer)) {
                        code = 6011;
                        desc = "no such user";
                    } else if (TIMCloud.blackListOf(peer).contains(owner)) {
                        code = 20007;
                        desc = "in the peer's blacklist";
                    } else {
                        TIMCloud.deliver(msg, peer, owner, TIMGroupReceiveMessageOpt.ReceiveAndNotify);
                    }
                } else {
                    TIMCloud.Group g = TIMCloud.groups.get(peer);
                    if (g == null || !g.members.containsKey(owner)) {
                        code = 10007;
                        desc = "not a group member";
                    } else {
                        for (TIMCloud.Member m : new ArrayList<TIMCloud.Member>(g.members.values())) {
                            if (!m.id.equals(owner) && m.opt != TIMGroupReceiveMessageOpt.NotReceive) {
                                TIMCloud.deliver(msg, m.id, peer, m.opt);
                            }
                        }
                    }
                }
                if (code == 0) {
                    msg.status = TIMMessageStatus.SendSucc;
                    if (cb != null) {
                        cb.onSuccess(msg);
                    }
                } else {
                    msg.status = TIMMessageStatus.SendFail;
                    if (cb != null) {
                        cb.onError(code, desc);
                    }
                }
            }
        });
    }

    /** Up to count messages older than lastMsg (all when null), newest first. */
    public void getMessage(final int count, final TIMMessage lastMsg, final TIMValueCallBack<List<TIMMessage>> cb) {
        TIMCloud.post(new Runnable() {
            @Override
            public void run() {
                if (owner == null) {
                    cb.onError(6014, "not logged in");
                    return;
                }
                List<TIMMessage> list = new ArrayList<TIMMessage>();
                TIMCloud.Conv c = TIMCloud.conv(owner, type, peer, false);
                if (c != null) {
                    for (int i = c.msgs.size() - 1; i >= 0 && list.size() < count; i--) {
                        TIMMessage m = c.msgs.get(i);
                        if (lastMsg == null || m.seq < lastMsg.seq) {
                            list.add(m);
                        }
                    }
                }
                cb.onSuccess(list);
            }
        });
    }

    /** The newest count messages held locally, newest first. */
    public List<TIMMessage> getLastMsgs(long count) {
        List<TIMMessage> list = new ArrayList<TIMMessage>();
        TIMCloud.Conv c = owner == null ? null : TIMCloud.conv(owner, type, peer, false);
        if (c != null) {
            for (int i = c.msgs.size() - 1; i >= 0 && list.size() < count; i--) {
                list.add(c.msgs.get(i));
            }
        }
        return list;
    }

    public long getUnreadMessageNum() {
        TIMCloud.Conv c = owner == null ? null : TIMCloud.conv(owner, type, peer, false);
        return c == null ? 0 : c.unread;
    }

    public void setReadMessage() {
        TIMCloud.Conv c = owner == null ? null : TIMCloud.conv(owner, type, peer, false);
        if (c != null) {
            c.unread = 0;
        }
    }
}
