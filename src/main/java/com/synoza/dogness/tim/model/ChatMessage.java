package com.synoza.dogness.tim.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.tim.adapter.ChatAdapter;
import com.synoza.dogness.tim.utils.TimeFormatter;
import com.tencent.TIMConversationType;
import com.tencent.TIMMessage;
import com.tencent.TIMUserProfile;

/**
 * A message as the chat shows it: on the right when sent by this account, else on the left with
 * the sender's avatar (and name in a group).
 */
public abstract class ChatMessage {

    protected TIMMessage message;
    private boolean hasTime;

    public TIMMessage getMessage() {
        return message;
    }

    public boolean isSelf() {
        return message.isSelf();
    }

    /** Shows the time above this message when it is the first, or 5 minutes after the one before. */
    public void setHasTime(TIMMessage previous) {
        hasTime = previous == null || message.timestamp() - previous.timestamp() > 300;
    }

    public abstract void showMessage(ChatAdapter.ViewHolder viewHolder, Context context);

    /** A short text for the chat list. */
    public abstract String getSummary();

    /** Shows the side of the row this message belongs to and returns its empty bubble. */
    protected RelativeLayout getBubbleView(ChatAdapter.ViewHolder viewHolder) {
        viewHolder.systemMessage.setVisibility(hasTime ? View.VISIBLE : View.GONE);
        viewHolder.systemMessage.setText(TimeFormatter.formatTime(message.timestamp()));
        if (message.isSelf()) {
            viewHolder.leftPanel.setVisibility(View.GONE);
            viewHolder.rightPanel.setVisibility(View.VISIBLE);
            viewHolder.rightDesc.setVisibility(View.GONE);
            SysApplication.displayImage(UserService.getInstance().getAvator(viewHolder.context),
                    viewHolder.rightAvatar, R.drawable.head_other);
            viewHolder.rightMessage.removeAllViews();
            return viewHolder.rightMessage;
        }
        viewHolder.leftPanel.setVisibility(View.VISIBLE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        FriendInfo friend = FriendManager.getInstance().getProfile(message.getSender());
        TIMUserProfile profile = message.getSenderProfile();
        String avatar = friend != null ? friend.getAvatarUrl() : profile == null ? "" : profile.getFaceUrl();
        SysApplication.displayImage(avatar, viewHolder.leftAvatar, R.drawable.head_other);
        if (message.getConversation().getType() == TIMConversationType.Group) {
            String name = message.getSender();
            if (friend != null) {
                name = friend.getName();
            } else if (profile != null && !TextUtils.isEmpty(profile.getNickName())) {
                name = profile.getNickName();
            }
            viewHolder.senderName.setVisibility(View.VISIBLE);
            viewHolder.senderName.setText(name);
        } else {
            viewHolder.senderName.setVisibility(View.GONE);
        }
        viewHolder.leftMessage.removeAllViews();
        return viewHolder.leftMessage;
    }

    /** Shows sending (progress) or failed (error icon) for a message of this account. */
    public void showStatus(ChatAdapter.ViewHolder viewHolder) {
        switch (message.status()) {
            case Sending:
                viewHolder.sendingProgress.setVisibility(View.VISIBLE);
                viewHolder.sendErrorIcon.setVisibility(View.GONE);
                break;
            case SendFail:
                viewHolder.sendingProgress.setVisibility(View.GONE);
                viewHolder.sendErrorIcon.setVisibility(View.VISIBLE);
                break;
            default:
                viewHolder.sendingProgress.setVisibility(View.GONE);
                viewHolder.sendErrorIcon.setVisibility(View.GONE);
                break;
        }
    }
}
