/*
 * Fills a list of friend rows from the given list, which it keeps by reference rather than
 * copying. Each row shows the friend's name and avatar. When index is on, a letter header appears
 * above the first row with each sort letter. When selectable is on, a mark shows the friend's
 * state. getPositionForLetter() is shared by the header check and by callers that jump to a
 * letter, so headers only group correctly when the list is sorted by letter.
 */
package com.synoza.dogness.tim.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.tim.model.FriendInfo;

import java.util.List;

/**
 * Friend rows: avatar and name, a letter header above the first friend of each letter (index),
 * and the choose mark (selectable): state 0 not chosen, 1 chosen before (dimmed), 2 chosen now.
 */
public class FriendListAdapter extends BaseAdapter {

    private final Context context;
    private final List<FriendInfo> friends;
    private final boolean selectable;
    /**
     * When false, no row shows a letter header.
     */
    private final boolean index;

    public FriendListAdapter(Context context, List<FriendInfo> friends, boolean selectable, boolean index) {
        this.context = context;
        this.friends = friends;
        this.selectable = selectable;
        this.index = index;
    }

    @Override
    public int getCount() {
        return friends.size();
    }

    @Override
    public Object getItem(int position) {
        return friends.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row position, so it changes when the list changes.
        return position;
    }

    /** The first row whose letter is the given one, -1 when none. */
    public int getPositionForLetter(char letter) {
        // Linear scan that returns the first match, so a letter that appears twice shows a header
        // only at its earlier row.
        for (int i = 0; i < friends.size(); i++) {
            String s = friends.get(i).getSortLetters();
            if (s != null && s.length() > 0 && s.charAt(0) == letter) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Recycled rows reuse the views found once and stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tim_item_friend, parent, false);
            holder = new Holder();
            holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.chooseTag = (ImageView) convertView.findViewById(R.id.chooseTag);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        FriendInfo info = friends.get(position);
        holder.name.setText(info.getName());
        SysApplication.displayImage(info.getAvatarUrl(), holder.avatar, R.drawable.head_other);
        String letter = info.getSortLetters();
        // A header appears only on the row that is first for its letter. For rows A, A, B,
        // positions 0 and 2 get headers. Each check scans the list, so the cost grows with list
        // length.
        if (index && letter != null && letter.length() > 0 && position == getPositionForLetter(letter.charAt(0))) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(letter);
        } else {
            // Recycled rows may still show an old header, so it is hidden explicitly.
            holder.catalog.setVisibility(View.GONE);
        }
        if (selectable) {
            holder.chooseTag.setVisibility(View.VISIBLE);
            // States 1 and 2 both use the selected icon; only the alpha below tells them apart.
            holder.chooseTag.setImageResource(info.getState() == 0 ? R.drawable.unselected : R.drawable.selected);
            // State 1 (chosen before) is dimmed to 0.4, and every other state is reset to full
            // opacity.
            holder.chooseTag.setAlpha(info.getState() == 1 ? 0.4f : 1f);
        } else {
            holder.chooseTag.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class Holder {
        TextView catalog;
        ImageView avatar;
        TextView name;
        ImageView chooseTag;
    }
}
