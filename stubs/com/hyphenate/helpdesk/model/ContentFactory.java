/* Stand-in for the Hyphenate helpdesk ContentFactory: makes visitor and queue info. */
package com.hyphenate.helpdesk.model;

public class ContentFactory {

	public static VisitorInfo createVisitorInfo(Object unused) {
		return new VisitorInfo();
	}

	public static QueueIdentityInfo createQueueIdentityInfo(String queueName) {
		return new QueueIdentityInfo(queueName);
	}
}
