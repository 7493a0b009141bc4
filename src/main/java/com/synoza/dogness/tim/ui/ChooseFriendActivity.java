/*
 * Lets the user pick friends, either to create a group or to hand picked ids back to the caller
 * for adding or removing group members, with the mode taken from the "isWhat" extra (create by
 * default). initData builds the list: in add or create mode it shows the user's sorted friends
 * with ids from the "selected" extra marked as already chosen, and in delete mode it shows the
 * members in GroupProfileActivity.AllMemList except the current user. Each tap goes through
 * onSelect, which keeps selectList, newSelectNum and each profile's state in step and updates the
 * confirm count in the title. Confirming either calls createGroup or sets RESULT_OK with a
 * "select" extra and finishes, and onDestroy resets every state it touched.
 */
package com.synoza.dogness.tim.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.tim.adapter.FriendListAdapter;
import com.synoza.dogness.tim.model.ChatMessage;
import com.synoza.dogness.tim.model.FriendInfo;
import com.synoza.dogness.tim.model.FriendManager;
import com.synoza.dogness.tim.model.TextMessage;
import com.synoza.dogness.tim.presentation.presenter.ConversationPresenter;
import com.synoza.dogness.tim.presentation.presenter.GroupHelper;
import com.synoza.dogness.tim.imwidget.TemplateTitle;
import com.synoza.dogness.tim.utils.FriendUtils;
import com.synoza.dogness.util2.LetterComparator;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.widget.ConfirmDialog2;
import com.synoza.dogness.widget.LoadingDialog;
import com.tencent.TIMConversationType;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//this page is for creating a group or adding/removing group members
public class ChooseFriendActivity extends BaseActivity {

    private ListView mFriendListView;
    private FriendListAdapter mFriendListAdapter;
    private TemplateTitle title;
    /**
     * Friends toggled on this screen, in the order they were picked; getSelectIds builds its ids
     * from this list.
     */
    private List<FriendInfo> selectList = new ArrayList<>();
    /**
     * Ids passed in through the "selected" extra; only add and create mode use them, to mark
     * friends already in the group.
     */
    private List<String> mAlreadySelect = new ArrayList<>();
    /**
     * In add or create mode this holds the friends matching mAlreadySelect, which taps ignore; in
     * delete mode it holds the members shown in the list.
     */
    private List<FriendInfo> alreadySelectList = new ArrayList<>();
    /**
     * Count shown on the title's confirm text; onSelect keeps it equal to selectList.size().
     */
    private int newSelectNum = 0;
    private LoadingDialog loadingDialog;
    /**
     * Mode used when the intent has no "isWhat" extra; confirming then creates a group instead of
     * returning a result.
     */
    private final int ISCTEAT = 100;
    public static final int ISADD = 200;
    public static final int ISDELETE = 300;
    //0:unselected，1:previously selected，2:newly selected
    private final int NOT_SELECT = 0;
    private final int SELECTED = 1;
    private final int SELECTING = 2;


    @Override
    protected void onCreate() {
        setContentView(R.layout.tim_activity_choose_friend);
    }

    //初始化创建群组列表
    @Override
    protected void initData() {
        title = (TemplateTitle) findViewById(R.id.chooseTitle);
        mFriendListView = (ListView) findViewById(R.id.groupList);
        ArrayList<String> selected = getIntent().getStringArrayListExtra("selected");
        final int isWhat = getIntent().getIntExtra("isWhat", ISCTEAT);
        if (selected != null) {
            mAlreadySelect.addAll(selected);
        }
        title.setMoreTextContext(getString(R.string.confirm_num, newSelectNum));
        title.setMoreTextAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing picked, confirming only shows a toast and no dialog opens.
                if (selectList.size() == 0) {
                    Toast.makeText(ChooseFriendActivity.this, getString(R.string.choose_need_one), Toast.LENGTH_SHORT).show();
                } else {
                    ConfirmDialog2 confirmDialog = new ConfirmDialog2(ChooseFriendActivity.this, new ConfirmDialog2.ConfirmDialogListener() {
                        @Override
                        public void onConfirm(View v) {
                            // Only create mode builds the group here, reading the "groupName" and
                            // "type" extras at confirm time; add and delete hand the picked ids
                            // back under "select" and close.
                            if(isWhat == ISCTEAT){
                                final String groupName = getIntent().getStringExtra("groupName");
                                final String type = getIntent().getStringExtra("type");
                                createGroup(groupName, type);
                            } else {
                                Intent intent = new Intent();
                                intent.putStringArrayListExtra("select", getSelectIds());
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        }
                        @Override
                        public void onCancel(View v) {
                        }

                    });
                    // Create and add share the "add members" wording; only delete mode shows the
                    // removal text.
                    if(isWhat != ISDELETE){
                        confirmDialog.show(getString(R.string.group_members_add), getString(R.string.group_members_add_info), getString(R.string.picker_cancel), getString(R.string.pick_ok));
                    } else {
                        confirmDialog.show(getString(R.string.group_members_del), getString(R.string.group_members_del_info), getString(R.string.picker_cancel), getString(R.string.pick_ok));
                    }
                }
            }
        });

        final List<FriendInfo> friends = FriendManager.getInstance().getFriends(UserService.getInstance().getUsername(ChooseFriendActivity.this));
        // Each incoming id is matched against the friend list, and a match gets state 1 and is
        // stored so taps on it are ignored; an id with no matching friend is dropped.
        if(isWhat != ISDELETE) {
            for (String id : mAlreadySelect) {
                for (FriendInfo profile : friends) {
                    if (id.equals(profile.getIdentify())) {
                        profile.setState(SELECTED);
                        alreadySelectList.add(profile);
                        break;
                    }
                }
            }
        }else {
            // An empty member list only raises an error toast; the screen still opens, with
            // nothing to pick.
            if(GroupProfileActivity.AllMemList.size()<1){
                MessageUtil.showToastById(ChooseFriendActivity.this, R.string.error);
            }
            // Each group member is wrapped in a new FriendInfo at state 0, skipping the current
            // user so they cannot pick themselves for removal.
            for(TIMUserProfile timUserProfile : GroupProfileActivity.AllMemList){
                if(timUserProfile.getIdentifier().equals(UserService.getInstance().getUsername(ChooseFriendActivity.this))){
                    continue;
                }
                FriendInfo friendProfile = new FriendInfo(timUserProfile);
                friendProfile.setState(NOT_SELECT);
                alreadySelectList.add(friendProfile);
            }
        }
        if(isWhat != ISDELETE) {
            //初始化数据
            FriendUtils.fillSortLetters(friends);
            //按首字母排序
            Collections.sort(friends, new LetterComparator());
            // The adapter gets the same sorted friends list that the click handler indexes, so a
            // tapped position maps to the profile shown there.
            mFriendListAdapter = new FriendListAdapter(this, friends, true, true);
            mFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    FriendInfo profile = friends.get(position);
                    // Members already in the group, held in alreadySelectList, cannot be toggled.
                    if(isWhat == ISDELETE || alreadySelectList.contains(profile)){
                        return;
                    }
                    onSelect(profile);
                    mFriendListAdapter.notifyDataSetChanged();
                }
            });
        } else {
            // Delete mode does not use the incoming ids, so they are cleared and the member list
            // is shown instead.
            mAlreadySelect.clear();
            mFriendListAdapter = new FriendListAdapter(this, alreadySelectList, true, false);
            mFriendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    FriendInfo profile = alreadySelectList.get(position);
                    onSelect(profile);
                    mFriendListAdapter.notifyDataSetChanged();
                }
            });
        }
        mFriendListView.setAdapter(mFriendListAdapter);
        mFriendListAdapter.notifyDataSetChanged();
    }

    /**
     * Puts every profile touched here back to state 0, including those marked 1 as already in the
     * group, so no selection state stays on these objects after the screen closes.
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        for(FriendInfo info:selectList){
            info.setState(NOT_SELECT);
        }

        for(FriendInfo info:alreadySelectList){
            info.setState(NOT_SELECT);
        }
    }

    /**
     * Toggles a profile: state 0 adds it to selectList, raises the count and sets state 2, and any
     * other state removes it, lowers the count and sets 0. For example, tapping A then B shows 2,
     * and tapping A again shows 1 with only B left in selectList.
     */
    private void onSelect(FriendInfo profile){
        if(profile.getState()==NOT_SELECT){
            selectList.add(profile);
            title.setMoreTextContext(getString(R.string.confirm_num, ++newSelectNum));
            profile.setState(2);
        }
        else{
            selectList.remove(profile);
            title.setMoreTextContext(getString(R.string.confirm_num, --newSelectNum));
            profile.setState(0);
        }
    }

    //获取选中好友的ID列表
    private ArrayList<String> getSelectIds(){
        // Ids come out in the order the friends were picked.
        ArrayList<String> res = new ArrayList<>();
        for(FriendInfo info:selectList){
            res.add(info.getIdentify());
        }
        return res;
    }

    /**
     * Shows a loading dialog, then asks GroupHelper to create the group with the picked ids; both
     * the error and the success path dismiss that dialog.
     */
    private void createGroup(final String groupName, final String type){
        loadingDialog = new LoadingDialog(this);
        loadingDialog.showLoading(R.string.createing_group);
        GroupHelper.createGroup(
                groupName,
                type,
                getSelectIds(),
                new TIMValueCallBack() {
                    @Override
                    public void onError(int code, String desc) {
                        loadingDialog.dismissLoading();
                        // Error code 80001 gets its own message, and any other code gets the
                        // generic failure text.
                        if (code == 80001) {
                            Toast.makeText(ChooseFriendActivity.this, getString(R.string.create_group_fail_because_wording), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ChooseFriendActivity.this, getString(R.string.create_group_fail), Toast.LENGTH_SHORT).show();
                        }
                    }
                    @Override
                    public void onSuccess(Object data) {
                    // The result is cast to String and used as the new group's id.
                    onGroupCreated((String) data);
                }

                /**
                 * 创建群组成功回调
                 * @param identifier groupId
                 */
                public void onGroupCreated(final String identifier){
                    loadingDialog.dismissLoading();
                    //发添加群成员的消息
                    ConversationPresenter presenter = new ConversationPresenter(identifier, TIMConversationType.Group);
                    ChatMessage message = new TextMessage(getResources().getString(R.string.conversation_add_group));
                    presenter.sendMessage(message.getMessage());

                    Toast.makeText(ChooseFriendActivity.this, getString(R.string.create_group_succeed), Toast.LENGTH_SHORT).show();
                    ChatActivity.navToChat(ChooseFriendActivity.this, identifier, groupName, TIMConversationType.Group);
                    finish();
                }
            }
        );
    }
}
