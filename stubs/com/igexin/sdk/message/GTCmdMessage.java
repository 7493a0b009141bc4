/* Stand-in for the Getui push SDK's command result message; action 10010 = bind alias,
 * 10011 = unbind alias. */
package com.igexin.sdk.message;

public class GTCmdMessage {
	private int action;

	public GTCmdMessage(int action) {
		this.action = action;
	}

	public int getAction() {
		return action;
	}
}
