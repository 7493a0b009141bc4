/*
 * Shows one conversation and sends text into it. initData reads the extras, builds a
 * ConversationPresenter, registers with ImMessageEvent (which carries both incoming messages and
 * the account's own sends) and loads up to 50 stored messages. The messages list is shared with
 * ChatAdapter, so each change is followed by notifyDataSetChanged. showMessages also marks the
 * conversation read and redraws the chat tab. The group settings screen returns codes that close
 * this chat, clear its history or rename its title.
 */
package com.synoza.dogness.tim.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.tim.adapter.ChatAdapter;
import com.synoza.dogness.tim.imwidget.TemplateTitle;
import com.synoza.dogness.tim.logic.event.ImMessageEvent;
import com.synoza.dogness.tim.model.ChatMessage;
import com.synoza.dogness.tim.model.Conversation;
import com.synoza.dogness.tim.model.FriendManager;
import com.synoza.dogness.tim.model.MessageFactory;
import com.synoza.dogness.tim.model.TextMessage;
import com.synoza.dogness.tim.presentation.presenter.ConversationPresenter;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * A conversation with a friend (C2C) or a group: its messages, and a box to send text. Extras
 * "identify", "type" (TIMConversationType) and optionally "name". The title button opens the
 * friend's profile or the group's settings.
 */
public class ChatActivity extends BaseActivity implements Observer {

    /**
     * Request code for the group settings screen; onActivityResult ignores results from any other
     * request.
     */
    private static final int REQ_GROUP_PROFILE = 100;
    /**
     * Result codes the group settings screen returns: quit closes this chat, delete-message wipes
     * its history, and renamed carries the new name in the "result" extra.
     */
    private static final int GROUP_QUIT = 10;
    private static final int GROUP_DELETE_MESSAGE = 20;
    private static final int GROUP_RENAMED = 30;

    private String identify;
    private TIMConversationType type;
    private ConversationPresenter presenter;
    /**
     * Read directly by ChatAdapter, oldest first; each entry wraps one SDK message.
     */
    private final List<ChatMessage> messages = new ArrayList<ChatMessage>();
    private ChatAdapter adapter;
    private ListView listView;
    private EditText input;
    private TemplateTitle title;

    public static void navToChat(Context context, String identify, String name, TIMConversationType type) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("name", name);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate() {
        setContentView(R.layout.tim_activity_chat);
    }

    @Override
    protected void initData() {
        identify = getIntent().getStringExtra("identify");
        type = (TIMConversationType) getIntent().getSerializableExtra("type");
        presenter = new ConversationPresenter(identify, type);
        title = (TemplateTitle) findViewById(R.id.chat_title);
        String name = getIntent().getStringExtra("name");
        // Without a passed name, the title comes from the Conversation model built on the SDK
        // conversation.
        if (TextUtils.isEmpty(name)) {
            name = new Conversation(presenter.getConversation()).getName();
        }
        title.setTitleText(name);
        title.setMoreImgAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (type == TIMConversationType.Group) {
                    Intent intent = new Intent(ChatActivity.this, GroupProfileActivity.class);
                    intent.putExtra("identify", identify);
                    startActivityForResult(intent, REQ_GROUP_PROFILE);
                } else {
                    // A known friend opens the profile in "friend" mode, and anyone else opens it
                    // in "addFriend" mode.
                    ProfileActivity.navToChat(ChatActivity.this, identify,
                            FriendManager.getInstance().isFriend(identify) ? "friend" : "addFriend");
                }
            }
        });
        listView = (ListView) findViewById(R.id.message_list);
        adapter = new ChatAdapter(this, R.layout.tim_item_message, messages);
        listView.setAdapter(adapter);
        input = (EditText) findViewById(R.id.input);
        findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                // Input made only of whitespace is ignored, but real text is sent untrimmed: "  hi
                // " goes out as typed.
                if (text.trim().length() == 0) {
                    return;
                }
                input.setText("");
                // The box is cleared and nothing is added here. The new message shows up through
                // the ImMessageEvent notice that sendMessage posts.
                presenter.sendMessage(new TextMessage(text).getMessage());
            }
        });
        ImMessageEvent.getInstance().addObserver(this);
        // At most 50 messages are requested; a failure leaves the list empty.
        presenter.getConversation().getMessage(50, null, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
            }

            @Override
            public void onSuccess(List<TIMMessage> list) {
                // The page is added from its last element to its first, so a list [c, b, a] ends
                // up in messages as a, b, c.
                for (int i = list.size() - 1; i >= 0; i--) {
                    addMessage(list.get(i));
                }
                showMessages();
            }
        });
    }

    private void addMessage(TIMMessage msg) {
        // Duplicates are found by object identity with the wrapped SDK message. The same
        // TIMMessage posted twice is kept once, but an equal message in another object is added
        // again.
        for (ChatMessage m : messages) {
            if (m.getMessage() == msg) {
                return;
            }
        }
        // MessageFactory returns null for kinds it cannot show, and those are dropped without a
        // trace.
        ChatMessage chat = MessageFactory.getMessage(msg);
        if (chat != null) {
            // Each message gets the previous one's SDK message, which setHasTime uses to decide on
            // a time header; the first message gets null.
            chat.setHasTime(messages.isEmpty() ? null : messages.get(messages.size() - 1).getMessage());
            messages.add(chat);
        }
    }

    private void showMessages() {
        adapter.notifyDataSetChanged();
        // Scrolls to the newest row, then marks the conversation read and redraws the chat tab so
        // the unread badge drops.
        listView.setSelection(adapter.getCount() - 1);
        presenter.getConversation().setReadMessage();
        ChatFragment.refresh();
    }

    @Override
    public void update(Observable observable, Object data) {
        if (!(data instanceof TIMMessage)) {
            return;
        }
        TIMMessage msg = (TIMMessage) data;
        TIMConversation c = msg.getConversation();
        // Only messages whose conversation matches both this type and this peer id are taken, so a
        // C2C chat and a group with the same id stay apart.
        if (c != null && c.getType() == type && identify.equals(c.getPeer())) {
            addMessage(msg);
            showMessages();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQ_GROUP_PROFILE) {
            return;
        }
        if (resultCode == GROUP_QUIT) {
            finish();
        } else if (resultCode == GROUP_DELETE_MESSAGE) {
            // Deletes the SDK conversation, empties the shown list and redraws the chat tab so the
            // row disappears there as well.
            TIMManager.getInstance().deleteConversation(type, identify);
            messages.clear();
            adapter.notifyDataSetChanged();
            ChatFragment.refresh();
        } else if (resultCode == GROUP_RENAMED && data != null) {
            title.setTitleText(data.getStringExtra("result"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ImMessageEvent is shared, so without this removal it would go on calling update on this
        // finished screen.
        ImMessageEvent.getInstance().deleteObserver(this);
    }
}
