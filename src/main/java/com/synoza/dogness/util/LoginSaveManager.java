/*
 * Keeps a most-recent-first list of saved login name and password pairs in one shared-preferences
 * string under saveUser. Entries are written as name#pwd and joined by <>, and getSavedUsers
 * parses that format back. saveUser and removeSavedUser each read the whole list, edit it and
 * rewrite it through writeSavedUsers.
 */
package com.synoza.dogness.util;

import android.content.Context;

import com.synoza.dogness.dto.LoginSaveUser;
import com.synoza.dogness.util2.SharedPrefUtil;
import com.synoza.dogness.util2.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class LoginSaveManager {

	private static LoginSaveManager INSTANCE = new LoginSaveManager();
	
	private LoginSaveManager(){}
	
	public static LoginSaveManager getInstance(){
		return INSTANCE;
	}
	
	/** 保存新用户信息 */
	public void saveUser(Context cxt, String userStr, String pwdStr){
		
		// An empty name or password is ignored and nothing is written.
		if(!StringUtil.isNullOrEmpty(userStr) && !StringUtil.isNullOrEmpty(pwdStr)){
			
			// 获取已经保存的用户信息
			List<LoginSaveUser> saveUsers = getSavedUsers(cxt);
			// 从后向前遍历，删除相同的用户
			for (int i = saveUsers.size() - 1; i>=0; i--) {
				// Names compare case-insensitively, so saving Bob replaces a stored bob.
				if(userStr.equalsIgnoreCase(saveUsers.get(i).getName())){
					saveUsers.remove(i);
				}
			}

			// 新用户添加更新到最前
			LoginSaveUser user = new LoginSaveUser();
			user.setName(userStr);
			user.setPwd(pwdStr);
			saveUsers.add(0, user);
			
			// 写用户记录
			writeSavedUsers(cxt, saveUsers);
		}
		
	}
	
	/** 获取历史保存的用户 */
	public List<LoginSaveUser> getSavedUsers(Context cxt){
		
		List<LoginSaveUser> saveUsers = new ArrayList<LoginSaveUser>();
		
		// 获取已经保存的记录
		String getStr = SharedPrefUtil.getString(cxt, "saveUser", "");
		if (!StringUtil.isNullOrEmpty(getStr)) {
			
			String[] users = getStr.split("<>");
			for (int i = 0; i < users.length; i++) {

				// The limit 2 splits only at the first #, so a stored amy#a#b reads as name amy
				// and password a#b; a part with no # is skipped.
				String[] one = users[i].split("#", 2);
				if (one.length < 2) {
					continue;
				}
				LoginSaveUser saveUser = new LoginSaveUser();
				saveUser.setName(one[0]);
				saveUser.setPwd(one[1]);
				saveUsers.add(saveUser);
			}
		}

		return saveUsers;
	}
	
	/** 写用户记录 */
	public void writeSavedUsers(Context cxt, List<LoginSaveUser> userList){
		
		if(userList != null){
			
			// 准备写保存本地
			String saveStr = "";
			// With an empty list saveStr stays empty, which getSavedUsers reads back as no users.
			for (int i = 0; i < userList.size(); i++) {
				
				String oneStr = userList.get(i).getName() + "#" + userList.get(i).getPwd();
				if(i == 0){
					saveStr = oneStr;
				}else{
					saveStr = saveStr + "<>" + oneStr;
				}
				
			}

			// 用户信息保存到本地
			SharedPrefUtil.putString(cxt, "saveUser", saveStr);
		}
		
	}
	
	/** 删除用户记录 */
	public void removeSavedUser(Context cxt, String userName){
		
		if(userName != null){
			
			List<LoginSaveUser> list = getSavedUsers(cxt);
			
			for (int i = 0; i < list.size(); i++) {
				
				LoginSaveUser user = list.get(i);
				
				if(userName.equalsIgnoreCase(user.getName())){
					
					// Only the first case-insensitive match is removed; the list is rewritten even
					// when nothing matched.
					list.remove(i);
					
					break;
				}
				
			}
			
			writeSavedUsers(cxt, list);
			
		}else{
			
			return;
		}
	}
}
