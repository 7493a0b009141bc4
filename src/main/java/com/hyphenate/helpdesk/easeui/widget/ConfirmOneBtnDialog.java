/*
 * Shows a one-button dialog using the layout_dialog_confirm_one_btn layout, inside an AlertDialog
 * created once in the constructor. Both showDialog overloads inflate a new view and fill in the
 * title, the info text and the button label, then set that view as content after show(). The
 * three-argument form sends the button click to this object's onClick, which only dismisses. The
 * five-argument form gives the button to the caller's listener and also sets both cancel modes.
 * dismissDialog nulls the dialog, so the instance cannot be shown again afterwards.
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

public class ConfirmOneBtnDialog implements View.OnClickListener {

    private Context mContext;
    private Dialog mDialog;

    private TextView mTitleTv;
    private TextView mInfoTv;
    private Button mRightBtn;

    /**
     * Holds a color resource id that is passed to getColor. 0 keeps the layout's color.
     */
    private int inforTextColor = 0;
    
    public ConfirmOneBtnDialog(Context context){
        mContext = context;
        mDialog = new AlertDialog.Builder(context).create();
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
    }

    public void showDialog(String title, String info, String rightStr){
        if (mDialog != null) {
            mDialog.show();
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_confirm_one_btn, null);
            mTitleTv = (TextView)view.findViewById(R.id.tv_title);
            mTitleTv.setText(title);
            mInfoTv = (TextView)view.findViewById(R.id.tv_info);
            if (!TextUtils.isEmpty(info)) {
            	mInfoTv.setVisibility(View.VISIBLE);
            }
            mInfoTv.setText(info);
            if (inforTextColor != 0) {
                mInfoTv.setTextColor(mContext.getResources().getColor(inforTextColor));
            }

            mRightBtn = (Button)view.findViewById(R.id.btn_right);
            mRightBtn.setText(rightStr);
            mRightBtn.setOnClickListener(this);
            mDialog.setContentView(view);
        }
    }

    /**
     * The caller's listener replaces this object's onClick, so the button does not dismiss the
     * dialog unless that listener calls dismissDialog.
     */
    public void showDialog(String title, String info, String rightStr, boolean cancelable, View.OnClickListener listener){
        if (mDialog != null) {
            mDialog.show();
            View view = LayoutInflater.from(mContext).inflate(R.layout.layout_dialog_confirm_one_btn, null);
            mTitleTv = (TextView)view.findViewById(R.id.tv_title);
            mTitleTv.setText(title);
            mInfoTv = (TextView)view.findViewById(R.id.tv_info);
            if (!TextUtils.isEmpty(info)) {
            	mInfoTv.setVisibility(View.VISIBLE);
            }
            mInfoTv.setText(info);
            if (inforTextColor != 0) {
                mInfoTv.setTextColor(mContext.getResources().getColor(inforTextColor));
            }
            
            mRightBtn = (Button)view.findViewById(R.id.btn_right);
            mRightBtn.setText(rightStr);
            mRightBtn.setOnClickListener(listener);

            // Both settings stay on the reused dialog, and the three-argument showDialog does not
            // reset them. For example, after cancelable false, back presses and outside taps are
            // still ignored on the next show.
            mDialog.setCancelable(cancelable);
            mDialog.setCanceledOnTouchOutside(cancelable);
            mDialog.setContentView(view);
        }
    }
    
    public void setMessage(int info) {
    	mTitleTv.setText(info);
    }
    
    public void setMessage(String info) {
    	mTitleTv.setText(info);
    }

    /**
     * Unlike showDialog, this makes the info view visible even for empty text. It needs a prior
     * showDialog, which assigns mInfoTv.
     */
    public void setInfo(String info) {
    	mInfoTv.setText(info);
    	mInfoTv.setVisibility(View.VISIBLE);
    }
    
    /**
     * The value is stored for later showDialog calls and applied at once if an info view already
     * exists.
     */
    public void setInfoTextColor(int color) {
        inforTextColor = color;
        if (mInfoTv != null) {
            mInfoTv.setTextColor(mContext.getResources().getColor(inforTextColor));
        }
    }
    
    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
    
    public void setCancelable(boolean flag) {
    	mDialog.setCancelable(flag);
    }

    @Override
    public void onClick(View v) {
        dismissDialog();
    }
}
