/* Stand-in for the Hyphenate helpdesk queue (skill group) to be served by. */
package com.hyphenate.helpdesk.model;

public class QueueIdentityInfo {
	private String queueName;

	public QueueIdentityInfo(String queueName) {
		this.queueName = queueName;
	}

	public String getQueueName() {
		return queueName;
	}
}
