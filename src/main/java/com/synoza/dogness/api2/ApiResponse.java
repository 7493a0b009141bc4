package com.synoza.dogness.api2;

import com.google.gson.JsonElement;

/**
 * The server's reply envelope: {"header":{"status":1000,"msg":"..."},"data":...}. data stays as
 * JSON until the handler parses it as the type that the call expects.
 */
public class ApiResponse {
	private Header header;
	private JsonElement data;

	public Header getHeader() {
		return header;
	}

	public JsonElement getData() {
		return data;
	}

	public static class Header {
		private int status;
		private String msg;

		public int getStatus() {
			return status;
		}

		public String getMsg() {
			return msg;
		}
	}
}
