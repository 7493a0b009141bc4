/*
 * Adapts an expandable list of groups and their members, with optional selection marks. Group rows
 * come from the groups list in order, and each group's children come from the members map, keyed
 * by that same group name. Group rows show an open or closed indicator, the name (or a default
 * name when empty) and the member count. Child rows show the name, the avatar and, when
 * selectable, a mark driven by FriendInfo.getState(). Holders cached in view tags avoid repeated
 * view lookups.
 */
package com.synoza.dogness.tim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.tim.model.FriendInfo;

import java.util.List;
import java.util.Map;

/**
 * 組織ごとのmember一覧の適配器
 */
public class GroupMemberAdapter extends BaseExpandableListAdapter {

    /** コンテキスト */
    private Context context;

    /** 組織情報 */
    private List<String> groups;

    /**
     * 組織Mapのリスト */
    private Map<String, List<FriendInfo>> members;

    /** 選択可能かどうか */
    private boolean selectable;

    /**
     * コンストラクタ
     */
    public GroupMemberAdapter(Context context, List<String> groups,
            Map<String, List<FriendInfo>> members) {
        // Without the flag, selection marks are hidden.
        this(context, groups, members, false);
    }

    /**
     * コンストラクタ
     */
    public GroupMemberAdapter(Context context, List<String> groups,
            Map<String, List<FriendInfo>> members, boolean selectable) {
        this.context = context;
        this.groups = groups;
        this.members = members;
        this.selectable = selectable;
    }

    /**
     * 組織の数を取得する。
     */
    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * 各組織のmembers数を取得する。
     */
    @Override
    public int getChildrenCount(int i) {
        // Every name in groups must have a list in members, or the lookup returns null. The count
        // is the list size at the time of the call.
        return members.get(groups.get(i)).size();
    }

    /**
     * 組織情報を取得する。
     */
    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * 取得member
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Both positions index into the caller-supplied collections, so they must be changed and
        // then refreshed together.
        return members.get(groups.get(groupPosition)).get(childPosition);
    }

    /**
     * 取得組織ID
     */
    @Override
    public long getGroupId(int groupPosition) {
        // Every id is 0, and hasStableIds returns false, so the list does not rely on these ids.
        return 0;
    }

    /**
     * 取得member ID
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    /**
     * IDは安定していないため、falseを返す。
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @ Override
    public boolean isChildSelectable(int arg0 , int arg1 ) {
             // Returning true makes every member row clickable, which a selection screen needs in
             // order to toggle marks.
             return true ;
    }

    /**
     * 組織の行のViewを生成する。
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup viewGroup) {
        // Holder is either newly built with the inflated row or read from the recycled view's tag.
        GroupViewHolder groupHolder;

        if (null == convertView) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.tim_item_group, null);

            groupHolder = new GroupViewHolder();
            groupHolder.groupName = (TextView) convertView
                    .findViewById(R.id.groupName);
            groupHolder.contentNum = (TextView) convertView
                    .findViewById(R.id.contentNum);
            groupHolder.groupTag = (ImageView) convertView
                    .findViewById(R.id.groupTag);

            convertView.setTag(groupHolder);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }

        // 展開状態に応じたイメージの設定
        if (isExpanded) {
            // The indicator is set on both branches so a recycled row never keeps the other
            // state's image.
            groupHolder.groupTag
                    .setBackgroundResource(R.drawable.open);
        } else {
            groupHolder.groupTag
                    .setBackgroundResource(R.drawable.close);
        }

        // 組織タイトルの設定
        if (groups.get(groupPosition).equals("")) {
            // An empty group name shows the default_group_name string. The count below is the
            // member list size followed by the people string, for example 3 and that text.
            groupHolder.groupName.setText(context.getResources()
                    .getString(R.string.default_group_name));
        } else {
            groupHolder.groupName.setText(groups.get(groupPosition));
        }

        // 組織の人数は、表示の設定
        groupHolder.contentNum.setText(String.valueOf(members.get(
                groups.get(groupPosition))
                .size()) + context.getString(R.string.people));

        return convertView;
    }

    /**
     * memberの行のViewを生成する。
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup viewGroup) {
        ChildViewHolder itemHolder;

        if (null == convertView) {
            itemHolder = new ChildViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.tim_item_childmember, null);
            itemHolder.chooseTag = (ImageView) convertView
                    .findViewById(R.id.chooseTag);
            itemHolder.name = (TextView) convertView.findViewById(R.id.name);
            itemHolder.avatar = (ImageView) convertView
                    .findViewById(R.id.avatar);

            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ChildViewHolder) convertView.getTag();
        }

        // Children are cast to FriendInfo, so every list in members must hold FriendInfo objects.
        FriendInfo data = (FriendInfo) getChild(groupPosition, childPosition);

        itemHolder.name.setText(data.getName());
        // The avatar URL is loaded through the shared image loader held by SysApplication.
        SysApplication.imageLoader.displayImage(data.getAvatarUrl(), itemHolder.avatar);

        // The mark is set on every bind because rows are reused across adapters' states.
        itemHolder.chooseTag.setVisibility(selectable ? View.VISIBLE
                : View.GONE);
        // A state of 1 shows the selected image; any other value shows unselected.
        itemHolder.chooseTag
                .setImageResource(data.getState() == 1 ? R.drawable.selected
                        : R.drawable.unselected);

        return convertView;
    }

    /**
     * 组部件 */
    class GroupViewHolder {

        /** 組織情報 */
        public TextView groupName;

        /** 組織に人数 */
        public TextView contentNum;

        /**
         * Shows the open or close image that getGroupView sets.
         */
        public ImageView groupTag;
    }

    /**
     * アイテム部件 */
    class ChildViewHolder {

        /** 選択マーク */
        public ImageView chooseTag;

        /** member情報 */
        public TextView name;

        /** avatar */
        public ImageView avatar;
    }
}
