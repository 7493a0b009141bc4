/*
 * Builds a dialog with an optional title and info line, a text field and cancel/confirm buttons,
 * configured through chained setters before it is shown. The values are kept in fields, and
 * onCreate applies them to the views it looks up. Setters that change the text field act at once
 * only if onCreate has already run; otherwise the stored value is applied there. Either button
 * dismisses the dialog and then notifies the listener, and confirm passes the current text.
 */
package com.synoza.dogness.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.synoza.dogness.R;

public class InputDialog extends Dialog implements View.OnClickListener {

	/**
     * 点击确定或取消的监听事件
     *
     */
    public interface OnInputListener{
        void onCancel();
        void onConfirm(String content);
    }
	private String title, hint;
	private BaseEditText editText;
	private Button confirmButton, cancelButton;
	private String cancelText = "", confirmText = "";
	private OnInputListener listener;
	private Context context;
	private TextView titleView;
	/**
	 * With this default, onCreate installs a LengthFilter of Integer.MAX_VALUE, which in practice
	 * limits nothing.
	 */
	private int maxLength = Integer.MAX_VALUE;
	/**
	 * A value of -1 means "keep the input type from the layout", and setInputType ignores it.
	 */
	private int inputType = -1;
	private boolean emojiEnabled = false;
	private TextView infoView;
	private String info;

	/**
	 * The empty title and info make onCreate hide those views; no listener is set until
	 * setListener is called.
	 */
	public InputDialog(Context context) {
		super(context, R.style.AlertDialogStyle);
		this.context = context;
		hint = "";
		title="";
		info="";
	}

	public InputDialog setDialogTitle(String title) {
		this.title = title;
		return this;
	}
	
	public InputDialog setInfo(String info) {
		this.info = info;
		return this;
	}

	public InputDialog setHint(String hint) {
		this.hint = hint;
		return this;
	}

	/**
	 * 设置回调
	 */
	public InputDialog setListener(OnInputListener listener) {
		this.listener = listener;
		return this;
	}

	/**
	 * A null or empty title or info hides that view in onCreate, because TextUtils.isEmpty accepts
	 * null.
	 */
	public InputDialog(Context context, String title, String info, String hint,OnInputListener listener) {
		super(context, R.style.AlertDialogStyle);
		this.context = context;
		this.title = title;
		this.hint = hint;
		this.listener = listener;
		this.info = info;
	}

	public InputDialog(Context context, String title, String info, String message) {
		// The fourth argument becomes the hint, and the listener starts as null.
		this(context, title, info, message, null);
	}

	public InputDialog setCancelText(String cancelText) {
		this.cancelText = cancelText;
		
		return this;
	}

	public InputDialog setConfirmText(String confirmText) {
		this.confirmText = confirmText;
	
		return this;
	}
	
	/**
	 * 
	 * @param max 输入最大长度.0则不会限制
	 */
	public InputDialog setMaxLength(int max) {
		// The value is stored even before the views exist, because onCreate calls this method
		// again to apply it; a value of 0 or less adds no filter.
		this.maxLength = max;
		if (editText != null) {
			if (max > 0) {
				editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
			} 
		}
		return this;
	}
	
	/**
	 * 设置键盘样式
	 * @param type
	 */
	public InputDialog setInputType(int type) {
		// A value of -1 is dropped completely, so it does not overwrite a type set earlier.
		if (type != -1) {
			this.inputType = type;
			if (editText != null) {
				editText.setInputType(type);
			}
		}
		return this;
	}
	
	/**
	 * 设置是否可以包含表情
	 * @param enable
	 */
	public InputDialog setEmojiEnabled(boolean enable){
		this.emojiEnabled = enable;
		if (editText !=null) {
			editText.setEmojiEnable(emojiEnabled);
		}
		return this;
	}

	@Override
	public void onClick(View v) {
		// The dialog closes first for every click, before the listener is notified.
		this.dismiss();
		switch (v.getId()) {
		case R.id.btn_dialog_cancle:
			if (listener != null)
				listener.onCancel();
			break;
		case R.id.btn_dialog_confirm:
			if (listener != null) {
				// editText is set here, because the buttons only get this listener in onCreate
				// after editText has been looked up.
				String content = editText.getText().toString();
				listener.onConfirm(content);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The views must be looked up before setMaxLength and setInputType run below; those calls
		// change editText only when it is not null.
		setContentView(R.layout.layout_dialog_input);
		setCanceledOnTouchOutside(false);
		titleView = (TextView) findViewById(R.id.tv_dialog_title);
		editText = (BaseEditText) findViewById(R.id.et_dialog_content);
		infoView = (TextView) findViewById(R.id.tv_info);
		// The title and info views are hidden only when empty, but their text is still set, so ""
		// just clears them.
		if (TextUtils.isEmpty(title)) {
			titleView.setVisibility(View.GONE);
		}
		if (TextUtils.isEmpty(info)) {
			infoView.setVisibility(View.GONE);
		}
		titleView.setText(title);
		infoView.setText(info);
		editText.setHint(hint);
		editText.setEmojiEnable(emojiEnabled);
		setMaxLength(maxLength);
		setInputType(inputType);
		confirmButton = (Button) findViewById(R.id.btn_dialog_confirm);
		cancelButton = (Button) findViewById(R.id.btn_dialog_cancle);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		confirmButton.setText(confirmText);
		cancelButton.setText(cancelText);

		Window dialogWindow = this.getWindow();
		// This centres the dialog; the attributes are read and written back without change.
		dialogWindow.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setAttributes(lp);
	}

}
