/*
 * Wraps the user account endpoints and the locally stored user record. Each network method hands
 * HttpManager an anonymous ApiJsonHandler whose onStart forwards to the caller's ResultCallback
 * and whose onResult maps the returned status to a toast, a dialog or a callback, then sets the
 * POST parameters and sends the request. Successful login and profile updates store the returned
 * UserDTO through saveUser, and the getters read it back through getCurrentUser, which takes the
 * first stored UserDTO row. Server IPs are kept per username in shared preferences under a
 * prefixed key.
 */
package com.synoza.dogness.api;

import static com.synoza.dogness.api2.ApiConfig.STATUS_SUCCESS;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.api2.ApiConfig;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.api2.HttpManager;
import com.synoza.dogness.api2.HttpMethod;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.dto.UserDTO;
import com.synoza.dogness.util2.AppUtil;
import com.synoza.dogness.util2.DateUtil;
import com.synoza.dogness.util2.DbUtil;
import com.synoza.dogness.util2.MessageUtil;
import com.synoza.dogness.util2.SharedPrefUtil;
import com.synoza.dogness.util2.StringUtil;
import com.igexin.sdk.PushManager;

import java.util.Date;
import java.util.List;

@SuppressWarnings("static-access")
public class UserService {

	/**
	 * Single shared instance, made on the first getInstance call; the private constructor leaves
	 * getInstance as the only way to obtain one.
	 */
	private static UserService instance = null;

	/**
	 * Prefix for the shared preference key holding a server IP; for username user1 the key is
	 * ServerIP_user1.
	 */
	private static final String SERVER_IP_PREFIX = "ServerIP_";

	private UserService() {

	}

	public static UserService getInstance() {
		if (instance == null) {
			instance = new UserService();
		}
		return instance;
	}

	// ///////// 网络请求 反馈 ////////
	/**
	 * 重新发送验证邮件
	 * 
	 * @param context
	 * @param email
	 *            邮箱地址
	 * @throws Exception
	 *             网络异常
	 */
	public void resendActivationEmail(final Context context, String email, final ResultCallback callBack) throws Exception {
		// 创建参数列表

		HttpManager.getInstance(new ApiJsonHandler(context, UserDTO.class,
				false) {
			
			// Tells the caller the request is starting before the handler's own start handling
			// runs.
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();
			}

			@Override
			public void onResult(int status, Object result) {
				switch (status) {
				// Only success reaches onSuccess; statuses 4040 and 2001 show a toast and call
				// neither onSuccess nor onError, so the caller's callback gets no result for them.
				case STATUS_SUCCESS:
					MessageUtil.showToastById(context, R.string.email_not_active);
					callBack.onSuccess(result);
					break;
				case 4040:
					//邮箱已经被验证
					MessageUtil.showToastById(context, R.string.email_active);
					break;
				case 2001:
					MessageUtil.showToastById(context, R.string.account_not_exist);
					break;
				default:
					callBack.onError(status);
					break;
				}
			}
		}).setParams("email", email, "lan", DateUtil.getLanguage(context))
				.request(HttpMethod.POST, "/user/resend_email");
	}
	
	/**
	 * Asks whether to send the activation email again; confirming calls resendActivationEmail with
	 * a callback that dismisses the dialog only on success.
	 */
	private void showResendDialog(final Context context, final String email){

    	final AlertDialog dialog = new AlertDialog.Builder(context).create(); 
		View viewDialog = LayoutInflater.from(context).inflate(R.layout.layout_dialog_confirm, null);
		TextView tvTitle = (TextView) viewDialog.findViewById(R.id.tv_title);
		Button btnCancle = (Button) viewDialog.findViewById(R.id.btn_left);
		Button btnConfirm = (Button) viewDialog.findViewById(R.id.btn_right);
		tvTitle.setText(R.string.send_email_again);
		btnCancle.setText(R.string.cancel);
		btnConfirm.setText(R.string.ok);
		
		// The custom view is set after show(), because AlertDialog installs its own layout when
		// first shown and would replace a view set before that.
		dialog.show();
		dialog.setContentView(viewDialog);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);//触摸对话框外消失
		
		btnCancle.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View view) {
	    		dialog.dismiss();
	        };
		});
		
		btnConfirm.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View view) {
	        	
	        	try {
					resendActivationEmail(context, email, new ResultCallback() {
						
						@Override
						public void onStart() {	
							
						}
						@Override
						public void onSuccess(Object data) {
							dialog.dismiss();
						}
						@Override
						public void onError(int status) {
							// The dialog stays open after a failed send, so the user can press
							// confirm again.
							MessageUtil.showToastById(context,R.string.send_fail);
						}
					});
				} catch (Exception e) {
					// The checked exception declared by resendActivationEmail is only printed; no
					// toast is shown and the dialog stays open.
					e.printStackTrace();
				}
	
	        };
		});
	}
	
	
	
	public void login(final Context context, final String email, String password, final ResultCallback callBack)
			throws Exception {

		
		// HttpManager 对象
		HttpManager.getInstance(new ApiJsonHandler(context, UserDTO.class,
				false) {
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();
			}
			
			@Override
			public void onResult(int status, Object result) {
				switch (status) {
				case STATUS_SUCCESS:
					// A success status with a null result calls neither onSuccess nor onError.
					if (result != null) {
						UserDTO userDTO = (UserDTO) result;
						// 保存用户信息，便于过程中读取用户信息
						UserService.getInstance().saveUser(context, userDTO);
						MessageUtil.showToastById(context,
								R.string.login_success);
						
						PushManager.getInstance().turnOnPush(context);
						// Broadcast with this action lets other screens refresh their data after
						// login.
						Intent refrshUiIntent = new Intent("com.dogchain.refreshdog");
						context.sendBroadcast(refrshUiIntent);
						
						callBack.onSuccess(result);
					}
					break;
				case 2012:
					MessageUtil.showToastById(context, R.string.login_account_or_password_error);
					break;
				case 2013:
					// Status 2013 offers to resend the activation email to the address used for
					// this login attempt, and the login callback is not called.
					showResendDialog(context, email);
					break;
				default:
					callBack.onError(status);
					break;
				}
			}
		}).setParams("email", email, "password", password,
				"os", AppUtil.getOsInfo(context)).request(HttpMethod.POST,
				"/user/login");
	}

	/**
	 * The fetched user is passed straight to the caller and is not written to the local store,
	 * unlike login and profile updates.
	 */
	public void getUserInfo(final Context context, long userId, final ResultCallback callBack) throws Exception {
		// 创建参数列表
		HttpManager.getInstance(new ApiJsonHandler(context, UserDTO.class,
				true) {
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();
			}
			@Override
			public void onResult(int status, Object result) {
				switch (status) {
				case STATUS_SUCCESS:
					callBack.onSuccess(result);
					break;
				// Status 2020 shows a toast only; the callback receives no onError for it.
				case 2020:
					MessageUtil.showToastById(context,R.string.get_wrong);
					break;
				default:
					callBack.onError(status);
					break;
				}
			}
		}).setParams("user_id", String.valueOf(userId)).request(
				HttpMethod.POST, "/user/get_user_info");
	
	}
	
	/**
	 * String.valueOf sends the text "null" when userName is null; the result is read as a String.
	 */
	public void isUserExist(final Context context, String userName, final ResultCallback callBack) throws Exception {
		// 创建参数列表
		HttpManager.getInstance(new ApiJsonHandler(context, String.class, true) {
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();
			}
			
			@Override
			public void onResult(int status, Object result) {
				switch (status) {
				case STATUS_SUCCESS:
					callBack.onSuccess(result);
					break;
				case 2020:
					MessageUtil.showToastById(context,R.string.get_wrong);
					break;
				default:
					callBack.onError(status);
					break;
				}
			}
		}).setParams("username", String.valueOf(userName)).request(
				HttpMethod.POST, "/user/is_exist");
	
	}

	public void updateProfile(final Context context, String nick_name, String avator, String mobile, String email,
			String gender, String address, Boolean visible, String timezone, String lan, String signature,
			Boolean nearby, final ResultCallback callBack) throws Exception {

		// Boolean flags are sent as "true" or "false" text, and a null flag is passed to setParams
		// as null.
		HttpManager.getInstance(new ApiJsonHandler(context, UserDTO.class,
				false) {
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();
			}
			
			@Override
			public void onResult(int status, Object result) {
				switch (status) {
				case STATUS_SUCCESS:
					// On success the returned profile replaces the stored user before the caller
					// is told, so later getters return the updated values.
					if (result != null) {
						UserService.getInstance().saveUser(context, (UserDTO) result);
						callBack.onSuccess(result);
					}
					break;
				default:
					// The modified_fail toast appears only when ApiJsonHandler.isErrorStatus
					// returns false for the status; onError is called in both cases.
					if (!ApiJsonHandler.isErrorStatus(status)) {
						MessageUtil.showToastById(context, R.string.modified_fail);
					}
					callBack.onError(status);
					break;
				}
			}
		}).setParams("nick_name", nick_name,
				"avator", avator, "mobile", mobile, "email", email, "gender",
				gender, "address", address, "visible",
				visible == null ? null : String.valueOf(visible), "timezone", timezone, "lan",
				lan, "signature", signature, "nearby",
				nearby == null ? null : String.valueOf(nearby)).request(
				HttpMethod.POST, "/user/update_profile");

	}

	/**
	 * Takes the parameters as alternating name and value strings, the same layout updateProfile
	 * builds, for example "nick_name", "Rex", "gender", "1", so only the fields given are sent.
	 */
	public void updateProfileParams(final Context context,final ResultCallback callBack, String... params) throws Exception {
		HttpManager.getInstance(new ApiJsonHandler(context, UserDTO.class,
				false) {
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();
			}
			
			@Override
			public void onResult(int status, Object result) {
				switch (status) {
				case STATUS_SUCCESS:
					if (result != null) {
						UserService.getInstance().saveUser(context, (UserDTO) result);
						callBack.onSuccess(result);
					}
					break;
				default:
					if (!ApiJsonHandler.isErrorStatus(status)) {
						MessageUtil.showToastById(context, R.string.modified_fail);
					}
					callBack.onError(status);
					break;
				}
			}
		}).setParams(params).request(
				HttpMethod.POST, "/user/update_profile");

	}


	public void changePassword(final Context context, String oldPassword, String newPassword, final ResultCallback callBack)
			throws Exception {
		HttpManager.getInstance(new ApiJsonHandler(context, String.class,
				true) {
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();
			}
			
			@Override
			public void onResult(int status, Object result) {
				switch (status) {
				case STATUS_SUCCESS:
					// onSuccess runs before the please_login_again toast; status 2300 shows a
					// toast without calling the callback.
					callBack.onSuccess(result);
					MessageUtil.showToastById(context,R.string.please_login_again);
					break;
				case 2300:
					MessageUtil.showToastById(context, R.string.old_password_error);
					break;
				default:
					callBack.onError(status);
					break;
				}
			}
		}).setParams("old_password", oldPassword,
				"new_password", newPassword).request(
				HttpMethod.POST, "/user/change_password");
	}
	
	public void resetPasswordViaPhone(final Context context, String phone, String password, String tel_code,
			String verify_code, final ResultCallback callBack) throws Exception {
		
		// Every status other than success goes to onError, and this method shows no toasts of its
		// own.
		HttpManager.getInstance(new ApiJsonHandler(context, String.class,
				false) {
			
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();
			}
			
			@Override
			public void onResult(int status, Object result) {
				switch (status) {
				case STATUS_SUCCESS:
					callBack.onSuccess(result);
					break;
				default:
					callBack.onError(status);
					break;
				}
			}
		}).setParams("phone", phone, 
						"password",  password, 
						"tel_code",  tel_code, 
						"verify_code", verify_code)
							.request(HttpMethod.POST, "/user/change_password_via_phone");
	}

	public void resetPasswordByEmail(final Context context, final String email, final ResultCallback callBack) throws Exception {
		
		HttpManager.getInstance(new ApiJsonHandler(context, String.class,
				true) {
			@Override
			public void onStart(){
				callBack.onStart();
				super.onStart();
			}
			
			@Override
			public void onResult(int status, Object result) {
				switch (status) {
				case STATUS_SUCCESS:
					callBack.onSuccess(result);
					break;
				// Status 2013 shows the resend dialog for this email; 4020 shows an email_error
				// toast; neither calls the callback.
				case 2013:
					showResendDialog(context, email);
					break;
				case 4020:
					MessageUtil.showToastById(context,R.string.email_error);
					break;
				default:
					callBack.onError(status);
					break;
				}
			}
		}).setParams("email", email,
				"lan", DateUtil.getLanguage(context)).request(
				HttpMethod.POST, "/user/change_password_by_email");
	}

	// ////////////数据库操作 /////////////////

	// 保存 用户 到 数据库
	public void saveUser(Context context, UserDTO user) {
		// Inserts when no user row exists; otherwise updates the row whose id equals the incoming
		// user's id, so a stored row with a different id is left as it is.
		if (getCurrentUser(context) == null) { // 如果数据库没有 当前用户
			DbUtil.getDb(context).save(user);
		} else {// 更新
			DbUtil.getDb(context).update(user, " id = " + user.getId());
		}
	}

	// 清空数据库
	public void clearUser(Context context) {
		// Removes every UserDTO row, after which getCurrentUser returns null and the getters fall
		// back to their defaults.
		DbUtil.getDb(context).deleteAll(UserDTO.class);
	}

	// 获取当前 用户对象
	public UserDTO getCurrentUser(Context context) {
		// The first row of the UserDTO table is treated as the current user; a null or empty
		// result gives null.
		List<UserDTO> userList = DbUtil.getDb(context)
				.findAll(UserDTO.class);
		if (userList == null || userList.size() == 0) {
			return null;
		} else {
			return userList.get(0);
		}
	}

	// 获取 token
	public String getToken(Context context) {
		UserDTO user = this.getCurrentUser(context);
		// Also returns null when ApiConfig.secureUrl is empty, even if a user is stored.
		return user == null||StringUtil.isEmpty(ApiConfig.secureUrl)?null:user.getToken_();
	}

	// 获取 userId
	public long getUserId(Context context){
		UserDTO user = this.getCurrentUser(context);
		// -1 means no user is stored.
		return user == null? -1 : user.getId();
	}

	// 获取 alias
	public String getAlias(Context context) {
		UserDTO user = this.getCurrentUser(context);
		// Returns an empty string instead of null when no user is stored, as the alias, username,
		// avatar and nickname getters below do.
		return user == null? "" : user.getAlias();
	}

	// 获取 username
	public String getUsername(Context context) {
		UserDTO user = this.getCurrentUser(context);
		return user == null ? "" : user.getUsername();
	}

	// 获取 avator
	public String getAvator(Context context) {
		UserDTO user = this.getCurrentUser(context);
		return user == null ? "" : user.getAvator();
	}

	// 获取 nickname
	public String getNickName(Context context) {
		UserDTO user = this.getCurrentUser(context);
		return user == null ? "" : user.getNick_name();
	}	
	
	public String getServerIp(Context context, String username) {
		// Reads the IP stored by setServerIp under the same prefixed key.
		return SharedPrefUtil.getString(context, SERVER_IP_PREFIX + username );
	}
	
	public void setServerIp(Context context, String username, String ip){
		SharedPrefUtil.putString(context, SERVER_IP_PREFIX + username, ip);
	}
	
	public String getServerIpForCurrentUser(Context context) {
		String username = getUsername(context);
		// An empty stored username gives "" without reading preferences.
		return StringUtil.isEmpty(username)?"" : SharedPrefUtil.getString(context, SERVER_IP_PREFIX + username );
	}
	
	public String getArea(Context context){
		UserDTO user = getCurrentUser(context);
		// The area is returned only when the stored user has a non-empty alias; otherwise the
		// result is "".
		return user == null||TextUtils.isEmpty(user.getAlias())?"":user.getArea();
	}
	
	public long getCreatedTime(Context context){
		UserDTO user = getCurrentUser(context);
		// Falls back to the current time in milliseconds when no user is stored or created_on is
		// 0.
		return user != null && user.getCreated_on() != 0?user.getCreated_on():new Date().getTime();
	}
}
