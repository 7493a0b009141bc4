/*
 * Stores one FeedbackDTO per user in the local database, keyed by the current user id from
 * UserService. saveFeedback skips null input and stops saving once an admin-flagged record exists
 * for that user, until clearFeedback deletes it.
 */
package com.synoza.dogness.api;

import android.content.Context;

import com.synoza.dogness.dto.FeedbackDTO;
import com.synoza.dogness.util2.DbUtil;

public class FeedbackManager {
	private static FeedbackManager instance = null;
	
	private FeedbackManager(){}
	
	public static FeedbackManager getInstance() {
		if(instance == null) {
			instance = new FeedbackManager();
		}
		return instance;
	}
	
	public void saveFeedback(Context context, FeedbackDTO feedbackDTO) {
		if(feedbackDTO == null ||hasAdminFeedback(context))
			return;
		DbUtil.getDb(context).save(feedbackDTO);
	}
	
	public void clearFeedback(Context context) {
		UserService userBiz = UserService.getInstance();
		DbUtil.getDb(context).deleteById(FeedbackDTO.class, String.valueOf(userBiz.getUserId(context)));
	}
	
	public boolean hasAdminFeedback(Context context) {
		UserService userBiz = UserService.getInstance();
		FeedbackDTO feedbackDTO = DbUtil.getDb(context).findById(userBiz.getUserId(context), FeedbackDTO.class);
		// A user with no stored record counts as not admin.
		return feedbackDTO!=null?feedbackDTO.isAdmin():false;
	}

}
