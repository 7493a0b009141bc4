/*
 * Group settings screen: loads one group's details, shows its members in a grid with add and
 * delete cells, and lets the user rename the group, edit the announcement or their own name card,
 * switch message notification and leave the group. Control runs from initData to
 * GroupInfoPresenter.loadGroupInfo to showGroupInfo, which records the owner id and requests the
 * member list. onSuccess then builds list with the owner first and renders it, and starts a
 * profile lookup whose callback fills in names and avatars, stores the profiles in the static
 * AllMemList read by GroupMoreMemberActivity, and renders again. Edits come back through
 * onActivityResult, and adding or removing members triggers a fresh member fetch that repeats the
 * same path.
 */
package com.synoza.dogness.tim.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.adapter.BaseListAdapter;
import com.synoza.dogness.adapter.ViewHolder;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.SharedPrefUtil;
import com.synoza.dogness.tim.model.GroupConfigManager;
import com.synoza.dogness.tim.model.GroupMemberProfile;
import com.synoza.dogness.tim.model.ProfileSummary;
import com.synoza.dogness.tim.presentation.presenter.GroupInfoPresenter;
import com.synoza.dogness.tim.presentation.presenter.GroupHelper;
import com.synoza.dogness.tim.presentation.view.GroupInfoView;
import com.synoza.dogness.tim.imwidget.LineControllerView;
import com.synoza.dogness.widget.ConfirmDialog2;
import com.synoza.dogness.widget.LoadingDialog;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupDetailInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMGroupMemberInfo;
import com.tencent.TIMGroupMemberResult;
import com.tencent.TIMGroupMemberRoleType;
import com.tencent.TIMGroupReceiveMessageOpt;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群设置资料 展示 界面
 */

public class GroupProfileActivity extends BaseActivity implements View.OnClickListener, GroupInfoView, TIMValueCallBack<List<TIMGroupMemberInfo>> {
    private final String TAG = GroupProfileActivity.class.getSimpleName();
    /**
     * 请求码
     */
    private final int REQ_CHANGE_NAME = 100;
    /**
     * 请求码
     */
    private final int REQ_CHANGE_INTRO = 200;
    /**
     * 请求码
     */
    private final int CARD_REQ = 300;
    /**
     * 添加群成员页面 回传码
     */
    private final int ADD_MEM_CODE = 400;
    /**
     * 删除群成员页面 回传码
     */
    private final int DELETE_MEM_CODE = 500;
    /**
     * 回传码
     */
    private final int QUIT = 10;
    /**
     * 回传码
     */
    private final int DELETE_MESSAGE = 20;
    /**
     * 回传码
     */
    private final int UPDATE_GROUP_NAME = 30;
    /**
     * Opens the full member screen; prepareData shows it only once the member count reaches the
     * display cap for the user's role.
     */
    private Button moreBtn;
    /**
     * 群成员名片
     */
    private LineControllerView myNameView;
    /**
     * 群名称
     */
    private LineControllerView nameView;
    /**
     * 群公告父布局
     */
    private RelativeLayout groupIntroLayout;
    /**
     * 群公告
     */
    private TextView intro;
    //群主id
    private String ownerId;
    /**
     * 记录自己在集合里面位置
     */
    private int myitem;
    /**
     * 自己名片
     */
    private String myNiceName;
    //群成员数据
    private BaseListAdapter commonListAdapter;
    private GridView groupGrid;
    private GroupInfoPresenter groupInfoPresenter;
    /**
     * Static so GroupMoreMemberActivity can read it without an intent extra; onSuccess clears it
     * and handleProfiles replaces it, so between those two callbacks it is empty.
     */
    public static List<TIMUserProfile> AllMemList = new ArrayList<>();
    private String identify;
    private TIMGroupDetailInfo info;
    /**
     * Set in showGroupInfo by comparing the owner id with the stored "IMuser" id and false until
     * then; it decides the delete cell, the display cap, announcement editing and the ownership
     * transfer on leave.
     */
    private boolean isGroupOwner;
    //进度条
    private LoadingDialog loadingDialog;
    //显示其他人数量
    private int OwnerMaxShow = 38;
    /**
     * Owners get one extra function cell (delete), so they show one member fewer: 38 members plus
     * add plus delete, or 39 members plus add, both give 40 cells.
     */
    private int OtherMaxShow = 39;
    /**
     * Stays NotMember until showGroupInfo asks GroupConfigManager; only isManager reads it.
     */
    private TIMGroupMemberRoleType roleType = TIMGroupMemberRoleType.NotMember;

    /**
     * Members in display order with the owner at index 0; onSuccess only ever adds
     * GroupMemberProfile objects, which handleProfiles relies on when it casts each entry.
     */
    private List<ProfileSummary> list = new ArrayList<ProfileSummary>();
    /**
     * Grid cells in order: the shown members, then the add cell, then the delete cell for an owner
     * only; each map holds "image", "name" and "friend".
     */
    private List<Map<String, Object>> data_list = new ArrayList<>();


    @Override
    protected void onCreate() {
        setContentView(R.layout.tim_activity_group_chat_setting);
    }

    @Override
    protected void initData() {
        // The dialog stays up until showLayout or groupInfoError dismisses it, so it covers the
        // time until the group details arrive.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.showLoading(R.string.random_loading);

        // The group id; every group call below (members, name, notification, quit) is made with
        // it.
        identify = getIntent().getStringExtra("identify");
        //获取群资料
        groupInfoPresenter = new GroupInfoPresenter(this, Collections.singletonList(identify), true);
        //加载群聊信息
        groupInfoPresenter.loadGroupInfo();

        groupGrid = (GridView) findViewById(R.id.groupGrid);
        moreBtn = (Button) findViewById(R.id.btn_more_member);

        myNameView = (LineControllerView) findViewById(R.id.myName);
        nameView = (LineControllerView) findViewById(R.id.nameText);
        groupIntroLayout = (RelativeLayout) findViewById(R.id.layout_groupIntro);
        intro = (TextView) findViewById(R.id.text_groupIntro);

        //点击显示更多按钮
        moreBtn.setOnClickListener(this);

        //设置网格视图
        commonListAdapter = new BaseListAdapter<Map<String, Object>>(this, data_list, R.layout.tim_group_member_item) {
            @Override
            public void bindView(ViewHolder helper, Map<String, Object> item, int position) {
                // Function cells are built with an empty name and an Integer drawable id under
                // "image", while member cells hold a URL string, so the empty name selects which
                // cast is used below.
                helper.setText(R.id.member_name, (String) item.get("name"));
                //头像
                if (item.get("name").equals("")) {
                    helper.setImageResource(R.id.member_image, (Integer) item.get("image"));
                } else {
                    ImageView memImg = ((ImageView) helper.findView(R.id.member_image));

                    SysApplication.displayImage((String) item.get("image"), memImg, R.drawable.head_other);
                }
            }

        };
        groupGrid.setAdapter(commonListAdapter);
//        点击显示用户 资料
        groupGridListener();
    }

    /**
     * 准备数据
     */
    private void prepareData() {
        //数据清零
        data_list.clear();
        // -1 means the user's own entry is not among the shown cells; the name card result then
        // updates only the text view and leaves the grid cell alone.
        myitem = -1;
        // Worked cap: an owner of a 50-member group gets showNum 38 and the more button; a
        // non-owner of a 20-member group keeps showNum 20 and the button is hidden.
        int showNum = list.size();
        //群主才有删除人功能
        if (isGroupOwner && list.size() >= OwnerMaxShow) {
            showNum = OwnerMaxShow;
            moreBtn.setVisibility(View.VISIBLE);
        } else if (!isGroupOwner && list.size() >= OtherMaxShow) {
            showNum = OtherMaxShow;
            moreBtn.setVisibility(View.VISIBLE);
        } else {
            moreBtn.setVisibility(View.GONE);
        }
        //群成员头像
        for (int i = 0; i < showNum; i++) {
            ProfileSummary item = list.get(i);
            String image;
            //本人
            if (item.getIdentify().equals(UserService.getInstance().getUsername(this))) {
                // The user's own avatar comes from the local account instead of the group member
                // data.
                image = UserService.getInstance().getAvator(this);
                //记录自己名片
                myNiceName = item.getName().trim();
                // The trimmed own name card is both shown and kept in myNiceName, which seeds the
                // name card editor; myitem records the cell so a later card change can update it
                // in place.
                myNameView.setContent(myNiceName);
                myitem = i;
            } else {
                image = item.getAvatarUrl();
            }
            // Members keep their list order, so the owner always takes the first cell.
            putMapData(image, item.getName(), item);
        }
        //添加群成员
        putMapData(R.drawable.group_add_member, "", "add");
        //如果是群主就有删除功能
        if (isGroupOwner) {
//            删除群成员
            putMapData(R.drawable.group_delete_member, "", "delete");
        }

        // Hands the rebuilt cells to the adapter; this runs both after the member fetch and again
        // after the profile lookup fills names and avatars.
        commonListAdapter.setData(data_list);
    }

    /**
     * image is a URL string for a member or a drawable id for a function cell; friend is the
     * member's ProfileSummary or the "add" or "delete" marker that the click handler tests for.
     */
    private void putMapData(Object image, String name, Object friend) {
        Map<String, Object> map = new HashMap<>();
        map.put("image", image);
        map.put("name", name);
        map.put("friend", friend);
        data_list.add(map);
    }

    /**
     * 点击显示用户 资料
     */
    public void groupGridListener() {
        // The "friend" value decides the action: the two marker strings open the chooser, and
        // anything else is treated as a ProfileSummary.
        groupGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ProfileSummary profileSummary;
                //添加群成员
                if (data_list.get(position).get("friend").equals("add")) {
                    // The chooser gets every current member id as already selected; isWhat 200
                    // here and 300 for delete let it tell the two launches apart, and the result
                    // comes back under ADD_MEM_CODE.
                    Intent intent = new Intent(GroupProfileActivity.this, ChooseFriendActivity.class);
                    //已经添加的群成员
                    intent.putStringArrayListExtra("selected", getSelect());
//                    标记
                    intent.putExtra("isWhat", 200);
                    startActivityForResult(intent, ADD_MEM_CODE);
                    //删除群成员
                } else if (data_list.get(position).get("friend").equals("delete")) {
                    // Same chooser and the same preselected ids, but the result returns under
                    // DELETE_MEM_CODE and ends in removeMembers.
                    Intent intent = new Intent(GroupProfileActivity.this, ChooseFriendActivity.class);
                    //已经添加的群成员
                    intent.putStringArrayListExtra("selected", getSelect());
//                    标记
                    intent.putExtra("isWhat", 300);
                    startActivityForResult(intent, DELETE_MEM_CODE);
                } else {
                    //其他人的名片
                    profileSummary = (ProfileSummary) data_list.get(position).get("friend");
                    // Tapping a member cell, including the user's own, hands the activity to that
                    // ProfileSummary's onClick.
                    profileSummary.onClick(GroupProfileActivity.this);
                }
            }
        });
    }

    /**
     * 被选过的群成员id
     *
     * @return
     */
    private ArrayList<String> getSelect() {
        // Collects the identifier of every entry in list, the owner and the user included; it is
        // used both as the chooser's preselection and as the id list for the profile lookup.
        ArrayList<String> selected = new ArrayList<String>();
        for (ProfileSummary profileSummary : list) {
            selected.add(profileSummary.getIdentify());
        }
        return selected;
    }

    /**
     * Reveals the settings layout and the leave button, which stay hidden until group details have
     * loaded, and ends the startup loading dialog.
     */
    public void showLayout() {
        loadingDialog.dismissLoading();
        LinearLayout groupLayout = (LinearLayout) findViewById(R.id.group_layout);
        groupLayout.setVisibility(View.VISIBLE);
        TextView textView = (TextView) findViewById(R.id.btnDel);
        textView.setVisibility(View.VISIBLE);
    }

    @Override
    public void showGroupInfo(List<TIMGroupDetailInfo> groupInfos) {
        showLayout();

        // Only one id was given to the presenter, so the first entry is this group. ownerId is set
        // before the member request below because onSuccess compares each member against it to put
        // the owner first.
        info = groupInfos.get(0);
        //群主id
        ownerId = info.getGroupOwner();
        //判断是否是群主
        isGroupOwner = ownerId.equals(SharedPrefUtil.getString(SysApplication.appContext, "IMuser", ""));
        //TIMGroupManager.getInstance()调用群api获取getGroupMembers群成员
        TIMGroupManager.getInstance().getGroupMembers(identify, this);

        // Read once here; roleType is not refreshed when members change.
        roleType = GroupConfigManager.getInstance().getRoleType(identify);


        myNameView.setOnClickListener(this);
        nameView.setContent(info.getGroupName());

        if (!TextUtils.isEmpty(info.getGroupNotification())) {
            intro.setText(info.getGroupNotification());
        }

//        消息开关
        LineControllerView msgNotify = (LineControllerView) findViewById(R.id.messageNotify);
        // The switch is on when the group is set to ReceiveNotNotify and off for ReceiveAndNotify;
        // any other option leaves the switch as the layout sets it.
        switch (GroupConfigManager.getInstance().getReceiveMessageOpt(identify)) {
            //接收消息并提醒
            case ReceiveAndNotify:
//                关闭
                msgNotify.setSwitch(false);
                break;
            case ReceiveNotNotify:
//                打开
                msgNotify.setSwitch(true);
                break;
            default:
                break;
        }
        //passive change
        msgNotify.setCheckListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Kept so the error path can put this same listener back after reverting the
                // switch.
                final CompoundButton.OnCheckedChangeListener self = this;
                // A new dialog replaces the field, so every later dismiss closes the one shown for
                // the latest operation.
                loadingDialog = new LoadingDialog(GroupProfileActivity.this);
                loadingDialog.showLoading(R.string.random_loading);
                //选中为接收消息不通知
                TIMGroupReceiveMessageOpt messageOptList = TIMGroupReceiveMessageOpt.ReceiveAndNotify;
                // Checked means receive without notification; unchecked goes back to
                // ReceiveAndNotify.
                if (isChecked) {
                    messageOptList = TIMGroupReceiveMessageOpt.ReceiveNotNotify;
                }
                TIMGroupManager.getInstance().modifyReceiveMessageOpt(identify, messageOptList, new TIMCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        loadingDialog.dismissLoading();
                        Toast.makeText(GroupProfileActivity.this, GroupProfileActivity.this.getString(R.string.chat_setting_change_err), Toast.LENGTH_SHORT).show();
                        LineControllerView msgNotify = (LineControllerView) findViewById(R.id.messageNotify);
                        // The listener is detached while the switch is reverted; otherwise
                        // setSwitch would fire onCheckedChanged again and send the opposite change
                        // to the server.
                        msgNotify.setCheckListener(null);
                        msgNotify.setSwitch(!isChecked);
                        msgNotify.setCheckListener(self);
                    }

                    @Override
                    public void onSuccess() {
                        loadingDialog.dismissLoading();
                        // The kept option (this switch, the chat list's icon) follows the change.
                        GroupConfigManager.getInstance().reload(null);
                    }
                });
            }
        });
        //群名称设置
        nameView.setCanNav(true);
        // Any member may rename the group; only the announcement layout below is limited to the
        // owner.
        nameView.setOnClickListener(this);
        //群主才能修改群公告
        if (isGroupOwner) {
            // The arrow marks the announcement as editable; a non-owner gets neither the arrow nor
            // a click listener on it.
            ImageView rightIntro = (ImageView) findViewById(R.id.rightIntro);
            rightIntro.setVisibility(View.VISIBLE);
            groupIntroLayout.setOnClickListener(this);
        }
    }

    //获取群资料失败
    @Override
    public void groupInfoError(int i, String s) {
        // Only the toast is shown, and the settings layout stays hidden because showLayout never
        // ran.
        loadingDialog.dismissLoading();
        Toast.makeText(this, getResources().getString(R.string.edit_error), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the group id is passed; the member screen reads its data from the static
            // AllMemList instead of the intent.
            case R.id.btn_more_member:
                Intent intent = new Intent(this, GroupMoreMemberActivity.class);
                //群聊id
                intent.putExtra("identify", identify);
                startActivity(intent);
                break;
            // 群姓名
            case R.id.nameText:
                // The trailing argument has the same place as the one the name card case documents
                // as an 18-character limit, here 10 for the group name.
                EditActivity.navToEdit(this, getString(R.string.chat_setting_change_group_name), nameView.getContent().trim(), REQ_CHANGE_NAME, new EditActivity.EditCallback() {
                    @Override
                    public void save(String text, TIMCallBack callBack) {
                        // A name equal to the current one after trimming is not sent; the toast
                        // says so and callBack.onSuccess still completes the editor flow without a
                        // server call.
                        if (!text.trim().equals(nameView.getContent().trim())) {
                            TIMGroupManager.getInstance().modifyGroupName(identify, text, callBack);
                        } else {
                            MessageUtil.showToastById(GroupProfileActivity.this, R.string.consistent_current_name);
                            callBack.onSuccess();
                        }
                    }
                }, 10);
                break;
            //群公告
            case R.id.layout_groupIntro:
                // Same pattern as the group name, for the announcement, with 40 in the limit
                // position; only owners can reach it.
                EditActivity.navToEdit(this, getString(R.string.chat_setting_change_group_intro), intro.getText().toString().trim(), REQ_CHANGE_INTRO, new EditActivity.EditCallback() {
                    @Override
                    public void save(String text, TIMCallBack callBack) {
                        if (!text.trim().equals(intro.getText().toString().trim())) {
                            TIMGroupManager.getInstance().modifyGroupNotification(identify, text, callBack);
                        } else {
                            MessageUtil.showToastById(GroupProfileActivity.this, R.string.consistent_announcement);
                            callBack.onSuccess();
                        }
                    }
                }, 40);
                break;
            //群成员名片
            case R.id.myName:
                // The editor opens with the user's current card, which is null if prepareData
                // never found the user's entry.
                EditActivity.navToEdit(this, getResources().getString(R.string.group_member_change_card), myNiceName, CARD_REQ, new EditActivity.EditCallback() {
                    @Override
                    public void save(String text, TIMCallBack callBack) {
                        // The card is always set for the user's own "IMuser" id and is sent even
                        // when the text is unchanged.
                        TIMGroupManager.getInstance().modifyGroupMemberInfoSetNameCard(identify, SharedPrefUtil.getString(SysApplication.appContext, "IMuser", ""), text, callBack);
                    }
                    //最大18个字符
                }, 18);

                break;
            case R.id.delete_message:

                ConfirmDialog2 deleteMessageDialog = new ConfirmDialog2(this, new ConfirmDialog2.ConfirmDialogListener() {
                    @Override
                    public void onCancel(View view) {
                    }

                    @Override
                    public void onConfirm(View view) {
                        // DELETE_MESSAGE is returned to the opening screen, which acts on the
                        // history; nothing is deleted here.
                        GroupProfileActivity.this.setResult(DELETE_MESSAGE);
                        GroupProfileActivity.this.finish();
                    }
                });
                deleteMessageDialog.show(getString(R.string.chat_delete_message), getString(R.string.chat_delete_message_info), getString(R.string.picker_cancel), getString(R.string.pick_ok));
                break;
            case R.id.btnDel:

                ConfirmDialog2 outDialog = new ConfirmDialog2(this, new ConfirmDialog2.ConfirmDialogListener() {
                    @Override
                    public void onCancel(View view) {
                    }

                    @Override
                    public void onConfirm(View view) {
                        loadingDialog = new LoadingDialog(GroupProfileActivity.this);
                        loadingDialog.showLoading(R.string.group_deling);
                        //群主表示移交群主 其他群人员表示退群
                        if (isGroupOwner && list.size() >= 2) {

                            // An owner cannot simply leave a group that still has other members,
                            // so ownership first goes to list index 1, the first member after the
                            // owner, and the owner quits only once that succeeds. An owner alone
                            // in the group quits directly.
                            TIMGroupManager.getInstance().modifyGroupOwner(identify, list.get(1).getIdentify(), new TIMCallBack() {
                                @Override
                                public void onError(int i, String s) {
                                    loadingDialog.dismissLoading();
                                    MessageUtil.showToast((Context) GroupProfileActivity.this, GroupProfileActivity.this.getString(R.string.delete_fail));
                                }

                                @Override
                                public void onSuccess() {
                                    // Quitting runs only after the transfer succeeded; on failure
                                    // the dialog is closed and the user stays owner.
                                    quitGroup();
                                }
                            });
                        } else {
                            // Non-owners, and owners with no other members, leave without any
                            // transfer.
                            quitGroup();
                        }
                    }
                });
                outDialog.show(getString(R.string.group_del), getString(R.string.group_del_info), getString(R.string.picker_cancel), getString(R.string.pick_ok));
                break;
            default:
                break;
        }
    }

    /**
     * 退群或者解散群都调用这个方法
     */
    public void quitGroup() {
        //调用GroupHelper的quitGroup退出群聊
        GroupHelper.quitGroup(identify, new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                // The dialog is dismissed on both outcomes; failure leaves the screen open with a
                // toast and a log entry.
                loadingDialog.dismissLoading();
                MessageUtil.showToast((Context) GroupProfileActivity.this, GroupProfileActivity.this.getString(R.string.delete_fail));
                Log.i(TAG, "onError code" + i + " msg " + s);
            }

            @Override
            public void onSuccess() {
                loadingDialog.dismissLoading();
                Toast.makeText(GroupProfileActivity.this, GroupProfileActivity.this.getString(R.string.chat_setting_quit_succ), Toast.LENGTH_SHORT).show();
                // QUIT tells the opening screen that the user has left the group.
                setResult(QUIT);
                finish();
            }
        });

    }

    private void getUserInfo(List<String> users) {
        // The raw callback hands back an Object, which onSuccess casts to the profile list; on
        // error nothing changes and the grid keeps the names from the member info.
        TIMFriendshipManager.getInstance().getUsersProfile(users, new TIMValueCallBack() {
            @Override
            public void onError(int i, String s) {
            }

            @Override
            public void onSuccess(Object o) {
                handleProfiles((List) o);
            }

            public void handleProfiles(List<TIMUserProfile> timUserProfiles) {
                // The lookup result becomes the shared list read by GroupMoreMemberActivity.
                AllMemList = timUserProfiles;
                // Each member is matched to its profile by identifier, nickname and face URL are
                // copied in, and the inner loop stops at the first match; members without a
                // profile keep their current values.
                for (int i = 0; i < list.size(); i++) {
                    GroupMemberProfile profile = (GroupMemberProfile) list.get(i);
                    String user = profile.getIdentify();
                    for (TIMUserProfile timUserProfile : AllMemList) {
                        if (timUserProfile.getIdentifier().equals(user)) {
                            profile.setStrangerName(timUserProfile.getNickName());
                            profile.setAvator(timUserProfile.getFaceUrl());
                            break;
                        }
                    }
                }
                // Renders again so the grid shows the filled-in names and avatars.
                prepareData();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch acts only on RESULT_OK; cancelled edits change nothing.
        if (requestCode == REQ_CHANGE_NAME) {
            if (resultCode == RESULT_OK) {
                nameView.setContent(data.getStringExtra("result"));
                // The new name is also handed back to the opening screen under UPDATE_GROUP_NAME,
                // with the editor's data intent.
                setResult(UPDATE_GROUP_NAME, data);
            }
        } else if (requestCode == REQ_CHANGE_INTRO) {
            if (resultCode == RESULT_OK) {
                intro.setText(data.getStringExtra("result"));
            }
        } else if (requestCode == CARD_REQ) {
            if (resultCode == RESULT_OK) {
                myNiceName = data.getStringExtra("result");
                myNameView.setContent(myNiceName);
                // The grid cell changes only when the user's entry is among the shown cells; the
                // rest of data_list is reused as it is.
                if (myitem >= 0) {
                    data_list.get(myitem).put("name", myNiceName);
                }
                commonListAdapter.setData(data_list);
            }
        } else if (ADD_MEM_CODE == requestCode) {
            if (resultCode == RESULT_OK) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.showLoading(R.string.random_loading);
                // The ids chosen under "select" are added; on success the member list is fetched
                // again.
                GroupHelper.addMembers(identify, data.getStringArrayListExtra("select"), new TIMValueCallBack() {
                    @Override
                    public void onError(int i, String s) {
                        loadingDialog.dismissLoading();
                        Toast.makeText(GroupProfileActivity.this, GroupProfileActivity.this.getString(R.string.chat_setting_invite_error), Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleResult((List) o);
                    }

                    public void handleResult(List<TIMGroupMemberResult> timGroupMemberResults) {
                        loadingDialog.dismissLoading();
                        // Re-fetching runs onSuccess, which rebuilds list and the grid and repeats
                        // the profile lookup.
                        TIMGroupManager.getInstance().getGroupMembers(identify, GroupProfileActivity.this);
                    }
                });
            }
        } else if (DELETE_MEM_CODE == requestCode) {
            if (resultCode == RESULT_OK) {
                loadingDialog = new LoadingDialog(this);
                loadingDialog.showLoading(R.string.random_loading);
                // Same flow as adding, with removeMembers; a failure shows the same invite-error
                // toast.
                GroupHelper.removeMembers(identify, data.getStringArrayListExtra("select"), new TIMValueCallBack() {

                    @Override
                    public void onError(int i, String s) {
                        loadingDialog.dismissLoading();
                        Toast.makeText(GroupProfileActivity.this, GroupProfileActivity.this.getString(R.string.chat_setting_invite_error), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Object o) {
                        handleResult((List) o);
                    }

                    public void handleResult(List<TIMGroupMemberResult> timGroupMemberResults) {
                        loadingDialog.dismissLoading();
                        TIMGroupManager.getInstance().getGroupMembers(identify, GroupProfileActivity.this);
                    }
                });
            }
        }
    }

    @Override
    public void onError(int code, String desc) {
        // Errors from the member fetch show a server-error toast only for these three codes; any
        // other code is ignored without a message.
        switch (code) {
            case 6012:
            case 6200:
            case 6201:
                MessageUtil.showToastById(this, R.string.server_error);
                break;
            default:
                break;
        }
    }

    private boolean isManager() {
        // True for Owner or Admin; it reflects roleType as read in showGroupInfo.
        return roleType == TIMGroupMemberRoleType.Owner || roleType == TIMGroupMemberRoleType.Admin;
    }

    @Override
    public void onSuccess(List<TIMGroupMemberInfo> members) {
        // Both lists are cleared first so a re-fetch after add or remove replaces the members
        // instead of appending to them.
        list.clear();
        AllMemList.clear();
        ArrayList<String> selected = new ArrayList<String>();
        if (members != null) {
            //成员查找 首先调用了TIMGroupManager.getInstance().getGroupMembers群API 获取群的成员列表
            for (TIMGroupMemberInfo info : members) {
                //将群成员添加到list
                if (ownerId.equals(info.getUser())) {
                    // The owner is always inserted at the front, which the grid order and the
                    // ownership transfer both rely on; this needs ownerId from showGroupInfo.
                    list.add(0, new GroupMemberProfile(info));
                } else {
                    list.add(new GroupMemberProfile(info));
                }
                selected.add(info.getUser());
            }
            //调用getUserInfo()方法 进一步获取用户详细资料
            getUserInfo(getSelect());
            // The grid is drawn at once with the member info, and drawn again when the profile
            // lookup started just above returns; a null member list leaves the grid unchanged.
            prepareData();
        }

    }
}
