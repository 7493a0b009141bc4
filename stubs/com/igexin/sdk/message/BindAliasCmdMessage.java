/* Stand-in for the Getui push SDK's bind-alias result; code "0" = bound. */
package com.igexin.sdk.message;

public class BindAliasCmdMessage extends GTCmdMessage {
	private String code;

	public BindAliasCmdMessage(String code) {
		super(10010);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
