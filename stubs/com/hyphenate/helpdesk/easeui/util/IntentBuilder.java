/* Stand-in for the Hyphenate helpdesk IntentBuilder: builds the Intent that opens the chat
 * screen (ui.ChatActivity) with the service number, queue and visitor name. */
package com.hyphenate.helpdesk.easeui.util;

import android.content.Context;
import android.content.Intent;

import com.hyphenate.helpdesk.easeui.ui.ChatActivity;
import com.hyphenate.helpdesk.model.QueueIdentityInfo;
import com.hyphenate.helpdesk.model.VisitorInfo;

public class IntentBuilder {
	private Context context;
	private String serviceIMNumber;
	private QueueIdentityInfo queue;
	private VisitorInfo visitorInfo;

	public IntentBuilder(Context context) {
		this.context = context;
	}

	public IntentBuilder setServiceIMNumber(String serviceIMNumber) {
		this.serviceIMNumber = serviceIMNumber;
		return this;
	}

	public IntentBuilder setScheduleQueue(QueueIdentityInfo queue) {
		this.queue = queue;
		return this;
	}

	public IntentBuilder setVisitorInfo(VisitorInfo visitorInfo) {
		this.visitorInfo = visitorInfo;
		return this;
	}

	public Intent build() {
		Intent intent = new Intent(context, ChatActivity.class);
		intent.putExtra(ChatActivity.EXTRA_SERVICE_NUMBER, serviceIMNumber);
		if (queue != null) {
			intent.putExtra(ChatActivity.EXTRA_QUEUE, queue.getQueueName());
		}
		if (visitorInfo != null) {
			intent.putExtra(ChatActivity.EXTRA_NICK_NAME, visitorInfo.getNickName());
		}
		return intent;
	}
}
