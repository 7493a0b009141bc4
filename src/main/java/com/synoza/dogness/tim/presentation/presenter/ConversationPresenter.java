/*
 * Binds to one SDK conversation, looked up by type and peer id at construction. sendMessage hands
 * a message to that conversation and posts it to the shared ImMessageEvent twice: once at once,
 * and once more from the send callback.
 */
package com.synoza.dogness.tim.presentation.presenter;

import com.synoza.dogness.tim.core.log.TimLogger;
import com.synoza.dogness.tim.logic.event.ImMessageEvent;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

/**
 * Sends messages in one conversation; ImMessageEvent observers hear each message when it is
 * handed over and again when it has gone (or failed).
 */
public class ConversationPresenter {

    private static final String TAG = "ConversationPresenter";
    private final TIMConversation conversation;

    public ConversationPresenter(String identify, TIMConversationType type) {
        conversation = TIMManager.getInstance().getConversation(type, identify);
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    public void sendMessage(final TIMMessage message) {
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                TimLogger.e(TAG, "send failed: " + code + " " + desc);
                // On failure the original message object is posted again so that observers redraw
                // it.
                ImMessageEvent.getInstance().onNewMessage(message);
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                ImMessageEvent.getInstance().onNewMessage(msg);
            }
        });
        // This runs right after the message is handed to the SDK, without waiting for the
        // callback. ChatActivity.addMessage skips a message object it already holds, so the later
        // notice of the same object does not add a second row.
        ImMessageEvent.getInstance().onNewMessage(message);
    }
}
