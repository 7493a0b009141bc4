/*
 * Adapts chat messages to list rows, inflating one layout for every message and letting each
 * ChatMessage render itself. getView either takes the ViewHolder stored in a recycled view's tag
 * or inflates layoutResId, looks up the left and right panels, avatars, sending progress, error
 * icon, sender name, description and system text once, and saves the holder as the tag. It then
 * passes the holder to ChatMessage.showMessage, which decides which of those views to fill.
 */
package com.synoza.dogness.tim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.tim.model.ChatMessage;

import java.util.List;

/**
 * チャットメッセージ一覧の適配器
 */
public class ChatAdapter extends ArrayAdapter<ChatMessage> {

    /** リソースのID */

    private int layoutResId;

    /** 項目内のviewの保持 */
    public class ViewHolder {
        /**
         * The adapter's context is copied into every new holder, so code that receives only the
         * holder can still reach resources.
         */
        public Context context;
        public RelativeLayout leftMessage;
        public RelativeLayout rightMessage;
        public RelativeLayout leftPanel;
        public RelativeLayout rightPanel;
        public ImageView leftAvatar;
        public ImageView rightAvatar;
        public ProgressBar sendingProgress;
        public ImageView sendErrorIcon;
        public TextView senderName;
        public TextView rightDesc;
        public TextView systemMessage;
    }

    /**
     * currentView and viewHolder are overwritten on every getView call and refer only to the row
     * bound by the latest call.
     */
    private View currentView;

    private ViewHolder viewHolder;

    /** コンテキスト */

    private Context context;

    private final String tag = "ChatAdapter";

    /**
     * コンストラクタ
     */
    public ChatAdapter(Context context, int textViewResourceId,
                       List<ChatMessage> objects) {
        super(context, textViewResourceId, objects);

        // The same layout id passed to the superclass is kept here, because getView inflates it
        // itself.
        this.layoutResId = textViewResourceId;
        this.context = context;
    }

    /**
     * 項目のデータをロードして再構築する。
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view must have been made by this method, because its tag is cast straight to
        // ViewHolder.
        if (convertView != null) {
            currentView = convertView;
            viewHolder = (ViewHolder) currentView.getTag();
        } else {
            // Inflated without a parent, and the holder is filled only on this branch, so the view
            // lookups happen once per inflated row.
            currentView = LayoutInflater.from(getContext()).inflate(
                    layoutResId, null);
            viewHolder = new ViewHolder();

            viewHolder.context = context;

            // 各Viewの取得
            viewHolder.leftMessage = (RelativeLayout) currentView
                    .findViewById(R.id.leftMessage);
            viewHolder.rightMessage = (RelativeLayout) currentView
                    .findViewById(R.id.rightMessage);
            viewHolder.leftPanel = (RelativeLayout) currentView
                    .findViewById(R.id.leftPanel);
            viewHolder.rightPanel = (RelativeLayout) currentView
                    .findViewById(R.id.rightPanel);
            viewHolder.leftAvatar = (ImageView) currentView
                    .findViewById(R.id.leftAvatar);
            viewHolder.rightAvatar = (ImageView) currentView
                    .findViewById(R.id.rightAvatar);
            viewHolder.sendingProgress = (ProgressBar) currentView
                    .findViewById(R.id.sending);
            viewHolder.sendErrorIcon = (ImageView) currentView
                    .findViewById(R.id.sendError);
            viewHolder.senderName = (TextView) currentView
                    .findViewById(R.id.sender);
            viewHolder.rightDesc = (TextView) currentView
                    .findViewById(R.id.rightDesc);
            viewHolder.systemMessage = (TextView) currentView
                    .findViewById(R.id.systemMessage);

            currentView.setTag(viewHolder);
        }

        // Positions outside the current list are not bound, and the row is returned with whatever
        // content it held before.
        if (position < getCount()) {
            // 取得项目
            ChatMessage data = getItem(position);

            data.showMessage(viewHolder, getContext());
        }

        return currentView;
    }
}
