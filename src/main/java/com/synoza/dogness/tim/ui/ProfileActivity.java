/*
 * Shows a user's profile and that user's pets. It offers the friendship action that matches the
 * "type" extra: delete or chat for "friend", send a request for "addFriend", accept for "verify",
 * and chat only for "me". initData reads the extras, styles the two buttons, loads the profile and
 * asks the server for the pets, which reach the list adapter when the callback arrives. The
 * profile comes from the local friend cache for "friend" and from a server search otherwise.
 * Button clicks open dialogs whose callbacks call friendship APIs, and add-friend results come
 * back through onAddFriend because this activity is the FriendshipPresenter's listener.
 */
package com.synoza.dogness.tim.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.activity.MemberPetInfoActivity;
import com.synoza.dogness.activity.MyPetControlActivity;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.adapter.BaseListAdapter;
import com.synoza.dogness.adapter.ViewHolder;
import com.synoza.dogness.api.DeviceManager;
import com.synoza.dogness.api.FriendManager;
import com.synoza.dogness.api.PetBiz;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.tim.model.ChatMessage;
import com.synoza.dogness.tim.model.FriendInfo;
import com.synoza.dogness.tim.model.TextMessage;
import com.synoza.dogness.tim.presentation.presenter.ConversationPresenter;
import com.synoza.dogness.tim.presentation.presenter.FriendshipPresenter;
import com.synoza.dogness.tim.presentation.view.FriendshipListener;
import com.synoza.dogness.tim.imwidget.BlackListDialog;
import com.synoza.dogness.tim.imwidget.LineControllerView;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.IntervalGate;
import com.synoza.dogness.widget.CircleImageView;
import com.synoza.dogness.widget.ConfirmDialog2;
import com.synoza.dogness.widget.InputDialog;
import com.synoza.dogness.widget.LoadingDialog;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendStatus;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMManager;
import com.tencent.TIMUserProfile;
import com.tencent.TIMValueCallBack;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 用户资料页面
 */
public class ProfileActivity extends BaseActivity implements OnClickListener, FriendshipListener {

    private static final String TAG = ProfileActivity.class.getSimpleName();

    private TextView name, selfSignature, deleteOraddText, chatText;
    private ImageView genderImg;
    private CircleImageView avatar;
    private RelativeLayout blurAvatar;
    private LineControllerView remark;
    /**
     * type is compared with equals in many places without a null check, so callers must always
     * pass a non-null type; a value other than the four handled ones leaves the buttons as the
     * layout defines them.
     */
    private String identify, type;
    /**
     * Request code for EditActivity; onActivityResult matches it to apply the edited remark.
     */
    private final int CHANGE_REMARK_CODE = 200;

    /**
     * Delegates with an empty petqr.
     */
    public static void navToChat(Context context, String identify, String type) {
        navToChat(context, identify, type, "");
    }

    /**
     * Starts this profile screen, not a chat; the extras are read back in initData, and petqr
     * picks the pet row to highlight and scroll to.
     */
    public static void navToChat(Context context, String identify, String type, String petqr) {
        Intent intent = new Intent(context, ProfileActivity.class);
        intent.putExtra("identify", identify);
        intent.putExtra("petqr", petqr);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    /**
     * 好友管理类
     */
    private FriendshipPresenter friendshipManagerPresenter;

    /**
     * Set to "" when the extra is missing, so the getQr_code().equals(petqr) calls in bindView and
     * getPetByUser never compare against null.
     */
    private String petqr;


    /**
     * Only sets the layout; initData looks up its views, so it needs this content view in place
     * first.
     */
    @Override
    protected void onCreate() {
        setContentView(R.layout.tim_activity_profile);
    }

    /**
     * 数据绑定
     */
    @Override
    protected void initData() {
        // 初始化资料页面中的控件
        blurAvatar = (RelativeLayout)findViewById(R.id.rll_friend);
        genderImg = (ImageView) findViewById(R.id.img_gender);
        remark = (LineControllerView) findViewById(R.id.remark);
        name = (TextView) findViewById(R.id.name);
        deleteOraddText = (TextView) findViewById(R.id.btnDel);
        chatText = (TextView) findViewById(R.id.btnChat);
        avatar = (CircleImageView) findViewById(R.id.avatar);
        selfSignature = (TextView) findViewById(R.id.selfSignature);
        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linear_profile);
        View view = findViewById(R.id.view_profile);
        ImageView img_back = (ImageView) findViewById(R.id.img_back);
        // A missing "type" extra leaves type null, and the type.equals call below would then
        // throw.
        identify = getIntent().getStringExtra("identify");
        type = getIntent().getStringExtra("type");
        petqr = getIntent().getStringExtra("petqr");
        if (petqr == null) {
            petqr = "";
        }
        // 初始化好友管理类
        friendshipManagerPresenter = new FriendshipPresenter(this);
        // 给返回按钮设置点击事件
        img_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 根据type设置按钮样式
        if (type.equals("friend")) {
            // getDrawable and setCompoundDrawables take the bounds as given, so each drawable is
            // sized to its minimum size before it is attached.
            Drawable drawable = getResources().getDrawable(R.drawable.delete_friend);
            // 这一步必须要做,否则不会显示.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            deleteOraddText.setCompoundDrawables(drawable, null, null, null);
            deleteOraddText.setText(R.string.profile_del);
            deleteOraddText.setTextColor(Color.BLACK);
            deleteOraddText.setVisibility(View.VISIBLE);
            drawable = getResources().getDrawable(R.drawable.send_friend);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            chatText.setCompoundDrawables(drawable, null, null, null);
            chatText.setText(R.string.profile_chat);
            chatText.setTextColor(Color.BLACK);
            chatText.setVisibility(View.VISIBLE);
            // Only the friend layout gets the white bar background and the extra divider view.
            linearLayout.setBackgroundColor(getResources().getColor(R.color.white));
            view.setVisibility(View.VISIBLE);

        } else if (type.equals("addFriend")) {
            // The same btnDel view serves as "send request" here and as "verify" below; onClick
            // picks the action by type, not by the label.
            deleteOraddText.setText(R.string.add_friend_send);
            deleteOraddText.setVisibility(View.VISIBLE);
            chatText.setVisibility(View.GONE);
        } else if (type.equals("me")) {
            deleteOraddText.setVisibility(View.GONE);
            chatText.setVisibility(View.VISIBLE);
        } else if (type.equals("verify")) {
            deleteOraddText.setText(R.string.verify);
            deleteOraddText.setVisibility(View.VISIBLE);
            chatText.setVisibility(View.GONE);
        }
        // 获取用户资料并显示
        showProfile(identify);

        // getPetByUser's success callback calls commonListAdapter.setData, so it relies on the
        // callback running after the adapter below has been assigned.
        petList = (ListView) findViewById(R.id.pet_list);
        getPetByUser();

        // Built with petDTOs, which has not been set yet at this point; rows appear once
        // getPetByUser or onActivityResult calls setData.
        commonListAdapter = new BaseListAdapter<PetDTO>(this, petDTOs, R.layout.tim_item_pet) {
            @Override
            public void bindView(ViewHolder helper, final PetDTO item, int pos) {
                // 设置性别
                if (item.getGender().equalsIgnoreCase("male")) {
                    helper.setImageResource(R.id.img_gender, R.drawable.sex_male);
                } else {
                    helper.setImageResource(R.id.img_gender, R.drawable.sex_fmale);
                }
                // 设置名称
                helper.setText(R.id.pet_name, item.getName());

                // For weight 12 this gives "12kg"; the line reads weight, the formatted age and
                // the type name, joined by three spaces each.
                String weight = item.getWeight() + "kg";
                String age = String.format(getString(R.string.age), item.getAge());
                // This local type shadows the activity's type field inside bindView only; the
                // click listener below still reads the field.
                String type = DeviceManager.getInstance().getTypeName(item.getPet_type());

                // 设置属性
                TextView tv_type = (TextView) helper.findView(R.id.pet_type);
                tv_type.setText(weight + "   " + age + "   " + type);

                // 设置关注
                TextView tv_is_follow = (TextView) helper.findView(R.id.is_follow);
                // The tag shows only when the pet's QR code is in AppState.localPets, see
                // isFollow.
                if (isFollow(item)) {
                    tv_is_follow.setVisibility(View.VISIBLE);
                    tv_is_follow.setText(R.string.have_follow);
                } else {
                    tv_is_follow.setVisibility(View.GONE);
                }

                LinearLayout pro_pet = (LinearLayout) helper.findView(R.id.pro_pet);
                // Highlights the row whose QR code equals the one passed in the intent; getQr_code
                // must be non-null for every pet.
                if (item.getQr_code().equals(petqr)) {
                    pro_pet.setBackgroundColor(getResources().getColor(R.color.list_sel));
                } else {
                    pro_pet.setBackgroundColor(getResources().getColor(R.color.white));
                }

                helper.loadImageOrDefault(R.id.avatar, item.getAvator(), R.drawable.dog_default_avatar);
            }
        };
        petList.setAdapter(commonListAdapter);

        petList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A click is acted on only when IntervalGate.isIntervalPassed returns true; other
                // clicks are dropped.
                if (IntervalGate.isIntervalPassed()) {
                    // The user's own pets open MyPetControlActivity by QR code; every other type
                    // opens MemberPetInfoActivity with the whole PetDTO.
                    if (type.equals("me")) {
                        Intent intent = new Intent(ProfileActivity.this, MyPetControlActivity.class);
                        intent.putExtra("qrCode", petDTOs.get(position).getQr_code());
                        startActivityForResult(intent, UPDATE_MY_PET);
                    }else {
                        Intent intent = new Intent(ProfileActivity.this, MemberPetInfoActivity.class);
                        // The cast requires PetDTO to be Serializable, otherwise it throws
                        // ClassCastException here.
                        intent.putExtra("petDto", (Serializable) petDTOs.get(position));
                        // isFollow is added only when true, and for "verify" neither isFriend nor
                        // isFollow is set, so the receiver sees its defaults.
                        if (type.equals("friend")){
                            intent.putExtra("isFriend",true);
                            if(isFollow(petDTOs.get(position))) {
                                intent.putExtra("isFollow", true);
                            }
                        }else if(type.equals("addFriend")) {
                            intent.putExtra("isFriend", false);
                        }
                        startActivityForResult(intent,UPDATE_MEM_PET);
                    }
                }
            }
        });
    }

    /**
     * Request codes for the two pet screens, matched in onActivityResult.
     */
    private final int UPDATE_MEM_PET = 300;
    private final int UPDATE_MY_PET = 400;
    private ListView petList;
    private BaseListAdapter<PetDTO> commonListAdapter;
    /**
     * Null until getPetByUser succeeds; after UPDATE_MY_PET it points at AppState.pets instead.
     */
    private List<PetDTO> petDTOs;

    /**
     * Linear scan comparing QR codes with AppState.localPets; for example, a pet with QR "A" is
     * followed if any local pet also has QR "A". It returns false for a null pet or list and runs
     * once per bound row.
     */
    public boolean isFollow(PetDTO petDTO){
        if (petDTO == null || AppState.localPets == null){
            return false;
        }
        for (int i=0; i<AppState.localPets.size(); i++){
            if (AppState.localPets.get(i).getQr_code().equals(petDTO.getQr_code())){
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onResume() {
        // Only calls super; the input dialog listeners also call this method directly.
        super.onResume();

    }

    /**
     * 获取用户信息并显示
     *
     */
    public void showProfile(String id) {
        /**
         * 如果是好友信息
         */
        if (type.equals("friend")) {
            // The model FriendManager is written out in full because the imported name
            // FriendManager refers to the api class. It returns null for an identify not in the
            // cache, in which case nothing is filled in.
            final FriendInfo profile = com.synoza.dogness.tim.model.FriendManager.getInstance().getProfile(id);
            Log.d(TAG, "show profile isFriend " + (profile != null));
            if (profile != null) {
                name.setText(profile.getName());
                // The gender value is cast to int for setProfileData, which only knows 1 and 2.
                setProfileData((int) profile.getGender(),profile.getSelfSignature(), profile.getAvatarUrl());
                remark.setName(getString(R.string.profile_remark));
                remark.setContent(profile.getRemark());
                remark.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The edited text is saved through FriendshipPresenter.setRemark in the
                        // callback, and comes back to onActivityResult as the "result" extra under
                        // CHANGE_REMARK_CODE.
                        EditActivity.navToEdit(ProfileActivity.this, getString(R.string.profile_remark), remark.getContent(), CHANGE_REMARK_CODE, new EditActivity.EditCallback() {
                            @Override
                            public void save(String modifyString, TIMCallBack cb) {
                                FriendshipPresenter.setRemark(profile.getIdentify(), modifyString, cb);
                            }
                        }, 20);
                    }
                });
            }
        } else {
            // Non-friends have no remark, so the row is hidden and the profile is fetched by
            // search instead.
            searchFriend();
            remark.setVisibility(View.GONE);
        }
    }
    private void searchFriend() {
        // onError is empty, so on failure the name, gender and avatar keep their layout defaults.
        TIMFriendshipManager.getInstance().searchFriend(identify, new TIMValueCallBack<TIMUserProfile>() {
            @Override
            public void onError(int code, String msg) {
            }

            @Override
            public void onSuccess(TIMUserProfile timUserProfile) {
                // An empty nickname falls back to the raw identifier, so the name field is never
                // left blank on success.
                if(!TextUtils.isEmpty(timUserProfile.getNickName())) {
                    name.setText(timUserProfile.getNickName());
                } else {
                    name.setText(timUserProfile.getIdentifier());
                }
                // getGender().getValue() yields the numeric code that setProfileData maps to an
                // icon.
                setProfileData((int)timUserProfile.getGender().getValue(),timUserProfile.getSelfSignature(), timUserProfile.getFaceUrl());

            }
        });
    }

    public void getPetByUser(){
        try {
            // Fetches the pets registered to identify; onSuccess casts the result to List<PetDTO>
            // without checking it.
            PetBiz.getInstance().listPetByUsername(ProfileActivity.this, identify, new ResultCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(Object data) {
                    petDTOs = (List<PetDTO>) data;
                    // Index 0 is the default, so the list stays at the top when no pet matches
                    // petqr. If the third pet matches, the loop stops at i=2 and setSelection(2)
                    // scrolls that row into view.
                    int index = 0;
                    for(int i=0;i<petDTOs.size();i++) {
                        if (petDTOs.get(i).getQr_code().equals(petqr)) {
                            index = i;
                            break;
                        }
                    }
                    // The data is set before setSelection so that the selected position exists in
                    // the adapter.
                    commonListAdapter.setData(petDTOs);
                    petList.setSelection(index);

                }

                @Override
                public void onError(int status) {
                    // On failure the list stays as it was and only a toast is shown.
                    Toast.makeText(ProfileActivity.this, getString(R.string.operate_fail), Toast.LENGTH_SHORT).show();
                }

            });
        } catch (Exception e) {
            // Exceptions from starting the request are only printed; the list stays empty.
            e.printStackTrace();
        }

    }
    /**
     * 显示信息
     * @param gender
     * @param selfSig
     * @param avatarUrl
     */
    public void setProfileData(int gender , final String selfSig, String avatarUrl){
        // Only codes 1 and 2 change the icon; any other value leaves the layout's image in place.
        if(gender == 1) {
            genderImg.setImageResource(R.drawable.sex_male);
        } else if(gender == 2) {
            genderImg.setImageResource(R.drawable.sex_fmale);
        }
        // An empty or null signature keeps whatever text the view already holds.
        if (!TextUtils.isEmpty(selfSig)) {
            selfSignature.setText(selfSig);
        }
        // Loads avatarUrl into avatar, with head_other as the fallback, and also passes the
        // blurAvatar container.
        SysApplication.displayBlurredImage(avatarUrl,avatar,R.drawable.head_other,blurAvatar);
    }

    /**
     * 点击事件选择
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Only btnDel and btnChat are handled; any other view id falls through to default.
        switch (v.getId()) {
            case R.id.btnDel: {
                // 根据type判断，如果是好友，执行删除好友的操作
                if (type.equals("friend")) {
                    deleteFriendDialog();
                }
                // 如果不是好友，即加好友界面，执行加好友的操作
                else if (type.equals("addFriend")) {
                    addFriendDialog();
                }
                // This is a separate if rather than else-if, but type holds a single value, so at
                // most one of the three actions runs; "me" triggers none.
                if (type.equals("verify")) {
                    acceptFriendRequest();
                }
                break;
            }
            case R.id.btnChat: {
                // Opens a one-to-one chat with identify and finishes, so Back from the chat skips
                // this profile.
                Intent intent = new Intent(this, ChatActivity.class);
                intent.putExtra("identify", identify);
                intent.putExtra("type", TIMConversationType.C2C);
                startActivity(intent);
                finish();
                break;
            }
            default:
                break;
        }
    }

    /**
     * 删除好友对话框
     */
    private void deleteFriendDialog(){
        // Cancel does nothing; only confirm sends the delete request.
        ConfirmDialog2 confirmDialog = new ConfirmDialog2(this, new ConfirmDialog2.ConfirmDialogListener(){

            @Override
            public void onCancel(View v) {

            }

            @Override
            public void onConfirm(View v) {
                try {
                    // FriendManager here is the imported api class, not the model cache used in
                    // showProfile.
                    FriendManager.getInstance().deleteFriend(com.synoza.dogness.tim.ui.ProfileActivity.this, identify, new ResultCallback() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onSuccess(Object data) {
                            // 删除对方的会话信息
                            TIMManager.getInstance().deleteConversation(TIMConversationType.C2C,identify);
                            List<String> list = new ArrayList<String>();
                            list.add(identify);
                            Toast toast = Toast.makeText(getApplicationContext(),getResources().getString(R.string.profile_del_succeed),Toast.LENGTH_SHORT);
                            toast.show();
                            Intent intent = new Intent();
                            // Sends the "com.dogchain.refreshdog" action so any receiver
                            // registered for it can refresh, then finishOtherActivities is called.
                            intent.setAction("com.dogchain.refreshdog");
                            sendBroadcast(intent);
                            SysApplication.finishOtherActivities();
                        }

                        @Override
                        public void onError(int code) {
                            // On failure the friend and the conversation are kept, and only a
                            // toast is shown.
                            Toast toast = Toast.makeText(getApplicationContext(),getResources().getString(R.string.profile_del_fail),Toast.LENGTH_SHORT);
                            toast.show();
                        }
                    });
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        confirmDialog.showDialog(getString(R.string.profile_del),getString(R.string.profile_del_info),getString(R.string.picker_cancel),getString(R.string.pick_ok));
    }

    /**
     * 添加好友对话框
     */
    InputDialog inputDialog;
    private void addFriendDialog() {
        inputDialog = new InputDialog(this,getString(R.string.friendship_handle_word),getString(R.string.addfri_info),"");
        InputDialog.OnInputListener listener = new InputDialog.OnInputListener() {
            @Override
            public void onConfirm(String txt) {
                // The progress indicator started here is dismissed at the start of onAddFriend.
                DateUtil.showProgress(ProfileActivity.this);
                // Sends the typed text as the request message; the outcome arrives later in
                // onAddFriend, not here.
                friendshipManagerPresenter.addFriend(ProfileActivity.this, identify, "", "", txt);
                onResume();
            }

            @Override
            public void onCancel() {
                inputDialog.dismiss();
                onResume();
            }
        };
        inputDialog.setCancelText(getString(R.string.cancel));
        inputDialog.setConfirmText(getString(R.string.ok));
        inputDialog.setListener(listener);
        inputDialog.setCanceledOnTouchOutside(true);
        inputDialog.setCancelable(true);
        inputDialog.setMaxLength(20);
        inputDialog.show();
    }

    /** 同意加为好友
     *
     */
    LoadingDialog loadingDialog;

    private void acceptFriendRequest() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.showLoading(R.string.newfri_waiting);

        // On success a greeting text message is sent in the new one-to-one conversation, and the
        // activity returns RESULT_OK with "operate"=true before finishing; on error it stays open.
        FriendshipPresenter.acceptFriendRequest(identify, new TIMValueCallBack<TIMFriendResult>() {
            @Override
            public void onError(int code, String desc) {
                loadingDialog.dismissLoading();
                Toast.makeText(ProfileActivity.this, getString(R.string.operate_fail), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onSuccess(TIMFriendResult result) {
                loadingDialog.dismissLoading();

                // 发送一条文本消息

                ConversationPresenter presenter = new ConversationPresenter(identify, TIMConversationType.C2C);

                ChatMessage message = new TextMessage(getString(R.string.conversation_add_friend));

                presenter.sendMessage(message.getMessage());
                Intent intent = new Intent();
                intent.putExtra("operate",true);
                setResult(RESULT_OK,intent);
                finish();
            }
        });
    }

    /**
     * Activity方法重载，回调结果
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results with any other request code, or not RESULT_OK, change nothing.
        switch (requestCode){
            // 修改remark的回调
            case CHANGE_REMARK_CODE:
                // The edited remark replaces the remark row and, for friends, the shown name; the
                // intent is also forwarded as this activity's result so the caller sees the
                // change.
                if(resultCode == RESULT_OK) {
                    remark.setContent(data.getStringExtra("result"));
                    if (type.equals("friend")) {
                        name.setText(data.getStringExtra("result"));
                        setResult(RESULT_OK,data);
                    }
                }
                break;
            case UPDATE_MEM_PET:
                if (resultCode == RESULT_OK) {
                    // Re-binding the rows re-reads AppState.localPets, so follow tags reflect
                    // changes made in the pet info screen.
                    commonListAdapter.notifyDataSetChanged();
                }
                break;
            case UPDATE_MY_PET:
                if (resultCode == RESULT_OK) {
                    // The list is swapped for AppState.pets, the current user's pets, after one of
                    // them has been edited. petDTOs follows it so item clicks read the same list.
                    petDTOs = AppState.pets;
                    commonListAdapter.setData(petDTOs);
                }
                break;
        }
    }
    /**
     * Each outcome shows a toast. Pending, success, "the other side forbids adding" and "in the
     * other side's blacklist" also finish the activity. The self-blacklist case keeps it open so
     * the request can be sent again once the user has been removed.
     */
    @Override
    public void onAddFriend(TIMFriendStatus status) {
        // Closes the progress shown in addFriendDialog before any outcome is handled.
        DateUtil.dismissProgress();
        switch (status){
            case TIM_ADD_FRIEND_STATUS_PENDING: // 请求成功，待对方同意后加为好友
                Toast.makeText(this,getResources().getString(R.string.add_friend_succeed), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case TIM_FRIEND_STATUS_SUCC:
                Toast.makeText(this,getResources().getString(R.string.add_friend_added), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case TIM_ADD_FRIEND_STATUS_FRIEND_SIDE_FORBID_ADD: // 对方设置拒绝添加好友
                Toast.makeText(this,getResources().getString(R.string.add_friend_refuse_all), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case TIM_ADD_FRIEND_STATUS_IN_OTHER_SIDE_BLACK_LIST:
                Toast.makeText(this,getResources().getString(R.string.add_friend_to_blacklist), Toast.LENGTH_SHORT).show();
                finish();
                break;
            case TIM_ADD_FRIEND_STATUS_IN_SELF_BLACK_LIST:
                // 已经在黑名单中，需要从黑名单中删除后再添加
                BlackListDialog blackListDialog = new BlackListDialog();
                blackListDialog.showConfirm(getString(R.string.add_friend_del_black_list), getSupportFragmentManager(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Removes only identify from the blacklist; success shows a toast and does
                        // not resend the friend request.
                        FriendshipPresenter.removeFromBlackList(Collections.singletonList(identify), new TIMValueCallBack<List<TIMFriendResult>>() {
                            @Override
                            public void onError(int code, String desc) {
                                Toast.makeText(ProfileActivity.this, getResources().getString(R.string.add_friend_del_black_err), Toast.LENGTH_SHORT).show();

                            }

                            @Override
                            public void onSuccess(List<TIMFriendResult> result) {
                                Toast.makeText(ProfileActivity.this, getResources().getString(R.string.add_friend_del_black_succ), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                break;
            default:
                // Unlisted statuses show a generic error and leave the activity open.
                Toast.makeText(this,getResources().getString(R.string.add_friend_error), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Deletion here goes through the api FriendManager callback in deleteFriendDialog, so this
     * listener method takes no action for any status.
     */
    @Override
    public void onDelFriend(TIMFriendStatus status) {
        switch (status){
            default:
        }
    }

    /**
     * Required by FriendshipListener; group changes are not shown on this screen.
     */
    @Override
    public void onChangeGroup(TIMFriendStatus status, String groupName) {

    }
}
