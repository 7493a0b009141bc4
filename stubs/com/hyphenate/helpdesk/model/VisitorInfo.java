/* Stand-in for the Hyphenate helpdesk visitor info: the visitor's nick name. */
package com.hyphenate.helpdesk.model;

public class VisitorInfo {
	private String nickName;

	public VisitorInfo nickName(String nickName) {
		this.nickName = nickName;
		return this;
	}

	public String getNickName() {
		return nickName;
	}
}
