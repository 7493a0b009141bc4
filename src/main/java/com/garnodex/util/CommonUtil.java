/*
 * Builds and signs payment request data. getSignValue and getAlipaySignValue join selected field
 * values in a fixed order, append the secure code held by the GarnoDex singleton, and hash the
 * result with SHA-256 through EncryptUtil. getPostString turns a request map into a query-style
 * string, parsePayInfo unpacks a Base64 payload into named fields, and getIpAddress reports a
 * local IPv4 address. All methods are static and keep no state of their own; the signing methods
 * read account, terminal and secure code from GarnoDex.getInstance() at call time.
 */
package com.garnodex.util;

import android.util.Base64;

import com.garnodex.GarnoDex;
import com.garnodex.GarnoDex.OceanSignType;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CommonUtil {
	
	/**
	 * Walks the network interfaces in enumeration order and returns the first IPv4 address that is
	 * not loopback; returns null if none is found or if the lookup throws.
	 */
	public static String getIpAddress() {
	    try {
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress()) {
	                	if (inetAddress instanceof Inet4Address) {
	                		return inetAddress.getHostAddress();
	                	}
	                }
	            }
	        }
	    } catch (Exception ex) {
	        ex.printStackTrace();
	    }
	    return null;

	}
	
	/**
	 * Picks a field list for the given type, reads those keys from reqInfo in list order, trims
	 * each value, appends the secure code and returns the SHA-256 of the joined text; any other
	 * type returns the initial empty string. Example: for OceanSignTypeWeb with account "A",
	 * terminal "T" and every other field absent, the hashed input is "AT" followed by the secure
	 * code.
	 */
	public static String getSignValue(Map<String, String> reqInfo, OceanSignType type) {
		// Ordered list of the request fields that go into the signature for this type
		Map<String, String> destMap = new LinkedHashMap<String, String>();
		
		String signValue = "";
		
		// Only the keys are used, never the stored values, and LinkedHashMap insertion order fixes
		// the concatenation order, so reordering these lines changes every signature.
		if (type.compareTo(OceanSignType.OceanSignTypeDirect) == 0) {
			destMap.put("account", "account");
			destMap.put("terminal", "terminal");
			destMap.put("order_number", "order_number");
			destMap.put("order_currency", "order_currency");
			destMap.put("order_amount", "order_amount");
			destMap.put("card_number", "card_number");
			destMap.put("card_year", "card_year");
			destMap.put("card_month", "card_month");
			destMap.put("card_secureCode", "card_secureCode");
			destMap.put("card_issuer", "card_issuer");
			destMap.put("billing_id", "billing_id");
			destMap.put("billing_firstName", "billing_firstName");
			destMap.put("billing_lastName", "billing_lastName");
			destMap.put("billing_email", "billing_email");
		}
		if (type.compareTo(OceanSignType.OceanSignTypeWeb) == 0) {
			destMap.put("account", "account");
			destMap.put("terminal", "terminal");
			destMap.put("backUrl", "backUrl");
			destMap.put("order_number", "order_number");
			destMap.put("order_currency", "order_currency");
			destMap.put("order_amount", "order_amount");
			destMap.put("billing_firstName", "billing_firstName");
			destMap.put("billing_lastName", "billing_lastName");
			destMap.put("billing_email", "billing_email");
		}
		if (type.compareTo(OceanSignType.OceanSignTypeSign) == 0) {
			destMap.put("account", "account");
			destMap.put("terminal", "terminal");
			destMap.put("customer_id", "customer_id");
			destMap.put("card_number", "card_number");
			destMap.put("card_year", "card_year");
			destMap.put("card_month", "card_month");
			destMap.put("card_secureCode", "card_secureCode");
			destMap.put("card_issuer", "card_issuer");
			destMap.put("billing_firstName", "billing_firstName");
			destMap.put("billing_lastName", "billing_lastName");
			destMap.put("billing_email", "billing_email");
		}

		
		// Without this guard an unlisted type would have an empty field list and would hash the
		// secure code alone.
		if (type.compareTo(OceanSignType.OceanSignTypeDirect) == 0 || 
				type.compareTo(OceanSignType.OceanSignTypeWeb) == 0 ||
				type.compareTo(OceanSignType.OceanSignTypeSign) == 0) {
			EncryptUtil encrypt = new EncryptUtil();
			StringBuffer reqInfos = new StringBuffer();
			Set<String> entrySigalueSet = destMap.keySet();
			for (String key : entrySigalueSet) {
				// Values are joined with no separator, and an absent key contributes nothing
				// because trimToEmpty turns null into "".
				String value = reqInfo.get(key);
					reqInfos.append(trimToEmpty(value));
			}
			
			reqInfos.append(GarnoDex.getInstance().getSecureCode());
			
			signValue = encrypt.getSHA256Encrypt(reqInfos.toString());
		}
		
		return signValue;
	}
	
	/**
	 * Builds the signature input from GarnoDex's account and terminal, then ten response fields in
	 * fixed order, then the secure code. StringBuffer.append(Object) is used here, so a missing
	 * key appends the text "null" and values are not trimmed, unlike getSignValue.
	 */
	public static String getAlipaySignValue(Map<String, Object> response) {
		StringBuffer reqInfos = new StringBuffer();
		reqInfos.append(GarnoDex.getInstance().getAccount());
		reqInfos.append(GarnoDex.getInstance().getTerminal());
		reqInfos.append(response.get("order_number"));
		reqInfos.append(response.get("order_currency"));
		reqInfos.append(response.get("order_amount"));
		reqInfos.append(response.get("order_notes"));
		reqInfos.append(response.get("card_number"));
		reqInfos.append(response.get("payment_id"));
		reqInfos.append(response.get("payment_authType"));
		reqInfos.append(response.get("payment_status"));
		reqInfos.append(response.get("payment_details"));
		reqInfos.append(response.get("payment_risk"));
		reqInfos.append(GarnoDex.getInstance().getSecureCode());
		
		EncryptUtil encrypt = new EncryptUtil();

		return encrypt.getSHA256Encrypt(reqInfos.toString());
	}
	
	/**
	 * Lets absent fields join as nothing rather than as "null".
	 */
	public static String trimToEmpty(String str) { 
		String result = "";

		if (str != null) 
		{
			result = str.trim();
		}

		return result;
	} 
	
	/**
	 * Joins each entry as "&key=value" with the value trimmed, then drops the leading "&". Keys
	 * and values are not URL-encoded, and the output order follows the map's own iteration order.
	 * Example: a LinkedHashMap {a=" 1 ", b=null} gives "a=1&b=", and an empty map gives "".
	 */
	public static String getPostString(Map<String, String> reqInfo) {
		String postString = "";
		StringBuffer reqInfos = new StringBuffer();
		Set<String> entrySigalueSet = reqInfo.keySet();
		for (String key : entrySigalueSet) {
			String value = reqInfo.get(key);
				String tmp = "&" + key + "=" + trimToEmpty(value);
				reqInfos.append(tmp);
		}
		
		if (reqInfos.toString().length() == 0) {
			postString = "";
		} else {
			postString = reqInfos.toString();
			// Removes only the "&" that the loop put before the first pair.
			postString = postString.substring(1, postString.length());
		}
		
		return postString;
	}
	
	/**
	 * Trims and Base64-decodes payInfo, then fills the map according to method. "Alipay" stores
	 * the whole decoded text as payment_sign. "WX" splits the text on ":" and needs at least seven
	 * parts, ignoring any extras. Returns null for empty input, an unmatched method, too few
	 * parts, or invalid Base64, because the IllegalArgumentException is caught.
	 */
	public static Map<String, String> parsePayInfo(String method, String payInfo) {
		Map<String, String> payInfoData = null;
		
		String s = trimToEmpty(payInfo);
		
		if (s.length() > 0) {
			try {
				byte[] data = Base64.decode(s, Base64.DEFAULT);
				String sData = new String(data);
				if (method.equals("Alipay")) {
					payInfoData = new HashMap<String, String>();
					payInfoData.put("payment_sign", sData);
				}
				if (method.equals("WX")) {
					// Example: decoded "s:p:a:k:t:n:i" maps "s" to payment_sign through "i" to
					// payment_prepayId; six parts leave the result null.
					String[] tmp = sData.split(":");
					if (tmp.length >= 7) {
						payInfoData = new HashMap<String, String>();
						
						payInfoData.put("payment_sign", tmp[0]);
						payInfoData.put("payment_partnerId", tmp[1]);
						payInfoData.put("payment_appId", tmp[2]);
						payInfoData.put("payment_packages", tmp[3]);
						payInfoData.put("payment_timestamp", tmp[4]);
						payInfoData.put("payment_noncestr", tmp[5]);
						payInfoData.put("payment_prepayId", tmp[6]);
					}
				}
			} catch (IllegalArgumentException ex) {
				ex.printStackTrace();
			}
		}
		
		return payInfoData;
	}

}
