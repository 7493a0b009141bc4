/*
 * Keeps one lazily created, app-wide list of IListener objects and passes each broadcast event and
 * its payload to every registered listener in registration order. The copy-on-write list lets
 * listeners register or unregister during a broadcast without disturbing the loop already running.
 */
package com.hyphenate.helpdesk.easeui.util;

import com.hyphenate.helpdesk.easeui.interfaces.IListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListenerManager {

    public static ListenerManager instance;

    private List<IListener> iListenerList = new CopyOnWriteArrayList<>();


    public static ListenerManager getInstance() {
        if (instance == null) {
            instance = new ListenerManager();
        }
        return instance;
    }

    public void registerListener(IListener iListener) {
        // A listener that is already present (by equals) is not added again, so repeated
        // registration does not double its notifications.
        if (!iListenerList.contains(iListener)) {
            iListenerList.add(iListener);
        }
    }

    public void unRegisterListener(IListener iListener) {
        if (iListenerList.contains(iListener)) {
            iListenerList.remove(iListener);
        }
    }

    public void sendBroadCast(String event, Object object){
        for (IListener iListener : iListenerList){
            iListener.notifyEvent(event, object);
        }
    }


}
