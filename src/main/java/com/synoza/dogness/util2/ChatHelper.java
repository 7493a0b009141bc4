package com.synoza.dogness.util2;

import android.content.Context;

/**
 * The helpdesk (feedback chat) session of the signed-in user: who the visitor is (the push alias
 * login is given), the avatar his chat shows, and the context for its notifications. The
 * helpdesk chat itself is opened by MeFragment through the helpdesk kit's IntentBuilder.
 */
public class ChatHelper {

	private static ChatHelper instance = new ChatHelper();

	private Context appContext;
	private String visitorName;
	private String avatarUrl;

	private ChatHelper() {
	}

	public static ChatHelper getInstance() {
		return instance;
	}

	public void initNotifier(Context context) {
		appContext = context.getApplicationContext();
	}

	/** Signs the visitor in to the helpdesk under this name. */
	public void login(String name) {
		visitorName = name;
	}

	/** Signs the visitor out (unbindToken: also drop the push binding, which the app does itself). */
	public void logout(boolean unbindToken) {
		visitorName = null;
		avatarUrl = null;
	}

	/** The avatar the helpdesk chat shows for the visitor. */
	public void initUserProfile(String avatar) {
		avatarUrl = avatar;
	}
}
