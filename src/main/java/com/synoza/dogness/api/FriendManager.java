/*
 * Sends a friend deletion to the server and passes the outcome to a ResultCallback.
 */
package com.synoza.dogness.api;

import static com.synoza.dogness.api2.ApiConfig.STATUS_SUCCESS;

import android.content.Context;

import com.synoza.dogness.R;
import com.synoza.dogness.biz.ResultCallback;
import com.synoza.dogness.api2.ApiJsonHandler;
import com.synoza.dogness.api2.HttpManager;
import com.synoza.dogness.api2.HttpMethod;

public class FriendManager {

	private static FriendManager instance = null;

	private FriendManager() {
	};

	public static FriendManager getInstance() {
		if (instance == null) {
			instance = new FriendManager();
		}
		return instance;
	}


	/**
	 * Delete a friend,popup loadingDialog
	 * @param username
	 * @param callBack
	 * @throws Exception
	 */
	public void deleteFriend(final Context context,String username,
			final ResultCallback callBack) throws Exception
	{
		// The handler's own onStart runs before callBack.onStart. On success the parsed String
		// result is passed on, and status 2020 and every other non-success status reach
		// callBack.onError with the raw status unchanged.
		HttpManager.getInstance(new ApiJsonHandler(context,String.class, R.string.group_deling) {
			@Override
			public void onStart() {
				super.onStart();
				callBack.onStart();
			}

			@Override
			public void onResult(int status, Object result) {
				switch (status) {
				case STATUS_SUCCESS:
					callBack.onSuccess(result);
					break;
				case 2020:
					callBack.onError(status);
					break;
				default:
					callBack.onError(status);
					break;
				}
			}
		}).setParams("username",username).request(HttpMethod.POST,
				"/user/friend_delete");
	}

}
