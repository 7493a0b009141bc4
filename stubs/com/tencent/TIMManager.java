/* Stand-in for the Tencent IM SDK (an IM server): part of a small in-memory working replacement kept by TIMCloud. */
package com.tencent;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK entry. getInstance() is the app's own client: it is logged in and out by the app.
 * getInstanceById(id) is a client already logged in as that account, for a run or a test to act
 * as another user.
 */
public class TIMManager {
    private static final TIMManager instance = new TIMManager(null);
    private static final Map<String, TIMManager> byId = new LinkedHashMap<String, TIMManager>();

    String user;
    /** The last account that logged in here; an offline push goes to it while it is logged out. */
    private String lastUser;
    private final boolean bound;
    private final List<TIMMessageListener> messageListeners = new ArrayList<TIMMessageListener>();
    private TIMFriendshipProxyListener friendshipListener;
    private TIMRefreshListener refreshListener;
    private TIMOfflinePushListener offlinePushListener;

    private TIMManager(String user) {
        this.user = user;
        this.bound = user != null;
    }

    public static TIMManager getInstance() {
        return instance;
    }

    /** A client logged in as identifier (the account is created if the service lacks it). */
    public static TIMManager getInstanceById(String identifier) {
        TIMManager m = byId.get(identifier);
        if (m == null) {
            TIMCloud.ensureUser(identifier);
            m = new TIMManager(identifier);
            byId.put(identifier, m);
        }
        return m;
    }

    public boolean init(Context context) {
        TIMCloud.context = context.getApplicationContext();
        return true;
    }

    /**
     * The env argument is ignored and nothing is set in this stub, whereas the real SDK uses this
     * call to choose which server environment the client connects to.
     */
    public void setEnv(int env) {
    }

    /**
     * The level is ignored in this stub, so nothing changes; in the real SDK this call sets how
     * much the SDK writes to its log.
     */
    public void setLogLevel(TIMLogLevel level) {
    }

    /**
     * Logs in. The service takes the signature that the app server issued for the identifier;
     * an account that the service lacks is created, as the app server imports its accounts.
     */
    public void login(final String identifier, String userSig, final TIMCallBack cb) {
        // userSig is never read here, so any signature, or null, logs in. The real service checks
        // the signature and refuses a login whose signature does not verify for the identifier.
        TIMCloud.post(new Runnable() {
            @Override
            public void run() {
                if (identifier == null || identifier.length() == 0 || bound) {
                    if (cb != null) {
                        cb.onError(6011, "invalid identifier");
                    }
                    return;
                }
                TIMCloud.ensureUser(identifier);
                user = identifier;
                lastUser = identifier;
                if (cb != null) {
                    cb.onSuccess();
                }
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    public void logout(final TIMCallBack cb) {
        if (!bound) {
            user = null;
        }
        TIMCloud.post(new Runnable() {
            @Override
            public void run() {
                if (cb != null) {
                    cb.onSuccess();
                }
            }
        });
    }

    /** The logged-in identifier, "" when logged out. */
    public String getLoginUser() {
        return user == null ? "" : user;
    }

    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(user, type, peer);
    }

    /** The logged-in account's conversations, in the order they began. */
    public List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<TIMConversation>();
        if (user != null && TIMCloud.convs.get(user) != null) {
            for (TIMCloud.Conv c : TIMCloud.convs.get(user).values()) {
                list.add(new TIMConversation(user, c.type, c.peer));
            }
        }
        return list;
    }

    /** Removes the conversation and its messages; false when there was none. */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        if (user == null || TIMCloud.convs.get(user) == null) {
            return false;
        }
        return TIMCloud.convs.get(user).remove(TIMCloud.key(type, peer)) != null;
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        messageListeners.remove(listener);
    }

    public void setFriendshipProxyListener(TIMFriendshipProxyListener listener) {
        friendshipListener = listener;
    }

    public void setRefreshListener(TIMRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOfflinePushListener(TIMOfflinePushListener listener) {
        offlinePushListener = listener;
    }

    private static List<TIMManager> all() {
        List<TIMManager> list = new ArrayList<TIMManager>();
        list.add(instance);
        list.addAll(byId.values());
        return list;
    }

    static void resetAll() {
        instance.user = null;
        instance.lastUser = null;
        byId.clear();
    }

    static void dispatchMessages(String to, final List<TIMMessage> msgs, TIMGroupReceiveMessageOpt opt) {
        boolean online = false;
        for (TIMManager m : all()) {
            if (to.equals(m.user)) {
                online = true;
                for (final TIMMessageListener l : new ArrayList<TIMMessageListener>(m.messageListeners)) {
                    TIMCloud.post(new Runnable() {
                        @Override
                        public void run() {
                            l.onNewMessages(msgs);
                        }
                    });
                }
            }
        }
        if (!online && to.equals(instance.lastUser) && instance.offlinePushListener != null) {
            TIMMessage msg = msgs.get(0);
            TIMUserProfile p = TIMCloud.profileFor(to, msg.getSender());
            String title = p == null || p.getNickName().length() == 0 ? msg.getSender() : p.getNickName();
            String text = msg.getElementCount() > 0 && msg.getElement(0) instanceof TIMTextElem
                    ? ((TIMTextElem) msg.getElement(0)).getText() : "";
            final TIMOfflinePushNotification n = new TIMOfflinePushNotification(title, text, opt);
            final TIMOfflinePushListener l = instance.offlinePushListener;
            TIMCloud.post(new Runnable() {
                @Override
                public void run() {
                    l.handleNotification(n);
                }
            });
        }
    }

    static void dispatchAddFriends(String to, String friend) {
        final TIMUserProfile p = TIMCloud.profileFor(to, friend);
        for (TIMManager m : all()) {
            final TIMFriendshipProxyListener l = m.friendshipListener;
            if (to.equals(m.user) && l != null) {
                TIMCloud.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onAddFriends(new ArrayList<TIMUserProfile>(Collections.singletonList(p)));
                    }
                });
            }
        }
    }

    static void dispatchDelFriends(String to, final String friend) {
        for (TIMManager m : all()) {
            final TIMFriendshipProxyListener l = m.friendshipListener;
            if (to.equals(m.user) && l != null) {
                TIMCloud.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onDelFriends(new ArrayList<String>(Collections.singletonList(friend)));
                    }
                });
            }
        }
    }

    static void dispatchFriendRequest(String to, String from, String wording) {
        final TIMFriendFutureItem item = new TIMFriendFutureItem(from, wording, TIMCloud.profileFor(to, from));
        for (TIMManager m : all()) {
            final TIMFriendshipProxyListener l = m.friendshipListener;
            if (to.equals(m.user) && l != null) {
                TIMCloud.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onAddFriendReqs(new ArrayList<TIMFriendFutureItem>(Collections.singletonList(item)));
                    }
                });
            }
        }
    }
}
