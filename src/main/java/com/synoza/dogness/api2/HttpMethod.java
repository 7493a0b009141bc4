/*
 * Selects GET or POST in HttpManager's request methods.
 */
package com.synoza.dogness.api2;

/**
 * 请求的方式
 */
public enum HttpMethod {
	GET, POST;
}
