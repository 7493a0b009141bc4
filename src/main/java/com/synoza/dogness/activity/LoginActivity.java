/*
 * Drives sign-in: saved logins fill the account and password fields, typed input is checked, the
 * account's server is resolved, and then the login is posted. On success it starts push, location,
 * config and instant-messaging sessions, then finishes with a result code for the caller. Server
 * lookup comes first: a per-account address cached by UserService is used directly; otherwise
 * UserManager fetches it and caches it, and only then is loginPost called. The field loginList is
 * shared by the drop-down adapter, its delete buttons and the item-click handler, so each change
 * to saved users reloads it and passes it to loginAdapter.
 */
package com.synoza.dogness.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.SysApplication;
import com.synoza.dogness.adapter.BaseListAdapter;
import com.synoza.dogness.adapter.ViewHolder;
import com.synoza.dogness.activity.base.BaseActivity;
import com.synoza.dogness.api.PetBiz;
import com.synoza.dogness.api.UserManager;
import com.synoza.dogness.api.UserService;
import com.synoza.dogness.api2.ApiConfig;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.LoginSaveUser;
import com.synoza.dogness.dto.UserDTO;
import com.synoza.dogness.tim.logic.business.ImLoginBusiness;
import com.synoza.dogness.tim.logic.event.ImMessageEvent;
import com.synoza.dogness.tim.logic.event.ImRelationEvent;
import com.synoza.dogness.tim.ui.ChatFragment;
import com.synoza.dogness.util.LoginSaveManager;
import com.synoza.dogness.util.SysConfigLoader;
import com.synoza.dogness.util2.AppUtil;
import com.synoza.dogness.util2.ChatHelper;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.SharedPrefUtil;
import com.synoza.dogness.util2.StringUtil;
import com.synoza.dogness.widget.BaseEditText;
import com.synoza.dogness.widget.CustomeListView;
import com.synoza.dogness.widget.PwdEditText;
import com.igexin.sdk.PushManager;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 登录界面
 * 
 * 
 */
public class LoginActivity extends BaseActivity implements TextView.OnEditorActionListener {

	/**
	 * ViewInject binds each field to its view id and routes any click or itemClick event to the
	 * public method named in the annotation, so renaming onBackClick and its peers silently breaks
	 * that wiring.
	 */
	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;
	@ViewInject(click = "onRegisterClick", id = R.id.tv_right)
	private TextView tvRegister;

	@ViewInject(id = R.id.version)
	private TextView tvVersion;

	@ViewInject(id = R.id.tv_title)
	private TextView tvTitle;

	@ViewInject(click = "onLoginClick", id = R.id.btn_login)
	private Button btnLogin;

	@ViewInject(id = R.id.et_password)
	private PwdEditText cedtPassword;

	@ViewInject(id = R.id.et_username)
	private BaseEditText cedtAccount;

	@ViewInject(click = "onQuestionClick", id = R.id.tv_question)
	private TextView tvQuestion;

	@ViewInject(id = R.id.main_view)
	private View main_view;
	@ViewInject(click = "onLanguageClick", id = R.id.tv_language)
	private TextView tvLanguage;

	/**
	 * Request code given to RegisterActivity; onActivityResult matches it to reload the saved
	 * users after a successful registration.
	 */
	public static final int REQUERST_REGISTER_CODE = 10;

	private PopupWindow popupWindow;

	/**
	 * Saved logins in the order LoginSaveManager returns them; index 0 prefills the fields, and
	 * list positions must match the adapter rows for onloginItemClick.
	 */
	private List<LoginSaveUser> loginList;

	private BaseListAdapter<LoginSaveUser> loginAdapter;

	@ViewInject(id = R.id.dropImage)
	private ImageView iv_drop;

	@ViewInject(id = R.id.login_user_list, itemClick = "onloginItemClick")
	private CustomeListView loginListView;

	@Override
	protected void onCreate() {
		// Runs before the layout is set, so on first launch the welcome guide is started on top of
		// this screen.
		isInWelcome();
		setContentView(R.layout.activity_login);
		initPopupWindow();
		// If SysApplication reports a LoginActivity as the current activity, this new instance
		// finishes; the class lock keeps two instances from running this check at the same moment.
		synchronized (LoginActivity.class) {
			Activity it = SysApplication.getCurrentActivity();
			if (it instanceof LoginActivity) {
				finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void initData() {
		tvTitle.setText(R.string.login);
		tvRegister.setVisibility(View.VISIBLE);
		tvRegister.setText(R.string.no_account);
		String ver = AppUtil.getVersionName(this);
		tvVersion.setText(this.getString(R.string.Version) + ver);
		backIbtn.setVisibility(View.VISIBLE);
		cedtPassword.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Strips leading and trailing spaces as they are typed, e.g. " ab " becomes "ab"
				// with the cursor at 2; the setText call fires this watcher again, but then the
				// text equals its trim and nothing more happens.
				String pwd = cedtPassword.getText().toString();

				if (!pwd.equals(pwd.trim())) {
					cedtPassword.setText(pwd.trim());
					cedtPassword.setSelection(pwd.trim().length());
				}

			}
		});

		cedtAccount.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				// Any edit to the account, including the setText calls made from saved logins,
				// closes the drop-down list.
				showHideLoginListView(false);
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String userName = cedtAccount.getText().toString();
				// Clearing the account also clears the password, so a prefilled saved password is
				// not left paired with a different name.
				if (StringUtil.isEmpty(userName)) {
					cedtPassword.setText("");
				}

			}
		});

		main_view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showHideLoginListView(false);
			}
		});

		// The watchers are registered before this call, so prefilling the account here already
		// passes through the account watcher.
		initLoginUser();
		cedtAccount.setOnEditorActionListener(this);
		cedtPassword.setOnEditorActionListener(this);

	}

	/**
	 * The isWelcome flag reads as true when it was never stored and is then written as false, so
	 * the guide opens only on the first run.
	 */
	private boolean isInWelcome() {
		if (SysApplication.hasWelcomeGuide()) {
			finish();
		}
		boolean isWelcome = SharedPrefUtil.getBoolean(this, "isWelcome", true);
		if (isWelcome) {
			SharedPrefUtil.putBoolean(this, "isWelcome", false);
			Intent call = new Intent(this, WelcomeGuideActivity.class);
			startActivity(call);
		}
		return isWelcome;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Any of these four IME actions closes the saved-user list; the switch never consumes the
		// event by itself.
		switch (actionId) {
		case EditorInfo.IME_ACTION_GO:
		case EditorInfo.IME_ACTION_SEND:
		case EditorInfo.IME_ACTION_NEXT:
		case EditorInfo.IME_ACTION_DONE:
			showHideLoginListView(false);
			break;
		}
		// IME actions can arrive with a null event, hence the null check; && binds tighter than
		// ||, so the Enter test is an alternative to IME_ACTION_DONE.
		if (v == cedtPassword && (actionId == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
			String cemail = cedtAccount.getText().toString().trim();
			String cpassword = cedtPassword.getText().toString().trim();
			// Valid input only hides the keyboard and consumes the action; invalid input has
			// already shown a toast and returns false so the editor's default handling runs.
			if (!checkString(cemail, cpassword)) {
				DateUtil.hideKeyboard(LoginActivity.this);
				return true;
			}
		}
		return false;
	}

	/**
	 * 返回键点击事件
	 * 
	 * @param view
	 */
	public void onBackClick(View view) {
		// Both back paths report REQUEST_LOGIN_HOME as the result code.
		setResult(MainActivity.REQUEST_LOGIN_HOME);
		this.finish();
	}

	@Override
	public void onBackPressed() {
		setResult(MainActivity.REQUEST_LOGIN_HOME);
		super.onBackPressed();
	}

	/**
	 * 登录点击事件
	 * 
	 * @param v
	 */
	public void onLoginClick(View v) {
		String cemail = cedtAccount.getText().toString().trim();
		String cpassword = cedtPassword.getText().toString().trim();
		// checkString returns true when the input is invalid, so the login continues only on
		// false.
		if (!checkString(cemail, cpassword)) {
			UserService bll = UserService.getInstance();
			// A non-empty cached server for this account skips the lookup request and logs in at
			// once.
			String res = bll.getServerIp(this, cemail);
			if (StringUtil.isEmpty(res)) {
				GetServerHttp(cemail, cpassword);
			} else {
				ApiConfig.setServerIp(res);
				loginPost(cemail, cpassword);
			}
		}
	}

	private void GetServerHttp(final String cemail, final String cpassword) {
		try {
			UserManager bll = UserManager.getInstance();
			bll.getLoginUrl(this, cemail, new ResultCallback() {
				@Override
				public void onStart() {

				}

				@SuppressWarnings("unchecked")
				@Override
				public void onSuccess(Object obj) {
					// The lookup result is expected to be a map whose "domainName" entry is the
					// server; an empty value ends in the login_fail toast without posting the
					// login.
					HashMap<String, Object> map = (HashMap<String, Object>) obj;
					String getIpStr = (String) map.get("domainName");
					if (!StringUtil.isEmpty(getIpStr)) {
						UserService bll = UserService.getInstance();
						bll.setServerIp(LoginActivity.this, cemail, getIpStr);
						ApiConfig.setServerIp(getIpStr);
						loginPost(cemail, cpassword);
					} else {
						MessageUtil.showToastById(LoginActivity.this, R.string.login_fail);
					}

				}

				@Override
				public void onError(int errCode) {
					// A toast is shown only when isErrorStatus returns false; code 2001 shows
					// account_not_exist and any other code shows login_fail.
					if (!ApiJsonHandler.isErrorStatus(errCode)) {
						if (errCode == 2001) {
							MessageUtil.showToastById(LoginActivity.this, R.string.account_not_exist);
						} else {
							MessageUtil.showToastById(LoginActivity.this, R.string.login_fail);
						}
					}

				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断邮箱和密码
	 * 
	 * @param email
	 * @param password
	 * @return
	 */
	private boolean checkString(final String email, final String password) {
		// Inverted result: true means the input is rejected. The first failing check shows its
		// toast, e.g. a valid email with a 17-character password shows password_long and returns
		// true.
		boolean recInfo = true;
		if (StringUtil.isBlank(email)) {
			MessageUtil.showToastById(this, R.string.input_account);
		} else if (!StringUtil.isEmail(email) && !StringUtil.isPhone(email)) {
			MessageUtil.showToastById(this, R.string.error_email);
		} else if (StringUtil.isBlank(password)) {
			MessageUtil.showToastById(this, R.string.input_password);
		} else if (password.length() > 16) {
			MessageUtil.showToastById(this, R.string.password_long);
		} else {
			recInfo = false;
		}
		return recInfo;
	}

	private void initPopupWindow() {
		View view = getLayoutInflater().inflate(R.layout.item_login_question, null, false);
		// The popup covers the whole screen and is focusable, so the key listener below can
		// receive the back key.
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches reaching the popup's root view close it; returning false leaves the
				// event unconsumed.
				dismissPopupWindow();
				return false;
			}
		});
		view.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
					dismissPopupWindow();
				}
				return false;
			}
		});
		LinearLayout layout;
		layout = (LinearLayout) view.findViewById(R.id.forgotPwdLayout);
		// 忘记密码
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopupWindow();
				Intent intent = new Intent(LoginActivity.this, FrogetPasswordActivity.class);
				startActivity(intent);
			}
		});

		layout = (LinearLayout) view.findViewById(R.id.questionLayout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopupWindow();
				Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
				intent.putExtra("title", getString(R.string.question));
				// The help page address is chosen per language through the app_lan string
				// resource.
				String url = "http://www.company.example/about_" + getString(R.string.app_lan) + ".html";
				intent.putExtra("html", url);
				startActivity(intent);
			}
		});

		layout = (LinearLayout) view.findViewById(R.id.cancelLayout);
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPopupWindow();
			}
		});

	}

	private void showPopupWindow() {
		if (popupWindow != null) {
			// Shows the popup at the bottom of main_view with zero offsets; the null check covers
			// calls made before initPopupWindow.
			popupWindow.showAtLocation((View) findViewById(R.id.main_view), Gravity.BOTTOM, 0, 0);
		}
	}

	private void dismissPopupWindow() {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * 点击问题反馈
	 * 
	 * @param view
	 */
	public void onQuestionClick(View view) {
		showPopupWindow();
	}

	/**
	 * 语言选择
	 * 
	 * @param view
	 */
	public void onLanguageClick(View view) {
		startActivity(new Intent(LoginActivity.this, LanguageActivity.class));
	}

	/**
	 * 注册按钮点击事件
	 * 
	 * @param view
	 */
	public void onRegisterClick(View view) {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivityForResult(intent, REQUERST_REGISTER_CODE);
	}

	/**
	 * 登录服务
	 * 
	 * @param email
	 * @param password
	 */
	private void loginPost(final String email, final String password) {
		UserService bll = UserService.getInstance();
		try {
			bll.login(LoginActivity.this, email, password, new ResultCallback() {

				@Override
				public void onStart() {

				}

				@Override
				public void onSuccess(Object obj) {
					try {
						// Failures in location or config fetching are caught here so they cannot
						// stop the rest of the success handling.
						PetBiz bizPet = PetBiz.getInstance();
						bizPet.initLocation(LoginActivity.this, true);
						SysConfigLoader.requestFetch();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The callback result is cast to UserDTO; the push alias is bound later by
					// PushAliasTask on its own thread.
					final UserDTO user = (UserDTO) obj;
					// 推送别名
					new Thread(new PushAliasTask()).start();

					// 添加已登录过的用户信息
					LoginSaveManager loginUser = LoginSaveManager.getInstance();
					// Stores the credentials so they appear in the drop-down and prefill the
					// fields on the next visit.
					loginUser.saveUser(LoginActivity.this, email, password);
					ChatHelper.getInstance().login(user.getAlias() + "");

					// The message and relation event singletons are initialised, and
					// imLoginRequested is set, before loginIm starts the IM login with
					// ChatFragment's callback.
					ImMessageEvent.getInstance().init();
					ImRelationEvent.getInstance().init();

					ChatFragment.imLoginRequested = true;
					ImLoginBusiness.loginIm(user.getUsername(), user.getSig(), ChatFragment.imLoginCallback);
					// The IM username and signature are kept in shared preferences under the keys
					// IMuser and IMuserSig.
					SharedPrefUtil.putString(LoginActivity.this.getApplicationContext(), "IMuser", user.getUsername());
					SharedPrefUtil.putString(LoginActivity.this.getApplicationContext(), "IMuserSig", user.getSig());
					// The result code comes from the caller's "requestCode" extra and falls back
					// to REQUEST_LOGIN_HOME when the extra is absent.
					LoginActivity.this.setResult(getIntent().getIntExtra("requestCode", MainActivity.REQUEST_LOGIN_HOME));
					LoginActivity.this.finish();
				}

				@Override
				public void onError(int errCode) {
					// The same error mapping as the server lookup: code 2001 means the account
					// does not exist, and other codes show login_fail.
					if (!ApiJsonHandler.isErrorStatus(errCode)) {
						if (errCode == 2001) {
							MessageUtil.showToastById(LoginActivity.this, R.string.account_not_exist);
						} else {
							MessageUtil.showToastById(LoginActivity.this, R.string.login_fail);
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from registration reloads the saved users; other results leave
		// the fields untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUERST_REGISTER_CODE:
				reSetUserData();
				break;
			}
		}

	}

	/**
	 * Waits five seconds on a background thread, then binds the push alias only if UserService
	 * holds a non-empty one; an interruption is logged and the bind check still runs.
	 */
	private class PushAliasTask implements Runnable {

		@Override
		public void run() {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(UserService.getInstance().getAlias(getApplicationContext()))) {
				PushManager.getInstance().bindAlias(getApplicationContext(), UserService.getInstance().getAlias(getApplicationContext()));
			}
		}

	}

	/**
	 * Builds the drop-down from the saved logins and prefills both fields from the first entry; an
	 * empty or null list leaves the fields blank.
	 */
	private void initLoginUser() {
		LoginSaveManager loginUser = LoginSaveManager.getInstance();
		loginList = loginUser.getSavedUsers(LoginActivity.this);
		loginAdapter = new BaseListAdapter<LoginSaveUser>(LoginActivity.this, loginList, R.layout.item_login_user_list) {

			@Override
			public void bindView(ViewHolder helper, final LoginSaveUser item, int position) {
				helper.setText(R.id.userName, item.getName());
				helper.findView(R.id.delete).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Deleting an entry reloads loginList and hands it to the adapter, which
						// keeps item-click positions in step with the visible rows.
						LoginSaveManager loginUser = LoginSaveManager.getInstance();
						loginUser.removeSavedUser(LoginActivity.this, item.getName());
						loginList = LoginSaveManager.getInstance().getSavedUsers(LoginActivity.this);
						loginAdapter.setData(loginList);
					}
				});
			}

		};

		if (loginList != null && loginList.size() > 0) {
			cedtAccount.setText(loginList.get(0).getName());
			cedtPassword.setText(loginList.get(0).getPwd());
		}

		loginListView.setAdapter(loginAdapter);
		iv_drop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The arrow toggles the list: visible hides it, and GONE or INVISIBLE shows it.
				if (loginListView.getVisibility() == View.VISIBLE) {
					showHideLoginListView(false);
				} else {
					showHideLoginListView(true);
				}
			}
		});
	}

	/**
	 * Same prefill as initLoginUser, but it reuses the existing adapter instead of building a new
	 * one.
	 */
	private void reSetUserData() {
		LoginSaveManager loginUser = LoginSaveManager.getInstance();
		loginList = loginUser.getSavedUsers(LoginActivity.this);
		if (loginList != null && loginList.size() > 0) {
			cedtAccount.setText(loginList.get(0).getName());
			cedtPassword.setText(loginList.get(0).getPwd());
		}
		loginAdapter.setData(loginList);
	}

	/**
	 * The list visibility and the arrow icon always change together, up when shown and down when
	 * hidden.
	 */
	private void showHideLoginListView(boolean bShow) {
		if (bShow) {
			loginListView.setVisibility(View.VISIBLE);
			iv_drop.setImageResource(R.drawable.user_drop_up);
		} else {
			loginListView.setVisibility(View.GONE);
			iv_drop.setImageResource(R.drawable.user_drop_down);
		}

	}

	public void onloginItemClick(AdapterView<?> listView, View view, int position, long id) {
		// Positions below zero are ignored; a valid position indexes loginList, which mirrors the
		// adapter's data.
		if (position >= 0) {
			LoginSaveUser item = loginList.get(position);
			if (item != null) {
				cedtAccount.setText(item.getName());
				cedtPassword.setText(item.getPwd());
			}
			showHideLoginListView(false);
		}
	}

}
