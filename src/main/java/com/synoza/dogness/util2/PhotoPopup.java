/*
 * A lazily created singleton that toggles a full-screen popup offering camera, gallery or cancel.
 * Camera first asks for the CAMERA permission through PermissionHelper, then starts image capture
 * into PhotoPicker.photoFile. Gallery starts an ACTION_PICK for images. Both are started with
 * PhotoPicker's request codes, through the fragment when one is given and through the activity
 * otherwise, so the result can be handed to PhotoPicker.onActivityResult. Every dismiss also sets
 * popupWindow to null, so the next showPopup builds a fresh window.
 */
package com.synoza.dogness.util2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.dto.Permission;
import com.synoza.dogness.fragment.base.BaseFragment;

/**
 * 修改头像的popupwindow单例工具类<br>
 */
public class PhotoPopup {
    private static PhotoPopup instance = null;
    /**
     * Null whenever no popup is showing. Only one popup exists at a time.
     */
    private PopupWindow popupWindow;

    private PhotoPopup() {
    }

    public static PhotoPopup getInstance() {
        if (instance == null) {
            instance = new PhotoPopup();
        }
        return instance;
    }

    public void showPopup(final Activity activity, final BaseFragment fragment, TextView titleTv) {
        // Calling showPopup while the popup is showing closes it instead of opening a second one.
        if ((popupWindow != null) && (popupWindow.isShowing())) {// 如果PopupWindow不为空，并且已经显示了，就自动关闭
            popupWindow.dismiss();
            popupWindow = null;
        } else {// 初始化PopupWindow
            final View popupWindowView = activity.getLayoutInflater().inflate(
                    R.layout.layout_popwindow_get_picture, null, false);

            final LinearLayout ll_popup = (LinearLayout) popupWindowView
                    .findViewById(R.id.layout_select_area);

            TextView cameraTv = (TextView) popupWindowView.findViewById(R.id.tv_camera);
            TextView galleryTv = (TextView) popupWindowView.findViewById(R.id.tv_gallery);
            TextView cancelTv = (TextView) popupWindowView.findViewById(R.id.tv_cancel);

            popupWindow = new PopupWindow(popupWindowView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);

            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            // The popup fills the screen. titleTv only supplies the window to attach to, and
            // Gravity.BOTTOM places the layout at the bottom.
            popupWindow.showAtLocation(titleTv, Gravity.BOTTOM, 0, 0);// 设置layout在PopupWindow中显示的位置

            popupWindowView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Because the popup covers the whole screen, the area outside the button panel
                    // is part of its own view. A release above the panel's top or below its bottom
                    // closes it. With a panel from 1200 to 1800, y = 300 closes the popup and y =
                    // 1500 keeps it open.
                    int height = popupWindowView.findViewById(R.id.layout_select_area)
                            .getTop();
                    int bottom = popupWindowView.findViewById(R.id.layout_select_area)
                            .getBottom();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            popupWindow.dismiss();
                            popupWindow = null;
                        }
                        if (y > bottom) {
                            popupWindow.dismiss();
                            popupWindow = null;
                        }
                    }
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                    // Returning true consumes every touch, so nothing reaches the views
                    // underneath.
                    return true;
                }
            });

            // 拍照、相册、取消三个按钮的点击事件
            View.OnClickListener ols = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.tv_camera:
                            openCamera(activity, fragment);
                            break;
                        case R.id.tv_gallery:
                            Intent intent2 = new Intent(Intent.ACTION_PICK, null);
                            intent2.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    "image/*");
                            // Starting from the fragment sends the result to the fragment's
                            // onActivityResult rather than the activity's.
                            if (fragment != null) { //使用fragment调用能让拍照后的结果在fragment中处理！
                                fragment.startActivityForResult(intent2, PhotoPicker.REQUEST_GALLERY);
                            } else {
                                activity.startActivityForResult(intent2, PhotoPicker.REQUEST_GALLERY);
                            }
                            // The popup closes right after the gallery is launched.
                            popupWindow.dismiss();
                            popupWindow = null;
                            break;
                        case R.id.tv_cancel:
                            popupWindow.dismiss();
                            popupWindow = null;
                            break;
                    }
                }
            };
            cameraTv.setOnClickListener(ols);
            galleryTv.setOnClickListener(ols);
            cancelTv.setOnClickListener(ols);
        }
    }

    /**
     * isActivity is true only when no fragment was given, and it is passed as is to
     * requestPermissions.
     */
    private void openCamera(final Activity activity, final BaseFragment fragment) {
        boolean isActivity = false; //入口无 fragment，单纯 activity，就是以 activity 对象调用后返回到自己身上
        if (fragment != null) {
            isActivity = false;
        } else {
            isActivity = true;
        }
        PermissionHelper.forActivity(activity) //权限适配
                .setPermission(new Permission(new String[] {
                        Manifest.permission.CAMERA
                }) {
                    @Override
                    public void onApplyResult(boolean granted) {
                        if (granted) {
                            // 调用系统中自带的相机类
                            Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            // Uri.fromFile needs PhotoPicker.photoFile to be set already, which a
                            // PhotoPicker constructor does.
                            intent1.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(PhotoPicker.photoFile));
                            if (fragment != null) { //使用fragment调用能让拍照后的结果在fragment中处理！
                                fragment.startActivityForResult(intent1, PhotoPicker.REQUEST_CAMERA);
                            } else {
                                activity.startActivityForResult(intent1, PhotoPicker.REQUEST_CAMERA);
                            }
                            // The popup closes only when the permission is granted. If it is
                            // denied, the popup stays open and a toast is shown.
                            popupWindow.dismiss();
                            popupWindow = null;
                        } else {
                            MessageUtil.showToastById(activity, R.string.need_camera_permissions);
                        }
                    }
                })
                .requestPermissions(activity, isActivity);
    }
}
