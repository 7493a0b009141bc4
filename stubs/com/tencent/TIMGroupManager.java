/* Stand-in for the Tencent IM SDK (an IM server): part of a small in-memory working replacement kept by TIMCloud. */
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/** Groups of the logged-in account (or of a bound account). */
public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager(null);
    private final String boundUser;

    private TIMGroupManager(String boundUser) {
        this.boundUser = boundUser;
    }

    public static TIMGroupManager getInstance() {
        return instance;
    }

    /** Acts as identifier (see TIMManager.getInstanceById). */
    public static TIMGroupManager getInstanceById(String identifier) {
        TIMManager.getInstanceById(identifier);
        return new TIMGroupManager(identifier);
    }

    private String self() {
        return boundUser != null ? boundUser : TIMManager.getInstance().user;
    }

    /** Work that needs the caller to be a member (and the owner when ownerOnly); runs later. */
    private abstract class Op implements Runnable {
        final String self = self();
        final String groupId;
        final boolean ownerOnly;

        Op(String groupId, boolean ownerOnly) {
            this.groupId = groupId;
            this.ownerOnly = ownerOnly;
            TIMCloud.post(this);
        }

        @Override
        public void run() {
            TIMCloud.Group g = TIMCloud.groups.get(groupId);
            if (self == null) {
                fail(6014, "not logged in");
            } else if (g == null) {
                fail(10010, "no such group");
            } else if (!g.members.containsKey(self)) {
                fail(10007, "not a group member");
            } else if (ownerOnly && !self.equals(g.owner)) {
                fail(10004, "only the owner may do this");
            } else {
                run(g);
            }
        }

        abstract void run(TIMCloud.Group g);

        abstract void fail(int code, String desc);
    }

    private abstract class CallOp extends Op {
        final TIMCallBack cb;

        CallOp(String groupId, boolean ownerOnly, TIMCallBack cb) {
            super(groupId, ownerOnly);
            this.cb = cb;
        }

        @Override
        void run(TIMCloud.Group g) {
            change(g);
            cb.onSuccess();
        }

        abstract void change(TIMCloud.Group g);

        @Override
        void fail(int code, String desc) {
            cb.onError(code, desc);
        }
    }

    /** Creates a group owned by the caller with the given members; the callback gets its id. */
    public void createGroup(final String type, final List<String> members, final String name, final TIMValueCallBack<String> cb) {
        final String self = self();
        final List<String> ids = new ArrayList<String>(members);
        TIMCloud.post(new Runnable() {
            @Override
            public void run() {
                if (self == null) {
                    cb.onError(6014, "not logged in");
                    return;
                }
                if (name == null || name.trim().length() == 0) {
                    cb.onError(10025, "group name is empty");
                    return;
                }
                TIMCloud.Group g = new TIMCloud.Group();
                g.id = "@TGS#" + (TIMCloud.nextGroupId++);
                g.name = name;
                g.type = type;
                g.owner = self;
                addMember(g, self, TIMGroupMemberRoleType.Owner);
                for (String id : ids) {
                    if (TIMCloud.users.containsKey(id)) {
                        addMember(g, id, TIMGroupMemberRoleType.Normal);
                    }
                }
                TIMCloud.groups.put(g.id, g);
                cb.onSuccess(g.id);
            }
        });
    }

    private static void addMember(TIMCloud.Group g, String id, TIMGroupMemberRoleType role) {
        TIMCloud.Member m = new TIMCloud.Member();
        m.id = id;
        m.role = role;
        g.members.put(id, m);
    }

    /** The groups the caller is in. */
    public void getGroupList(final TIMValueCallBack<List<TIMGroupBaseInfo>> cb) {
        final String self = self();
        TIMCloud.post(new Runnable() {
            @Override
            public void run() {
                if (self == null) {
                    cb.onError(6014, "not logged in");
                    return;
                }
                List<TIMGroupBaseInfo> list = new ArrayList<TIMGroupBaseInfo>();
                for (TIMCloud.Group g : TIMCloud.groups.values()) {
                    TIMCloud.Member m = g.members.get(self);
                    if (m != null) {
                        list.add(new TIMGroupBaseInfo(g.id, g.name, g.type, new TIMGroupBasicSelfInfo(m.role, m.opt)));
                    }
                }
                cb.onSuccess(list);
            }
        });
    }

    /** Details of the given groups that exist. */
    public void getGroupDetailInfo(final List<String> groupIds, final TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        final String self = self();
        final List<String> ids = new ArrayList<String>(groupIds);
        TIMCloud.post(new Runnable() {
            @Override
            public void run() {
                if (self == null) {
                    cb.onError(6014, "not logged in");
                    return;
                }
                List<TIMGroupDetailInfo> list = new ArrayList<TIMGroupDetailInfo>();
                for (String id : ids) {
                    TIMCloud.Group g = TIMCloud.groups.get(id);
                    if (g != null) {
                        list.add(new TIMGroupDetailInfo(g.id, g.name, g.owner, g.notification, g.members.size()));
                    }
                }
                if (list.isEmpty()) {
                    cb.onError(10010, "no such group");
                } else {
                    cb.onSuccess(list);
                }
            }
        });
    }

    /** The members (a list the caller may change). */
    public void getGroupMembers(String groupId, final TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        new Op(groupId, false) {
            @Override
            void run(TIMCloud.Group g) {
                List<TIMGroupMemberInfo> list = new ArrayList<TIMGroupMemberInfo>();
                for (TIMCloud.Member m : g.members.values()) {
                    list.add(new TIMGroupMemberInfo(m.id, m.card, m.role));
                }
                cb.onSuccess(list);
            }

            @Override
            void fail(int code, String desc) {
                cb.onError(code, desc);
            }
        };
    }

    public void inviteGroupMember(String groupId, final List<String> members, final TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        new Op(groupId, false) {
            @Override
            void run(TIMCloud.Group g) {
                List<TIMGroupMemberResult> list = new ArrayList<TIMGroupMemberResult>();
                for (String id : members) {
                    if (g.members.containsKey(id)) {
                        list.add(new TIMGroupMemberResult(id, 2));
                    } else if (TIMCloud.users.containsKey(id)) {
                        addMember(g, id, TIMGroupMemberRoleType.Normal);
                        list.add(new TIMGroupMemberResult(id, 1));
                    } else {
                        list.add(new TIMGroupMemberResult(id, 0));
                    }
                }
                cb.onSuccess(list);
            }

            @Override
            void fail(int code, String desc) {
                cb.onError(code, desc);
            }
        };
    }

    /** Removes members (owner only; the owner can't remove himself). */
    public void deleteGroupMember(String groupId, final List<String> members, final TIMValueCallBack<List<TIMGroupMemberResult>> cb) {
        new Op(groupId, true) {
            @Override
            void run(TIMCloud.Group g) {
                List<TIMGroupMemberResult> list = new ArrayList<TIMGroupMemberResult>();
                for (String id : members) {
                    boolean removed = !id.equals(g.owner) && g.members.remove(id) != null;
                    list.add(new TIMGroupMemberResult(id, removed ? 1 : 0));
                }
                cb.onSuccess(list);
            }

            @Override
            void fail(int code, String desc) {
                cb.onError(code, desc);
            }
        };
    }

    /** Leaves; an owner's group passes to the next member, and a group left empty is gone. */
    public void quitGroup(String groupId, TIMCallBack cb) {
        new CallOp(groupId, false, cb) {
            @Override
            void change(TIMCloud.Group g) {
                g.members.remove(self);
                if (g.members.isEmpty()) {
                    TIMCloud.groups.remove(g.id);
                } else if (self.equals(g.owner)) {
                    TIMCloud.Member next = g.members.values().iterator().next();
                    next.role = TIMGroupMemberRoleType.Owner;
                    g.owner = next.id;
                }
            }
        };
    }

    public void modifyGroupName(String groupId, final String name, TIMCallBack cb) {
        new CallOp(groupId, false, cb) {
            @Override
            void change(TIMCloud.Group g) {
                g.name = name;
            }
        };
    }

    public void modifyGroupNotification(String groupId, final String notification, TIMCallBack cb) {
        new CallOp(groupId, true, cb) {
            @Override
            void change(TIMCloud.Group g) {
                g.notification = notification;
            }
        };
    }

    /** Sets a member's name card: one's own, or anyone's for the owner. */
    public void modifyGroupMemberInfoSetNameCard(String groupId, final String identifier, final String nameCard, final TIMCallBack cb) {
        new CallOp(groupId, false, cb) {
            @Override
            public void run(TIMCloud.Group g) {
                TIMCloud.Member m = g.members.get(identifier);
                if (m == null) {
                    cb.onError(10007, "not a group member");
                } else if (!self.equals(identifier) && !self.equals(g.owner)) {
                    cb.onError(10004, "only the owner may do this");
                } else {
                    m.card = nameCard == null ? "" : nameCard;
                    cb.onSuccess();
                }
            }

            @Override
            void change(TIMCloud.Group g) {
            }
        };
    }

    /** Hands the group to another member (owner only). */
    public void modifyGroupOwner(String groupId, final String identifier, final TIMCallBack cb) {
        new CallOp(groupId, true, cb) {
            @Override
            public void run(TIMCloud.Group g) {
                TIMCloud.Member m = g.members.get(identifier);
                if (m == null) {
                    cb.onError(10007, "not a group member");
                } else {
                    g.members.get(g.owner).role = TIMGroupMemberRoleType.Normal;
                    m.role = TIMGroupMemberRoleType.Owner;
                    g.owner = identifier;
                    cb.onSuccess();
                }
            }

            @Override
            void change(TIMCloud.Group g) {
            }
        };
    }

    public void modifyReceiveMessageOpt(String groupId, final TIMGroupReceiveMessageOpt opt, TIMCallBack cb) {
        new CallOp(groupId, false, cb) {
            @Override
            void change(TIMCloud.Group g) {
                g.members.get(self).opt = opt;
            }
        };
    }
}
