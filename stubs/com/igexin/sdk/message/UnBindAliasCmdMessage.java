/* Stand-in for the Getui push SDK's unbind-alias result; code "0" = unbound. */
package com.igexin.sdk.message;

public class UnBindAliasCmdMessage extends GTCmdMessage {
	private String code;

	public UnBindAliasCmdMessage(String code) {
		super(10011);
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
