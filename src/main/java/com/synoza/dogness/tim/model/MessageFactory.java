package com.synoza.dogness.tim.model;

import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

/**
 * Wraps an SDK message in the kind of ChatMessage that shows it; null for kinds the app can't show.
 */
public class MessageFactory {

    public static ChatMessage getMessage(TIMMessage message) {
        if (message.getElementCount() > 0 && message.getElement(0) instanceof TIMTextElem) {
            return new TextMessage(message);
        }
        return null;
    }
}
