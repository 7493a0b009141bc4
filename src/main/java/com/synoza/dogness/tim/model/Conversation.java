/*
 * Wraps one SDK conversation for the chat list. Name and avatar come from the kept friend list or
 * the group config, falling back to the peer identifier or an empty URL. The newest message is
 * fetched on each call to give the summary and time.
 */
package com.synoza.dogness.tim.model;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;

import java.util.List;

/**
 * A row of the chat list: a conversation with a user or a group and its newest message.
 */
public class Conversation {

    private final TIMConversation conversation;

    public Conversation(TIMConversation conversation) {
        this.conversation = conversation;
    }

    public String getIdentify() {
        return conversation.getPeer();
    }

    public TIMConversationType getType() {
        return conversation.getType();
    }

    /** A friend's name, a group's name, else the identifier. */
    public String getName() {
        if (getType() == TIMConversationType.Group) {
            // Group names come from the group config, not from the friend list.
            return GroupConfigManager.getInstance().getGroupName(getIdentify());
        }
        FriendInfo info = FriendManager.getInstance().getProfile(getIdentify());
        return info == null ? getIdentify() : info.getName();
    }

    public String getAvatar() {
        FriendInfo info = FriendManager.getInstance().getProfile(getIdentify());
        return info == null ? "" : info.getAvatarUrl();
    }

    private TIMMessage lastMessage() {
        // Asks for only the newest message; an empty result means the conversation has none.
        List<TIMMessage> last = conversation.getLastMsgs(1);
        return last.isEmpty() ? null : last.get(0);
    }

    public String getLastMessageSummary() {
        TIMMessage msg = lastMessage();
        // A message the factory cannot map gives an empty summary.
        ChatMessage chat = msg == null ? null : MessageFactory.getMessage(msg);
        return chat == null ? "" : chat.getSummary();
    }

    /** Seconds since the epoch; 0 without messages. */
    public long getLastMessageTime() {
        TIMMessage msg = lastMessage();
        // Returns 0 with no messages, so such conversations sort as the oldest when ordered by
        // this time.
        return msg == null ? 0 : msg.timestamp();
    }

    public long getUnreadNum() {
        return conversation.getUnreadMessageNum();
    }
}
