package com.synoza.dogness.tim.logic.event;

import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;

import java.util.List;
import java.util.Observable;

/**
 * Tells observers of each message that reaches the account, and of each message it sent, with
 * the message as the argument.
 */
public class ImMessageEvent extends Observable implements TIMMessageListener {

    private static ImMessageEvent instance = new ImMessageEvent();

    private ImMessageEvent() {
    }

    public static ImMessageEvent getInstance() {
        return instance;
    }

    public void init() {
        TIMManager.getInstance().addMessageListener(this);
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {
        for (TIMMessage msg : msgs) {
            onNewMessage(msg);
        }
        return false;
    }

    public void onNewMessage(TIMMessage msg) {
        setChanged();
        notifyObservers(msg);
    }
}
