/*
 * Lets the user change their nickname. `initData` binds the views by hand, routes the back and
 * save clicks through `onClick`, and pre-fills the field with the stored nickname. On save, the
 * trimmed text is checked and then sent with the stored token through `UserBizImp`; that same biz
 * instance is passed to the update callback.
 */
package com.synoza.dogness.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.biz.impl.UserBizImp;
import com.synoza.dogness.model.UserDTO;
import com.synoza.dogness.util.ToastUtils;
import com.synoza.dogness.widget.ClearEditText;

/***
 * 修改设置用户用户名界面[EditUserNameActivity] 
 * 此界面下，用户可以修改自己的昵称信息
 *
 */
public class EditUserNameActivity extends BaseActivity implements View.OnClickListener{
	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_edit_username);
	}

	private TextView titleTv;//标题
	private TextView tvSave;//保存
	private ImageButton backIbtn;//返回
	ClearEditText etNickName;

	@Override
	protected void initData() {
		titleTv = (TextView) findViewById(R.id.tile_tv);
		tvSave = (TextView) findViewById(R.id.save_tv);
		backIbtn = (ImageButton) findViewById(R.id.back_ibtn);
		etNickName = (ClearEditText) findViewById(R.id.tv_user_name);

		backIbtn.setVisibility(View.VISIBLE);
		titleTv.setText(R.string.title_nick_name);
		tvSave.setVisibility(View.VISIBLE);
		tvSave.setText(R.string.save);

		// Both buttons share this activity as listener, and `onClick` tells them apart by view id.
		backIbtn.setOnClickListener(this);
		tvSave.setOnClickListener(this);
		UserDTO user = new UserBizImp().loadUserInfo(this);
		etNickName.setText(user.getNick_name());
		// Places the cursor after the last character; for "Rex" the selection index is 3.
		etNickName.setSelection(user.getNick_name().length());
		etNickName.addTextChangedListener(new NickNameTextWatcher(this));
	}

	/**
	 * 修改用户信息请求
	 * @param nick 新的用户名
	 */
	private void updateUserInfoPost(final String nick) {
		try {
			UserBizImp userBiz = new UserBizImp();
			// The loaded user is discarded here; only the call itself happens before the token is
			// read.
			userBiz.loadUserInfo(this);
			String token = userBiz.getToken(this);
			// The callback receives this same `userBiz` instance.
			UserNameUpdateCallback callback = new UserNameUpdateCallback(this, userBiz);
			userBiz.updateUserInfo(this, token, nick, null, callback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_ibtn:
			finish();
			break;
		case R.id.save_tv:
			// Whitespace-only input such as "   " trims to empty and is rejected with a toast, so
			// no request is sent.
			String name = etNickName.getText().toString().trim();
			if(TextUtils.isEmpty(name)){
				ToastUtils.show(this, R.string.error_user_name_null);
				return;
			}
			// The field is read and trimmed again, which gives the same value as `name`.
			updateUserInfoPost(etNickName.getText().toString().trim());
			break;
		default:
			break;
		}
	}
}
