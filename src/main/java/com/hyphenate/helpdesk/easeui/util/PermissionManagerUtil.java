/*
 * Runs runtime-permission requests for an Activity or Fragment host and reports one granted-or-not
 * verdict to a Permission callback. Calls are expected in this order: getInstance with the host,
 * setPermission, apply, then forwarding the host's permission-result callback to
 * onPermissionsResult on the same instance. The hosts, the callback and both singletons are
 * static, so the latest getInstance and setPermission calls decide where requests and results go.
 * Static helpers offer simple checks and requests without that callback.
 */
package com.hyphenate.helpdesk.easeui.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Toast;

import com.hyphenate.helpdesk.R;
import com.hyphenate.helpdesk.easeui.widget.ConfirmDialog;
import com.hyphenate.helpdesk.easeui.widget.ConfirmOneBtnDialog;

import java.util.ArrayList;
import java.util.List;

public class PermissionManagerUtil {

    /**
     * Used only by the static requestPermissions helpers, while apply uses CODE, so
     * onPermissionsResult ignores the results of those helper requests.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 100; // 获权限
    private static final int CODE = 110; // 系统申请权限后的返回码
    /**
     * Static and shared by both singletons, so the callback set last receives the result of any
     * pending request.
     */
    private static Permission mPermission;
    /**
     * Filled by apply in request order; onPermissionsResult reads it by result index, so results
     * must reach the instance that applied.
     */
    private List<String> mNeedPermissionList = new ArrayList<>();
    /**
     * Latest hosts given to getInstance; apply requests through mActivity when isActivity is true,
     * else through mFragment.
     */
    private static Activity mActivity;
    private static Fragment mFragment;

    private static PermissionManagerUtil mPermissionActivityManager = null;
    private static PermissionManagerUtil mPermissionFragmentManager = null;

    private PermissionManagerUtil(Activity context){
    }

    private PermissionManagerUtil(Fragment context){
    }

    /**
     * Stores the host even when the singleton already exists, so each call redirects later
     * requests to the newest Activity.
     */
    public static PermissionManagerUtil getInstance(Activity context){
        mActivity = context;
        if (mPermissionActivityManager == null){
            mPermissionActivityManager = new PermissionManagerUtil(context);
        }
        return mPermissionActivityManager;
    }

    public static PermissionManagerUtil getInstance(Fragment context){
        mFragment = context;
        if (mPermissionFragmentManager == null){
            mPermissionFragmentManager = new PermissionManagerUtil(context);
        }
        return mPermissionFragmentManager;
    }

    public PermissionManagerUtil setPermission(Permission permission){
        mPermission = permission;
        return this;
    }

    /**
     * Needs setPermission first. Reports true at once if every permission is granted and passes
     * the app-ops check, and false at once if all are granted but some fail it. Otherwise the
     * verdict is left to onPermissionsResult, except below API 23, where it is false with a toast.
     */
    public void apply(@NonNull Activity activity, boolean isActivity){
        mNeedPermissionList.clear();
        boolean isAllOpen = true;
        // E.g. CAMERA granted and RECORD_AUDIO missing: isAllOpen becomes false and the list is
        // [RECORD_AUDIO], so no callback fires here and only RECORD_AUDIO is requested.
        for (String per : mPermission.getPermission()){
            if (ContextCompat.checkSelfPermission(activity, per) != PackageManager.PERMISSION_GRANTED){
                isAllOpen = false;
                mNeedPermissionList.add(per);
            }else{
                // A granted permission blocked by app ops is not re-requested, but it prevents a
                // true result and may show the tip dialog.
                if (!AppOpsManager(activity, per, true)){
                    isAllOpen = false;
                }
            }
        }
        if (isAllOpen) {
            mPermission.onApplyResult(true);
        } else if (mNeedPermissionList.size() == 0) {
            mPermission.onApplyResult(false);
        }
        if (mNeedPermissionList.size() != 0){
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (isActivity) {
                    mActivity.requestPermissions(mNeedPermissionList.toArray(new String[0]), CODE);
                } else {
                    mFragment.requestPermissions(mNeedPermissionList.toArray(new String[0]), CODE);
                }
            } else {
                mPermission.onApplyResult(false);
                Toast.makeText(activity, R.string.open_permissions, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The host must forward its permission-result callback here. An empty grantResults, as from a
     * cancelled request, starts isAllOpen at false, so the callback gets false.
     */
    public void onPermissionsResult(Activity activity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        if (requestCode == CODE){
            boolean isAllOpen = grantResults.length > 0;
            boolean isRequest = false;
            for (int i = 0; i < grantResults.length; i++){
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED){
                    // Takes the permission name from mNeedPermissionList by index, which relies on
                    // the results following the requested order.
                    if (!AppOpsManager(activity, mNeedPermissionList.get(i), true)){
                        isAllOpen = false;
                    }
                }else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    isAllOpen = false;
                    // A denial for which no rationale should be shown usually means the system
                    // will not prompt again, so the settings dialog is offered.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                        isRequest = true;
                    }
                }
            }
            if (isAllOpen) {
                mPermission.onApplyResult(true);
            }else {
                mPermission.onApplyResult(false);
            }
            if (isRequest){
                showExplainDialog(activity);
            }
        }
    }

    /**
     * The right button opens this app's system details screen, where permissions can be granted by
     * hand; the left-button handler is empty.
     */
    private void showExplainDialog(final Activity activity) {
        new ConfirmDialog(activity, new ConfirmDialog.OnBottomButtonClickListener() {
            @Override
            public void onLeftButtonclick(View view) { }

            @Override
            public void onRightButtonClick(View view) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null);
                intent.setData(uri);
                activity.startActivity(intent);
            }
        }).showDialog(activity.getString(R.string.need_related_permissions),
                null,
                activity.getString(R.string.cancel),
                activity.getString(R.string.authorization)
        );
    }

    /**
     * 小米的权限双重验证
     */
    @TargetApi(23)
    public Boolean AppOpsManager(Activity activity , String permission, boolean isShowTip){
        // Returns false only when SystemUtil reports the matching system and checkOp gives
        // MODE_IGNORED for the op mapped from the permission; every other path returns true.
        String imPermission = "";
        if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)){
            imPermission = "android:fine_location";
        }else if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            imPermission =  "android:write_external_storage" ;
        }else if (permission.equals(Manifest.permission.RECORD_AUDIO)){
            imPermission = "android:record_audio";
        }else if (permission.equals(Manifest.permission.CAMERA)){
            imPermission = "android:camera";
        }

        boolean isOpen = true;
        //针对MIUI的双重权限验证
        if (android.os.Build.VERSION.SDK_INT >= 23 && SystemUtil.getSystem().equals("sys_miui")) {
            AppOpsManager appOpsManager = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
            // MODE_IGNORED means the op is denied even though the runtime permission is granted;
            // isShowTip decides whether the instruction dialog appears.
            if (appOpsManager.checkOp(imPermission, Process.myUid(), activity.getPackageName()) == AppOpsManager.MODE_IGNORED) {
               isOpen  = false;
                if (isShowTip){
                    showOpsDialog(activity);
                }

            }
        }
        return isOpen;
    }


    /**
     * One-button notice telling the user to enable the permission manually in the system settings.
     */
    private void showOpsDialog(Activity activity){
        ConfirmOneBtnDialog dialogTip = new ConfirmOneBtnDialog(activity);
        dialogTip.showDialog("权限设置", "小米是双重权限验证，需要手动到“手机->设置->授权管理->示例应用”中开启对应权限",
                "确定");
    }


    public static boolean checkPermission(Context context, String permission){
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @TargetApi(23)
    public static boolean requestPermissions(Activity activity, List<String> list) {
        // Returns true below API 23 or when every listed permission is granted; otherwise requests
        // only the missing ones, shows a toast and returns false without waiting for the answer.
        boolean result = true;
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            List<String> requestList = new ArrayList<String>();
            for(String permission : list){
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    requestList.add(permission);
                }
            }
            if (requestList.size() != 0) {
                activity.requestPermissions(requestList.toArray(new String[requestList.size()]), REQUEST_CODE_ASK_PERMISSIONS);
                Toast.makeText(activity, R.string.need_permissions, Toast.LENGTH_LONG).show();
                result = false;
            }
        }
        return result;
    }

    @TargetApi(23)
    public static boolean requestPermissions(Activity activity, String permission) {
        // Single-permission variant: true below API 23 or when already granted, otherwise it
        // requests the permission, shows a toast and returns false.
        boolean isGranted = false;
        if (android.os.Build.VERSION.SDK_INT >= 23) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(new String[]{permission}, REQUEST_CODE_ASK_PERMISSIONS);
                Toast.makeText(activity, R.string.need_permissions, Toast.LENGTH_LONG).show();
                isGranted = false;
            }else{
                isGranted = true;
            }
        }else{
            isGranted = true;
        }
        return isGranted;
    }
}
