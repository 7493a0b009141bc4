/*
 * Shows the chat tab's conversation list and the unread badge, and holds the IM login callback.
 * The last created fragment is kept in a static field so that static refresh and clearChatData can
 * reach it from other screens. load rebuilds the whole list from the SDK on view creation, on
 * resume, and on each notice from ImMessageEvent or FriendManager. A successful login fetches
 * friends and groups, and the group reload draws the list again.
 */
package com.synoza.dogness.tim.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.tim.adapter.ConversationAdapter;
import com.synoza.dogness.tim.core.log.TimLogger;
import com.synoza.dogness.tim.imwidget.TemplateTitle;
import com.synoza.dogness.tim.logic.event.ImMessageEvent;
import com.synoza.dogness.tim.model.Conversation;
import com.synoza.dogness.tim.model.FriendManager;
import com.synoza.dogness.tim.model.GroupConfigManager;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMGroupMemberRoleType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The chat tab: the account's conversations, newest first, with last message, time and unread
 * count; the title's button opens the contacts. The friend tab's badge shows the unread total.
 */
public class ChatFragment extends Fragment implements Observer {

    private static final String TAG = "ChatFragment";

    /** Set once an IM login has been asked for, so that it is asked for only once. */
    public static boolean imLoginRequested;

    /** Hears the IM login: then friends and groups are fetched and the list is drawn. */
    public static TIMCallBack imLoginCallback = new TIMCallBack() {
        @Override
        public void onError(int code, String desc) {
            // Cleared on failure so that a later attempt can request the login again.
            imLoginRequested = false;
            TimLogger.e(TAG, "IM login failed: " + code + " " + desc);
        }

        @Override
        public void onSuccess() {
            // refresh draws the list now. GroupConfigManager.reload calls refresh again once its
            // fetch succeeds, so group names replace raw ids.
            FriendManager.getInstance().reloadFriends();
            GroupConfigManager.getInstance().reload(null);
            refresh();
        }
    };

    /**
     * Last fragment whose view was created. onDestroyView clears it only while it still points at
     * that fragment, so an older fragment's teardown cannot drop a newer one.
     */
    private static ChatFragment current;

    /**
     * Rebuilt whole on each load and read directly by ConversationAdapter.
     */
    private final List<Conversation> conversations = new ArrayList<Conversation>();
    private ConversationAdapter adapter;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tim_fragment_chat, container, false);
        TemplateTitle title = (TemplateTitle) view.findViewById(R.id.chat_title);
        title.setMoreImgAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), ContactActivity.class));
            }
        });
        emptyView = (TextView) view.findViewById(R.id.chat_empty);
        ListView listView = (ListView) view.findViewById(R.id.chat_list);
        adapter = new ConversationAdapter(getActivity(), R.layout.tim_item_conversation, conversations);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // position indexes the sorted list, which matches the adapter rows because both
                // read the same list.
                Conversation c = conversations.get(position);
                ChatActivity.navToChat(getActivity(), c.getIdentify(), c.getName(), c.getType());
            }
        });
        // From here on, static refresh and clearChatData act on this fragment.
        current = this;
        ImMessageEvent.getInstance().addObserver(this);
        FriendManager.getInstance().addObserver(this);
        load();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading again on resume picks up changes made while another screen was in front.
        load();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ImMessageEvent.getInstance().deleteObserver(this);
        FriendManager.getInstance().deleteObserver(this);
        if (current == this) {
            current = null;
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // A message from a group not known here yet (another member put us in it): fetch the
        // groups, whose reload draws the list again with the group's name.
        TIMConversation c = data instanceof TIMMessage ? ((TIMMessage) data).getConversation() : null;
        // getRoleType returns NotMember for any id GroupConfigManager has no entry for, so this
        // test catches groups missing from its cache.
        if (c != null && c.getType() == TIMConversationType.Group
                && GroupConfigManager.getInstance().getRoleType(c.getPeer()) == TIMGroupMemberRoleType.NotMember) {
            GroupConfigManager.getInstance().reload(null);
        }
        // Any notice, whether a message or a FriendManager change, redraws the list.
        load();
    }

    /** Draws the chat list again from the IM service. */
    public static void refresh() {
        if (current != null) {
            current.load();
        }
    }

    /** Empties the shown list (after a logout). */
    public static void clearChatData() {
        if (current != null) {
            current.conversations.clear();
            current.adapter.notifyDataSetChanged();
            current.showUnread(0);
        }
    }

    private void load() {
        // adapter is set only in onCreateView, so a load before the view exists does nothing.
        if (adapter == null) {
            return;
        }
        conversations.clear();
        // Sum of the unread counts of all conversations, sent to the badge.
        long unread = 0;
        for (TIMConversation c : TIMManager.getInstance().getConversationList()) {
            Conversation conversation = new Conversation(c);
            conversations.add(conversation);
            unread += conversation.getUnreadNum();
        }
        Collections.sort(conversations, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                // Sorted by last message time, newest first: times 200 and 100 put the 200
                // conversation on top. Long.compare avoids the overflow that subtracting the times
                // could cause.
                return Long.compare(b.getLastMessageTime(), a.getLastMessageTime());
            }
        });
        adapter.notifyDataSetChanged();
        showUnread(unread);
    }

    private void showUnread(long unread) {
        // The empty label shows only when there are no conversations. The badge is updated only
        // when the host is MainActivity.
        emptyView.setVisibility(conversations.isEmpty() ? View.VISIBLE : View.GONE);
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateUnreadBadge(unread);
        }
    }
}
