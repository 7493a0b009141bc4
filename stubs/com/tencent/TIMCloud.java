/*
 * Stand-in for the Tencent IM service (a server that can't be had): the in-memory store behind the
 * TIM* stand-ins, shared by the whole process. Accounts, friends, friend requests, groups and each
 * account's conversations live here; every change that the real service pushes to an account
 * (new messages, friend changes) is posted to that account's listeners on the main looper.
 *
 * Seeding for runs and tests: addUser(...) puts an account in, makeFriends(a, b) makes two accounts
 * friends, reset() empties everything. To act as another account use the per-user views
 * TIMManager.getInstanceById(id), TIMFriendshipManager.getInstanceById(id) and
 * TIMGroupManager.getInstanceById(id), or log the default TIMManager in as that identifier.
 * removeFriendship(a, b) is what the app server's friend delete does on the IM service.
 */
package com.tencent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TIMCloud {

    static final class User {
        String id;
        String nick = "";
        String face = "";
        String signature = "";
        long gender;
    }

    static final class Member {
        String id;
        String card = "";
        TIMGroupMemberRoleType role = TIMGroupMemberRoleType.Normal;
        TIMGroupReceiveMessageOpt opt = TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    }

    static final class Group {
        String id;
        String name = "";
        String type = "";
        String owner;
        String notification = "";
        final LinkedHashMap<String, Member> members = new LinkedHashMap<String, Member>();
    }

    static final class Conv {
        TIMConversationType type;
        String peer;
        final List<TIMMessage> msgs = new ArrayList<TIMMessage>();
        long unread;
    }

    static final Map<String, User> users = new LinkedHashMap<String, User>();
    /** owner -> (friend -> the owner's remark for that friend) */
    static final Map<String, LinkedHashMap<String, String>> friends = new LinkedHashMap<String, LinkedHashMap<String, String>>();
    /** target -> (requester -> request wording) */
    static final Map<String, LinkedHashMap<String, String>> requests = new LinkedHashMap<String, LinkedHashMap<String, String>>();
    static final Map<String, Set<String>> blackLists = new LinkedHashMap<String, Set<String>>();
    static final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    /** owner -> (type/peer -> conversation) */
    static final Map<String, LinkedHashMap<String, Conv>> convs = new LinkedHashMap<String, LinkedHashMap<String, Conv>>();
    static long nextSeq = 1;
    static long nextGroupId = 1;
    static Context context;

    private TIMCloud() {
    }

    /** Seeds an account (or updates its profile). */
    public static void addUser(String identifier, String nickName, String faceUrl) {
        User u = ensureUser(identifier);
        u.nick = nickName == null ? "" : nickName;
        u.face = faceUrl == null ? "" : faceUrl;
    }

    /** Seeds a friendship both ways, as an accepted request would. */
    public static void makeFriends(String a, String b) {
        ensureUser(a);
        ensureUser(b);
        friendsOf(a).put(b, "");
        friendsOf(b).put(a, "");
    }

    /** Ends a friendship both ways (what the app server's friend delete does on the IM service). */
    public static void removeFriendship(String a, String b) {
        boolean had = friendsOf(a).remove(b) != null;
        had |= friendsOf(b).remove(a) != null;
        if (had) {
            TIMManager.dispatchDelFriends(a, b);
            TIMManager.dispatchDelFriends(b, a);
        }
    }

    /** Empties the service and logs every view out. */
    public static void reset() {
        users.clear();
        friends.clear();
        requests.clear();
        blackLists.clear();
        groups.clear();
        convs.clear();
        nextSeq = 1;
        nextGroupId = 1;
        TIMManager.resetAll();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static User ensureUser(String id) {
        User u = users.get(id);
        if (u == null) {
            u = new User();
            u.id = id;
            users.put(id, u);
        }
        return u;
    }

    static LinkedHashMap<String, String> friendsOf(String id) {
        LinkedHashMap<String, String> m = friends.get(id);
        if (m == null) {
            m = new LinkedHashMap<String, String>();
            friends.put(id, m);
        }
        return m;
    }

    static LinkedHashMap<String, String> requestsTo(String id) {
        LinkedHashMap<String, String> m = requests.get(id);
        if (m == null) {
            m = new LinkedHashMap<String, String>();
            requests.put(id, m);
        }
        return m;
    }

    static Set<String> blackListOf(String id) {
        Set<String> s = blackLists.get(id);
        if (s == null) {
            s = new HashSet<String>();
            blackLists.put(id, s);
        }
        return s;
    }

    static boolean isFriend(String a, String b) {
        return a != null && friendsOf(a).containsKey(b);
    }

    /** The profile of id as viewer sees it, or null when there is no such account. */
    static TIMUserProfile profileFor(String viewer, String id) {
        User u = users.get(id);
        if (u == null) {
            return null;
        }
        String remark = viewer == null ? null : friendsOf(viewer).get(id);
        return new TIMUserProfile(u.id, u.nick, u.face, u.signature, u.gender, remark == null ? "" : remark);
    }

    static String key(TIMConversationType type, String peer) {
        return type + "/" + peer;
    }

    static Conv conv(String owner, TIMConversationType type, String peer, boolean create) {
        LinkedHashMap<String, Conv> m = convs.get(owner);
        if (m == null) {
            if (!create) {
                return null;
            }
            m = new LinkedHashMap<String, Conv>();
            convs.put(owner, m);
        }
        Conv c = m.get(key(type, peer));
        if (c == null && create) {
            c = new Conv();
            c.type = type;
            c.peer = peer;
            m.put(key(type, peer), c);
        }
        return c;
    }

    /** Hands a copy of a sent message to one recipient's conversation and listeners. */
    static void deliver(TIMMessage sent, String to, String peerForRecipient, TIMGroupReceiveMessageOpt opt) {
        TIMMessage copy = sent.copyFor(to, peerForRecipient);
        Conv c = conv(to, sent.convType, peerForRecipient, true);
        c.msgs.add(copy);
        c.unread++;
        List<TIMMessage> list = new ArrayList<TIMMessage>();
        list.add(copy);
        TIMManager.dispatchMessages(to, list, opt);
    }
}
