/*
 * Drives the account tab: it shows the current user's name, signature and avatar, keeps them in
 * step with the server, and sends each row tap to another screen or action. initData registers a
 * receiver for two feedback broadcasts and fills the header from the locally stored user.
 * onVisible sends a user without a token to login; otherwise it refetches the profile and the
 * system config. The feedback red dot is kept in two views, MainActivity.meRedDot and feedbackRed,
 * and is set by isShowRed, FeedbackReceiver and the helpdesk return path. A successful profile
 * fetch replaces userDTO and then pushes any changed time zone or language back to the server.
 */
package com.synoza.dogness.fragment;

import static com.synoza.dogness.api2.ApiConfig.ERROR_NET;
import static com.synoza.dogness.api2.ApiConfig.ERROR_TIMEOUT;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoza.dogness.AppState;
import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.activity.AboutUsActivity;
import com.synoza.dogness.activity.AlertActivity;
import com.synoza.dogness.activity.ChangePasswordActivity;
import com.synoza.dogness.activity.DevCheckActivity;
import com.synoza.dogness.activity.DevUpSysActivity;
import com.synoza.dogness.activity.LoginActivity;
import com.synoza.dogness.activity.MainActivity;
import com.synoza.dogness.activity.MapNaviFirstActivity;
import com.synoza.dogness.activity.MyInfoAcitity;
import com.synoza.dogness.activity.PayListActivity;
import com.synoza.dogness.activity.UserPrivacyActivity;
import com.synoza.dogness.activity.WebViewActivity;
import com.synoza.dogness.api2.ApiConfig;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api.FeedbackManager;
import com.synoza.dogness.api.SystemBiz;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.dto.FeedbackDTO;
import com.synoza.dogness.dto.PetDTO;
import com.synoza.dogness.dto.SysConfigDTO;
import com.synoza.dogness.dto.UserDTO;
import com.synoza.dogness.fragment.base.BaseFragment;
import com.synoza.dogness.util.UpdateChecker;
import com.synoza.dogness.util2.AppUtil;
import com.synoza.dogness.util2.ChatHelper;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.StringUtil;
import com.synoza.dogness.widget.PullScrollView;
import com.hyphenate.helpdesk.easeui.util.IntentBuilder;
import com.hyphenate.helpdesk.model.ContentFactory;
import com.hyphenate.helpdesk.model.VisitorInfo;

import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Row handlers are bound through the click names in the ViewInject annotations, so each public
 * on...Click method name must match the string in its field's annotation.
 */
public class MeFragment extends BaseFragment implements PullScrollView.HeaderRefreshListener {

    /**
     * Request code for the login screen; that screen is started through the host activity, so its
     * result is delivered to the activity rather than to this fragment's onActivityResult.
     */
    public static final int SHOW_HOME_FRAGMENT_CODE = 1000;
    /**
     * Used as the request code when opening MyInfoAcitity, while onActivityResult compares it with
     * resultCode, so the profile is refetched when that screen finishes with this value as its
     * result.
     */
    public static final int EDIT_INFO = 2000;
    /**
     * Request code for the helpdesk chat; any return with this code clears the feedback dot.
     */
    public static final int KEFU_INFO = 3000;

    private static final String TAG = "MeFragment";
    //我的用户信息
    private UserDTO userDTO;
    //更新软件
    private UpdateChecker mUpApp;
    //用户业务处理接口
    private UserService userBiz = UserService.getInstance();
    /**
     * Holds the persisted pending-feedback flag that isShowRed reads and FeedbackReceiver saves or
     * clears.
     */
    private FeedbackManager feedbackBiz = FeedbackManager.getInstance();
    //用户头像
    @ViewInject(id = R.id.civ_user_avatar)
    private ImageView civAvatar;
    /**
     * Kept from initData so onDestroyView unregisters the receiver on the same Activity it was
     * registered with.
     */
    private Activity act;
    //接收广播
    private BroadcastReceiver receiver;
    @ViewInject(id = R.id.tv_user_name)
    private TextView tvName;
    /**
     * Service IM number handed to IntentBuilder in onFeedbackClick.
     */
    public static final String KefuNumber = "kefuchannelimid_600117";
    /*
     * 用户描述
     */
    @ViewInject(id = R.id.tv_user_signature)
    private TextView tvSignature;

    //用户信息
    @ViewInject(click = "onUserInforClick", id = R.id.user_infor_layout)
    private View userInforLayout;
    @ViewInject(click = "onLogoutClick", id = R.id.btn_logout)
    private Button btnLogout;

    @ViewInject(click = "onAlertClick", id = R.id.rl_alert_log)
    private View rlAlert;

    @ViewInject(click = "onMapNaviClick", id = R.id.rl_map_navi)
    private View rlMapNavi;

    //设备升级
    @ViewInject(click = "onDevUpSysClick", id = R.id.rl_dev_up_sys)
    private View devUpSysRl;


    //应用升级
    @ViewInject(click = "onAppUpSysClick", id = R.id.rl_app_up_sys)
    private View appUpSysRl;
    //版本
    @ViewInject(id = R.id.version)
    private TextView tvVersion;
    //关于我们
    @ViewInject(click = "onAboutUsClick", id = R.id.rl_about_us)
    private View aboutusRl;
    //联系我们
    @ViewInject(click = "onContactUsClick", id = R.id.rl_Contact_us)
    private View contactusRl;
    //设备自检
    @ViewInject(click = "onDevCheckClick", id = R.id.rl_dev_check)
    private View devCheckRl;
    //隐私政策
    @ViewInject(click = "onPrivacyClick", id = R.id.rl_user_privacy)
    private View privacyRl;
    //FAQs
    @ViewInject(click = "onQuestionClick", id = R.id.rl_question)
    private View questionRl;

    //产品反馈
    @ViewInject(click = "onFeedbackClick", id = R.id.rl_feedback)
    private View feedbackRl;
    //修改密码
    @ViewInject(click = "onResetPasswordClick", id = R.id.rl_reset_password)
    private View resetPasswordRl;
    /**
     * The banner image and the row below share onPlayMoney, so both open PayListActivity.
     */
    @ViewInject(click = "onPlayMoney", id = R.id.iv_advertis)
    private ImageView iv_advertis;

    @ViewInject(click = "onPlayMoney", id = R.id.rl_play_money)
    private View playMoney;

    /**
     * Always toggled together with MainActivity.meRedDot so the tab dot and the row dot agree.
     */
    @ViewInject(id = R.id.img_feedback_red)
    private ImageView feedbackRed;

    @Override
    protected View onCreateView() {
        return LayoutInflater.from(getActivity()).inflate(R.layout.fragment_me, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the persisted flag so the dot is right even when a feedback broadcast came while
        // no receiver was registered.
        isShowRed();
    }

    @Override
    protected void initData() {
        mUpApp = new UpdateChecker(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        // These two actions are what FeedbackReceiver handles; onActivityResult sends the second
        // one itself after a helpdesk chat.
        intentFilter.addAction("com.dogchain.newfeedback");
        intentFilter.addAction("com.dogchain.completedfeedback");
        receiver = new FeedbackReceiver();
        act = getActivity();
        // Registration on the Activity must be paired with the unregister in onDestroyView, or the
        // receiver outlives the view.
        act.registerReceiver(receiver, intentFilter);
        //获取项目版本号
        String ver = AppUtil.getVersionName(getActivity());
        // The label is the localized prefix followed directly by the versionName.
        tvVersion.setText(getString(R.string.Version) + ver);
        userDTO = userBiz.getCurrentUser(getActivity());
        if (userDTO != null) {
            tvName.setText(userDTO.getNick_name());
            // An empty signature leaves the layout's text in place; getUserInfoPost later sets it
            // without this check.
            if (!TextUtils.isEmpty(userDTO.getSignature()))
                tvSignature.setText(userDTO.getSignature());
            SysApplication.displayImage(userDTO.getAvator(), civAvatar, R.drawable.head_other);
        }
        // The server fetch runs only with a stored token; onVisible fetches again each time the
        // tab is shown.
        String token = userBiz.getToken(getActivity());
        if (!StringUtil.isEmpty(token)) {
            getUserInfoPost();
        }
    }

    @Override
    public void onDestroyView() {
        if (receiver != null) {
            // Nulling receiver afterwards keeps a second onDestroyView from unregistering twice,
            // which would throw IllegalArgumentException.
            act.unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroyView();
    }

    /**
     * Pull-to-refresh has no effect on this screen.
     */
    @Override
    public void onHeaderRefresh(PullScrollView view) {

    }

    @Override
    protected void onVisible() {
        Log.e("clientid", "meVis");

		/*
         * 获取当前用户，若当前用户为空则跳转到登陆界面
		 */
        String token = userBiz.getToken(getActivity());
        // With no token the login screen opens and super.onVisible is skipped; with a token the
        // profile and config are loaded first.
        if (StringUtil.isEmpty(token)) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            getActivity().startActivityForResult(intent, SHOW_HOME_FRAGMENT_CODE);
        } else {
            getUserInfoPost();
            get_config();
            super.onVisible();

        }
    }

    /**
     * Uses the cached AppState config when present, so the network is hit only until a config has
     * been stored. Otherwise it fetches, caches, broadcasts that the config arrived, and loads the
     * pay image into the banner; errors are ignored and the banner keeps what it had.
     */
    private void get_config() {
        try {
            if (AppState.getSysConfig() != null) {
                SysApplication.displayImage(AppState.getSysConfig().getPay(), iv_advertis, R.drawable.send_hover);
            } else {
                SystemBiz.getInstance().getConfig(getActivity(), new ResultCallback() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(Object data) {
                        SysConfigDTO dto = (SysConfigDTO) data;
                        if (dto != null) {
                            AppState.setSysConfig(dto);
                            // Tells listeners of this action that the system config is now
                            // available in AppState.
                            Intent intent = new Intent("com.dogchain.dev_ota_tool");
                            SysApplication.appContext.sendBroadcast(intent);
                            SysApplication.displayImage(dto.getPay(), iv_advertis, R.drawable.send_hover);
                        }
                    }

                    @Override
                    public void onError(int status) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 报警记录
     */
    public void onAlertClick(View view) {
        Intent intent = new Intent(getActivity(), AlertActivity.class);
        startActivity(intent);
    }

    public void onMapNaviClick(View view) {
        Intent intent = new Intent(getActivity(), MapNaviFirstActivity.class);
        startActivity(intent);
    }

    public void onResetPasswordClick(View view) {
        Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
        startActivity(intent);
    }

    /**
     * FAQs
     */
    public void onQuestionClick(View view) {
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("title", getString(R.string.question));
        // The page name is suffixed with the app_lan resource so each locale loads its own page.
        intent.putExtra("html", "http://www.dognesstech.com/about_" + getString(R.string.app_lan) + ".html");
        startActivity(intent);
    }

    /**
     * 设备升级
     */
    public void onDevUpSysClick(View view) {
        List<PetDTO> myPetsList = AppState.getPets();
        // The toast appears only when the pet list is loaded and empty; a null list still opens
        // the upgrade screen.
        if (myPetsList != null && myPetsList.size() == 0) {
            MessageUtil.showToastById(act, R.string.have_no_pet);
        } else {
            Intent intent = new Intent(getActivity(), DevUpSysActivity.class);
            startActivity(intent);
        }
    }

    /**
     * 版本更新
     */
    public void onAppUpSysClick(View view) {
        // Delegates the whole update check to the UpdateChecker made in initData.
        mUpApp.checkUpdate(false);
    }

    /**
     * 关于我们
     */
    public void onAboutUsClick(View view) {
        Intent intent = new Intent(getActivity(), AboutUsActivity.class);
        startActivity(intent);
    }

    /**
     * 联系我们
     */
    public void onContactUsClick(View view) {
        // With a blank secureUrl the tap does nothing; the query passes the app_lan resource as
        // the language.
        if (!StringUtil.isBlank(ApiConfig.secureUrl)) {
            String urlPath = ApiConfig.secureUrl + "/pet/contact_us?lan=" + getString(R.string.app_lan);
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("title", getString(R.string.Contact_us));
            intent.putExtra("html", urlPath);
            startActivity(intent);
        }
    }

    /**
     * 反馈
     */
    public void onFeedbackClick(View view) {
        //环信客服
        if (userDTO == null) {
            return;
        }
        // Reached only once a user is loaded; its avatar sets the chat profile and its username
        // becomes the visitor's nick name.
        ChatHelper.getInstance().initUserProfile(userDTO.getAvator());
        VisitorInfo info = ContentFactory.createVisitorInfo(null);
        info.nickName(userDTO.getUsername());
        Intent intent = new IntentBuilder(getActivity())
                .setServiceIMNumber(KefuNumber)
                //设置排队技能组id
                .setScheduleQueue(ContentFactory.createQueueIdentityInfo(getString(R.string.kefu_chedule)))
                //设置访客信息
                .setVisitorInfo(info).build();
        // Started from the fragment so onActivityResult here receives KEFU_INFO.
        startActivityForResult(intent, KEFU_INFO);
    }

    /**
     * 用户信息我的
     */
    public void onUserInforClick(View view) {
        Intent intent = new Intent(getActivity(), MyInfoAcitity.class);
        // Started from the fragment so onActivityResult here sees this screen's result.
        startActivityForResult(intent, EDIT_INFO);
    }

    /**
     * 退出登录确认
     */
    public void onLogoutClick(View view) {
        showOnClickDialog();

    }

    //隐私政策
    public void onPrivacyClick(View view) {
        Intent intent = new Intent(getActivity(), UserPrivacyActivity.class);
        startActivity(intent);
    }

    /**
     * 退出确认对话框
     */
    private void showOnClickDialog() {
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();
        View viewDialog = LayoutInflater.from(getActivity()).inflate(R.layout.layout_dialog_confirm, null);
        TextView tvTitle = viewDialog.findViewById(R.id.tv_title);
        Button btnCancle = viewDialog.findViewById(R.id.btn_left);
        Button btnConfirm = viewDialog.findViewById(R.id.btn_right);
        tvTitle.setText(R.string.Login_out2);
        btnCancle.setText(R.string.cancel);
        btnConfirm.setText(R.string.ok);
        // show() comes before setContentView because AlertDialog installs its own content when
        // first shown, which would replace a view set earlier.
        dialog.show();
        dialog.setContentView(viewDialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        btnCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogOut();
                dialog.dismiss();
            }
        });
    }

    /**
     * 退出
     */
    public void LogOut() {
        // Requires the host to be MainActivity; a failed cast or null activity is caught and
        // printed, and the success toast is then skipped.
        try {
            ((MainActivity) getActivity()).logout();
            MessageUtil.showToast(getActivity(), getString(R.string.logout_success));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the profile for the stored user id. On success it replaces userDTO, redraws the
     * header, setting the signature even when empty, then calls SetTimezone; on error only network
     * and timeout statuses show a toast, others stay silent.
     */
    private void getUserInfoPost() {
        try {
            long id = userBiz.getUserId(getActivity());
            userBiz.getUserInfo(getActivity(), id, new ResultCallback() {
                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(Object data) {

                    // This object becomes the user read later by onFeedbackClick and SetTimezone.
                    userDTO = (UserDTO) data;
                    tvName.setText(userDTO.getNick_name());
                    tvSignature.setText(userDTO.getSignature());
                    SysApplication.displayImage(userDTO.getAvator(), civAvatar, R.drawable.head_other);
                    SetTimezone();
                }

                @Override
                public void onError(int status) {
                    switch (status) {
                        case ERROR_NET:
                            MessageUtil.showToastById(getActivity(), R.string.net_error);
                            break;
                        case ERROR_TIMEOUT:
                            MessageUtil.showToastById(getActivity(), R.string.net_time_out);
                            break;
                        default:
                            break;
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Checked against resultCode, independent of requestCode, so any screen finishing with
        // this result triggers a refetch.
        if (resultCode == EDIT_INFO) {
            getUserInfoPost();
        }
        // Any return from the helpdesk chat, whatever its result, broadcasts completion so
        // FeedbackReceiver clears both dots and the stored flag.
        if (requestCode == KEFU_INFO) {
            //清除小红点
            Intent intent = new Intent("com.dogchain.completedfeedback");
            getActivity().sendBroadcast(intent);
        }

    }

    /**
     * 广播接受是否有新的反馈
     */
    private class FeedbackReceiver extends BroadcastReceiver {
        /**
         * "newfeedback" shows both dots and saves a pending flag under the current user id;
         * "completedfeedback" clears the flag and hides both dots. Other actions and a null action
         * are ignored.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "com.dogchain.newfeedback":
                        MainActivity.meRedDot.setVisibility(View.VISIBLE);
                        // Persisting the flag lets isShowRed restore the dot on later resumes.
                        feedbackBiz.saveFeedback(getActivity(), new FeedbackDTO(String.valueOf(userBiz.getUserId(getActivity())), true));
                        feedbackRed.setVisibility(View.VISIBLE);
                        break;
                    case "com.dogchain.completedfeedback":
                        feedbackBiz.clearFeedback(getActivity());
                        MainActivity.meRedDot.setVisibility(View.INVISIBLE);
                        feedbackRed.setVisibility(View.INVISIBLE);
                        break;

                }
            }
        }
    }

    /**
     * 是否显示小红点
     */
    private void isShowRed() {
        // The stored flag alone decides visibility; both dots are set on every call, so a stale
        // dot is cleared too.
        if (feedbackBiz.hasAdminFeedback(getActivity())) {
            MainActivity.meRedDot.setVisibility(View.VISIBLE);
            feedbackRed.setVisibility(View.VISIBLE);
        } else {
            MainActivity.meRedDot.setVisibility(View.INVISIBLE);
            feedbackRed.setVisibility(View.INVISIBLE);
        }
    }

    public void onPlayMoney(View view) {
        Intent intent = new Intent(getActivity(), PayListActivity.class);
        startActivity(intent);
    }


    //时区和语言有变化时同步到后台
    private void SetTimezone() {
        // Compares the device time zone and language with the profile case-insensitively and nulls
        // each value that matches, so only changes are sent. Example: same zone, different
        // language gives a request with only lan set; both matching gives no request. The response
        // is ignored and exceptions are printed.
        try {
            String strTimeZone = AppUtil.getTimeZone();
            String lan = DateUtil.getLanguage(getActivity());
            if (strTimeZone != null && strTimeZone.equalsIgnoreCase(userDTO.getTimezone())) {
                strTimeZone = null;
            }
            if (lan != null && lan.equalsIgnoreCase(userDTO.getLan())) {
                lan = null;
            }
            if (strTimeZone != null || lan != null) {
                userBiz.updateProfile(getActivity(), null, null, null, null, null, null, null, strTimeZone, lan, null, null, new ResultCallback() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(Object data) {

                    }

                    @Override
                    public void onError(int status) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Opens the device self-check screen.
     */
    public void onDevCheckClick(View view) {
        startActivity(new Intent(getActivity(), DevCheckActivity.class));
    }

}
