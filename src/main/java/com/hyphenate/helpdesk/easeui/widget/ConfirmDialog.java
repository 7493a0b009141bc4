/*
 * Shows a two-button confirmation dialog using the layout_dialog_confirm layout, inside one
 * AlertDialog created in the constructor. Each showDialog call inflates a fresh view and fills in
 * the title, the info text and both button labels. The setters change those views afterwards, so
 * showDialog must have run first. A click on either button dismisses the dialog and then calls the
 * matching method of the constructor's listener. After dismissDialog the dialog reference is null,
 * so later showDialog calls do nothing.
 */
package com.hyphenate.helpdesk.easeui.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.hyphenate.helpdesk.R;

public class ConfirmDialog implements View.OnClickListener {

    private Context mContext;
    private Dialog mDialog;

    private TextView mTitleTv;
    private TextView mInfoTv;
    private Button mLeftBtn, mRightBtn;
    private OnBottomButtonClickListener listener;
    /**
     * Holds a color resource id, not a color value. 0 means none is set, so showDialog keeps the
     * layout's own color.
     */
    private int inforTextColor = 0;


    public ConfirmDialog(Context context, OnBottomButtonClickListener listener){
        mContext = context;
        this.listener = listener;
        mDialog = new AlertDialog.Builder(context).create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
    }

    public void showDialog(String title, String info, String leftStr, String rightStr){
        if (mDialog != null) {
            // The view is set after show(), so it replaces the content that AlertDialog installs
            // when it is first shown.
            mDialog.show();
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_confirm, null);
            mTitleTv = (TextView)view.findViewById(R.id.tv_title);
            mTitleTv.setText(title);
            mInfoTv = (TextView)view.findViewById(R.id.tv_info);
            // An empty or null info leaves the visibility the layout gives it, but the text is set
            // either way.
            if (!TextUtils.isEmpty(info)) {
            	mInfoTv.setVisibility(View.VISIBLE);
            }
            mInfoTv.setText(info);
            if (inforTextColor != 0) {
                mInfoTv.setTextColor(mContext.getResources().getColor(inforTextColor));
            }

            mLeftBtn = (Button)view.findViewById(R.id.btn_left);
            mLeftBtn.setText(leftStr);
            mRightBtn = (Button)view.findViewById(R.id.btn_right);
            mRightBtn.setText(rightStr);
            mLeftBtn.setOnClickListener(this);
            mRightBtn.setOnClickListener(this);
            mDialog.setContentView(view);
        }
    }

    public void setMessage(int info) {
    	mTitleTv.setText(info);
    }
    
    public void setMessage(String info) {
    	mTitleTv.setText(info);
    }

    public void setInfo(String info) {
    	mInfoTv.setText(info);
    	mInfoTv.setVisibility(View.VISIBLE);
    }

    public void setInfoTextColor(int color) {
        inforTextColor = color;
        if (mInfoTv != null) {
            mInfoTv.setTextColor(mContext.getResources().getColor(inforTextColor));
        }
    }
    
    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            // Once this is null, showDialog does nothing and setCancelable must not be called.
            mDialog = null;
        }
    }
    
    public void setCancelable(boolean flag) {
    	mDialog.setCancelable(flag);
    }

    public interface OnBottomButtonClickListener{
        void onLeftButtonclick(View v);
        void onRightButtonClick(View v);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_left) {
            // The dialog is dismissed before the listener runs, so the callback finds it already
            // closed.
            dismissDialog();
            listener.onLeftButtonclick(v);

        } else if (id == R.id.btn_right) {
            dismissDialog();
            listener.onRightButtonClick(v);

        }
    }
}
