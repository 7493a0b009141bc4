/*
 * Extracts parts of URLs and keeps one string in app-private storage. UrlPage returns the text
 * before the first "?" of a URL that starts with "http". URLRequest takes the text after it
 * through TruncateUrlPage and splits it into a key-value map. readMethodString and
 * writeMethodString share the private file oceanpaymentmethod.data through the Context and swallow
 * any error.
 */
package com.garnodex.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RequestUtil {
	/**
	 * Truncate URL to page
	 * @param strURL
	 * @return String
	 */
	public static String UrlPage(String strURL)
	{
		String strPage = null;
		
		// The anchor checks the untrimmed input, so a URL with leading spaces returns null;
		// trimming happens only after this test.
		Pattern p = Pattern.compile("^(http)[s]?.*");
		Matcher matcher = p.matcher(strURL);
		
		if (!matcher.find()) {
			return strPage;
		}
	 
		String s = strURL.trim();
		String[] arrSplit = s.split("[?]");
		if (s.length()>0) {
			if (arrSplit.length >= 1) {
				if (arrSplit[0] != null) {
					strPage = arrSplit[0];
				}
			}
		}
	 
		return strPage;
	}
	
	/**
	 * Lowercases the whole URL first, so URLRequest returns both keys and values in lowercase.
	 * Returns the text between the first and second "?", or null when nothing follows a "?".
	 */
	private static String TruncateUrlPage(String strURL)
	{
		String strAllParam = null;
	 
		String s = strURL.trim().toLowerCase();
		String[] arrSplit = s.split("[?]");
		if (s.length()>1) {
			if (arrSplit.length >1) {
				if (arrSplit[1] != null) {
					strAllParam = arrSplit[1];
				}
			}
		}
	 
		return strAllParam;
	}
	
	/**
	 * Parse the parameters from a request
	 * @param URL
	 * @return Map
	 */
	public static Map<String, String> URLRequest(String URL)
	{
		Map<String, String> mapRequest = new HashMap<String, String>();
	 
		String[] arrSplit = null;
	 
		String strUrlParam = TruncateUrlPage(URL);
	 
		if (strUrlParam == null) {
			return mapRequest;
		}
	 
		arrSplit = strUrlParam.split("[&]");
		for (String strSplit : arrSplit) {
			// "a=b=c" keeps only "b", "flag" with no "=" maps to "", and an empty segment from
			// "&&" is skipped; a repeated key overwrites the earlier value.
			String[] arrSplitEqual = strSplit.split("[=]");
	 
			if (arrSplitEqual.length > 1) {
				mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
			} else {
				if (!arrSplitEqual[0].isEmpty()) {
					mapRequest.put(arrSplitEqual[0], "");
				}
			}
		}
	 
		return mapRequest;
	}
	
	/**
	 * Reads the whole file in 1 KB chunks and decodes it with the platform default charset; any
	 * failure, including a missing file, yields "".
	 */
	public static String readMethodString(Context context) {
		try {
			FileInputStream is = context.openFileInput("oceanpaymentmethod.data");
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] b = new byte[1024];
				for (int n; (n = is.read(b)) != -1;) {
					bos.write(b, 0, n);
				}
				return bos.toString();
			} finally {
				is.close();
			}
		} catch (Exception ex) {
			return "";
		}
	}
	
	/**
	 * MODE_PRIVATE replaces the previous contents, and errors are dropped with no signal to the
	 * caller.
	 */
	public static void writeMethodString(Context context, String methods) {
		try {
			FileOutputStream output = context.openFileOutput("oceanpaymentmethod.data",  Context.MODE_PRIVATE);
			try {
				output.write(methods.getBytes());
			} finally {
				output.close();
			}
		} catch (Exception ex) {
		}
	}
}
