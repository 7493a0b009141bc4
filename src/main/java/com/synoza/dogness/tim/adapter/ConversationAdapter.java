/*
 * Adapts conversations to list rows showing name, last message summary, formatted time, avatar, a
 * mute icon and an unread badge. getView reuses the ViewHolder from a recycled view's tag or
 * inflates the layout and caches its views. It then binds text, picks the avatar by conversation
 * type, and styles the badge by unread count. Because rows are recycled, every visibility,
 * background and text size that one branch changes is set again on the other branches.
 */
package com.synoza.dogness.tim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.tim.model.Conversation;
import com.synoza.dogness.tim.model.GroupConfigManager;
import com.synoza.dogness.tim.utils.TimeFormatter;
import com.tencent.TIMConversationType;

import java.util.List;

/**
 * 展示会話一覧に対する応じる。
 */
public class ConversationAdapter extends ArrayAdapter<Conversation> {

    /** Viewのリソース */
    private int layoutResId;

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    public class ViewHolder {
        public TextView name;
        public ImageView avatar;
        public TextView lastMessage;
        public TextView messageTime;
        public TextView unreadCount;
        public ImageView notifyIcon;
    }

    /** 項目のviewの保持 */
    private View currentView;

    private ViewHolder viewHolder;

    /** コンテキスト */
    private Context context;
  
    /**
     * コンストラクタ
     */
    public ConversationAdapter(Context context, int textViewResourceId,
            List<Conversation> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        layoutResId = textViewResourceId;
    }

    /**
     * 項目のデータをロードして再構築する。
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView != null) {
            currentView = convertView;
            viewHolder = (ViewHolder) currentView.getTag();
        } else {
            currentView = LayoutInflater.from(getContext()).inflate(
                    layoutResId, null);
            viewHolder = new ViewHolder();
            
            viewHolder.name = (TextView) currentView.findViewById(R.id.name);
            viewHolder.avatar = (ImageView) currentView.findViewById(R.id.avatar);
            viewHolder.lastMessage = (TextView) currentView
                    .findViewById(R.id.last_message);
            viewHolder.messageTime = (TextView) currentView
                    .findViewById(R.id.message_time);
            viewHolder.unreadCount = (TextView) currentView
                    .findViewById(R.id.unread_num);
        	viewHolder.notifyIcon = (ImageView) currentView.findViewById(R.id.img_notify);

            currentView.setTag(viewHolder);
        }

        // 取得项目
        Conversation data = getItem(position);
        // The name set here is replaced below for the admin account.
        viewHolder.name.setText(data.getName());
        viewHolder.lastMessage.setText(data.getLastMessageSummary());
        viewHolder.messageTime.setText(TimeFormatter.formatTime(data.getLastMessageTime()));

		// init
        viewHolder.notifyIcon.setVisibility(View.GONE);
        
        // Checks for null come first because the type may be missing. The notify icon was already
        // hidden above, so a reused row never keeps a group's icon.
        if (data.getType() != null && data.getType().equals(TIMConversationType.C2C)) {
            // 個人の場合
           if (data.getName().equals(getContext().getString(R.string.dogness_admin))) {
                // When the name equals the dogness_admin string, the row shows the dogness_team
                // text and the launcher icon instead.
                viewHolder.name.setText(R.string.dogness_team);
            	viewHolder.avatar.setImageResource(R.mipmap.ic_launcher);
           } else {
            	// Loads the remote avatar, with head_other as the fallback image.
            	SysApplication.displayImage(data.getAvatar(), viewHolder.avatar, R.drawable.head_other);
           }
        } else if (data.getType() != null && data.getType().equals(TIMConversationType.Group)) {
            //　群組の場合
            viewHolder.avatar.setImageResource(R.drawable.head_discussion_group);

            // Only ReceiveNotNotify shows the icon; every other option leaves it hidden.
            switch (GroupConfigManager.getInstance().getReceiveMessageOpt(data.getIdentify())) {
            case ReceiveNotNotify:
                viewHolder.notifyIcon.setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
        } else {
            // Used when the type is null or neither C2C nor Group.
            viewHolder.avatar.setImageResource(R.drawable.friend);
        }

        long unRead = data.getUnreadNum();
        
        // 0 and values below -1 hide the badge, while INVISIBLE keeps its layout space. -1 and
        // positive counts show it.
        if (unRead == 0 || unRead < (-1)) {
            viewHolder.unreadCount.setVisibility(View.INVISIBLE);
        } else {
        	viewHolder.unreadCount.setVisibility(View.VISIBLE);
        	
            // Positive counts show a number: 7 shows "7" on point1, 42 shows "42" on point2, and
            // 150 shows the time_more string on point2.
            if (unRead != (-1)) {
                String unReadStr = String.valueOf(unRead);
                
                if (unRead < 10) {
                    viewHolder.unreadCount.setBackground(getContext()
                            .getResources()
                            .getDrawable(R.drawable.point1));
                } else {
                    viewHolder.unreadCount.setBackground(getContext()
                            .getResources()
                            .getDrawable(R.drawable.point2));
                    
                    if (unRead > 99) {
                        unReadStr = getContext().getResources().getString(R.string.time_more);
                    }
                }

                viewHolder.unreadCount.setText(unReadStr);
                // The text size is set again because a recycled -1 row may have set it to 0.
                viewHolder.unreadCount.setTextSize(10);
            } else {
            	viewHolder.unreadCount.setBackground(getContext().getResources().getDrawable(R.drawable.red_circle));
            	viewHolder.unreadCount.setText("");          
                // -1 draws a plain red dot: the text is empty and its size is zero.
                viewHolder.unreadCount.setTextSize(0);
            }
        }

        return currentView;
    }

}
