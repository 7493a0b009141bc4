/*
 * Shows the current user's friend list sorted by initial letter, with a side letter bar to jump
 * through it, a placeholder when it is empty, and entry points for friend requests, private
 * groups, friend search and group creation. The screen watches FriendManager as an Observer:
 * initData registers it, update refreshes the adapter and placeholder when FriendManager notifies,
 * and onDestroy unregisters. Tapping a friend passes the click to that FriendInfo. A long press
 * offers to delete the friend through the API-side FriendManager, which on success removes the
 * one-to-one conversation and sends a refresh broadcast.
 */
package com.synoza.dogness.tim.ui;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.tim.adapter.FriendListAdapter;
import com.synoza.dogness.tim.model.FriendInfo;
import com.synoza.dogness.tim.model.FriendManager;
import com.synoza.dogness.tim.utils.FriendUtils;
import com.synoza.dogness.tim.imwidget.TemplateTitle;
import com.synoza.dogness.util2.LetterComparator;
import com.synoza.dogness.widget.ConfirmDialog2;
import com.synoza.dogness.widget.SideBar;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ContactActivity extends BaseActivity implements View.OnClickListener, Observer {

    private ListView mFriendListView;
    private TextView dialog;
    private SideBar sideBar;
    private FriendListAdapter mFriendListAdapter;

    private Dialog inviteDialog;
    private TextView addFriend, addGroup;
    private LinearLayout mNewFriBtn;
    private LinearLayout mPrivateGroupBtn;
    private LinearLayout noContactLinear;
    /**
     * The same list given to the adapter; the click handlers index it by position, and
     * isShowNoDate reads its size.
     */
    List<FriendInfo> friends;

    @Override
    protected void onCreate() {
        setContentView(R.layout.tim_fragment_contact);
    }

    @Override
    protected void initData() {
        mFriendListView = (ListView) findViewById(R.id.groupList);

        mNewFriBtn = (LinearLayout) findViewById(R.id.btnNewFriend);
        noContactLinear = (LinearLayout) findViewById(R.id.ll_no_contact);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        mNewFriBtn.setOnClickListener(this);
        mPrivateGroupBtn = (LinearLayout) findViewById(R.id.btnPrivateGroup);
        mPrivateGroupBtn.setOnClickListener(this);
        TemplateTitle title = (TemplateTitle)findViewById(R.id.contact_antionbar);
        title.setMoreImgAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMoveDialog();
            }
        });
        friends = FriendManager.getInstance().getFriends();
        // If no friends are cached yet, a reload is requested and ChatFragment refreshed before
        // the list is read again.
        if (friends == null || friends.size() < 1) {
            FriendManager.getInstance().reloadFriends();
            ChatFragment.refresh();
            friends = FriendManager.getInstance().getFriends();
        }
        FriendUtils.fillSortLetters(friends);
        //按首字母排序
        Collections.sort(friends, new LetterComparator());
        mFriendListAdapter = new FriendListAdapter(this, friends, false, true);
        mFriendListView.setAdapter(mFriendListAdapter);
        setListViewClick();
        // Registration comes after the adapter is set, so update always has an adapter to notify.
        FriendManager.getInstance().addObserver(this);
        mFriendListAdapter.notifyDataSetChanged();
        isShowNoDate();

        //设置SideBar
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = mFriendListAdapter.getPositionForLetter(s.charAt(0));
                // A result of -1 means no friend starts with that letter, so the list stays where
                // it is.
                if(position != -1){
                    mFriendListView.setSelection(position);
                }
            }
        });
    }


    /**
     * 对ListView的点击操作.
     */
    private void setListViewClick() {
        mFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Each friend entry decides for itself what a tap does.
                friends.get(i).onClick(ContactActivity.this);
            }
        });
        mFriendListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press on the user's own entry does nothing, but returning true still
                // consumes it, so it is not also handled as a plain click.
                if(!friends.get(position).getIdentify().equals(UserService.getInstance().getUsername(ContactActivity.this))) {
                    deleteFriendDialog(friends.get(position).getIdentify());
                }
                return true;
            }
        });
    }

    @Override
    public void onResume(){
        super.onResume();
        // Refreshing on every resume picks up changes made to friends while another screen was on
        // top.
        mFriendListAdapter.notifyDataSetChanged();
        isShowNoDate();

    }

    /**
     * The empty-state layout is visible only when friends has no entries.
     */
    public void isShowNoDate() {
        if (friends.size() > 0) {
            noContactLinear.setVisibility(View.GONE);
        } else {
            noContactLinear.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onClick(View v) {
        // The two checks are separate ifs, and a view matches at most one of these ids.
        if (v.getId() == R.id.btnNewFriend) {
            Intent intent = new Intent(ContactActivity.this, FriendshipManageMessageActivity.class);
            startActivity(intent);
        }

        if (v.getId() == R.id.btnPrivateGroup) {
            showGroups("Private");
        }
    }


/**
 * Dialog for add friend and add group
 */
private void showMoveDialog(){
    // A new dialog is built on each tap of the title's more button.
    inviteDialog = new Dialog(this, R.style.dialog);
    inviteDialog.setContentView(R.layout.tim_contact_more);

    addFriend = (TextView) inviteDialog.findViewById(R.id.add_friend);
    addGroup = (TextView) inviteDialog.findViewById(R.id.add_group);
    addFriend.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ContactActivity.this, SearchFriendActivity.class);
            startActivity(intent);
            inviteDialog.dismiss();
        }
    });
    addGroup.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ContactActivity.this, CreateGroupActivity.class);
            // Uses the same "Private" type that the private-group button passes to showGroups.
            intent.putExtra("type", "Private");
            startActivity(intent);
            inviteDialog.dismiss();
        }
    });

    Window window = inviteDialog.getWindow();
    // Pins the dialog to the top-right corner; the layout params are read and set back without
    // change.
    window.setGravity(Gravity.RIGHT | Gravity.TOP);
    WindowManager.LayoutParams lp = window.getAttributes();
    window.setAttributes(lp);
    inviteDialog.show();
}




    /**
     * Asks for confirmation, then deletes through the API-side FriendManager rather than the
     * tim.model one; an exception thrown while starting the call is caught and printed.
     */
    private void deleteFriendDialog(final String identify){
        ConfirmDialog2 confirmDialog=new ConfirmDialog2(this, new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onConfirm(View v) {
                try {
                    com.synoza.dogness.api.FriendManager.getInstance().deleteFriend(ContactActivity.this, identify, new ResultCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(Object data) {
                            // On success the C2C conversation with that friend is deleted and a
                            // "com.dogchain.refreshdog" broadcast is sent.
                            TIMManager.getInstance().deleteConversation(TIMConversationType.C2C, identify);
                            List<String> del=new ArrayList<String>();
                            del.add(identify);
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.profile_del_succeed), Toast.LENGTH_SHORT).show();
                            Intent intent=new Intent("com.dogchain.refreshdog");
                            sendBroadcast(intent);
                        }

                        @Override
                        public void onError(int status) {
                            Toast.makeText(getApplicationContext(),getResources().getString(R.string.profile_del_fail),Toast.LENGTH_SHORT).show();

                        }
                    });
                } catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel(View v) {
            }
        });
        confirmDialog.show(getString(R.string.profile_del), getString(R.string.profile_del_info),
                getString(R.string.picker_cancel), getString(R.string.pick_ok));
    }

    /**
     * Opens GroupListActivity for the given group type.
     */
    private void showGroups(String value){
        Intent intent = new Intent(this, GroupListActivity.class);
        intent.putExtra("type", value);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with addObserver in initData, so FriendManager no longer notifies this screen
        // once it is destroyed.
        FriendManager.getInstance().deleteObserver(this);
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only notifications from FriendManager refresh the list and the placeholder.
        if(observable instanceof FriendManager){
            mFriendListAdapter.notifyDataSetChanged();
            isShowNoDate();
        }
    }
}
