/*
 * Holds one shared description of the next share: a text, an image as data or URL, and a web page
 * given as a prefix plus query parameters. The title is always read from the app name resource.
 * getUrl() assembles the page address each time it is called, from the server address, the page
 * prefix, the current language and the merged parameters and extras. Values set stay in place
 * until replaced, so a later share reuses anything it does not set again.
 */
package com.synoza.dogness.share;

import android.content.Context;
import android.graphics.Bitmap;

import com.synoza.dogness.R;
import com.synoza.dogness.api2.ApiConfig;
import com.synoza.dogness.util2.DateUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What the next share carries: the app name as title, a text, the web page URL, and an image
 * (data or URL). The page URL is built when read: server + page prefix + language, with the
 * page parameters and the extras as query.
 */
public class ShareConfig {
	/**
	 * Created on the first getInstance() call; later calls return it and ignore their context.
	 */
	private static ShareConfig instance;

	private Context context;
	private String text;
	private String pagePrefix;
	private Map<String, Object> params = new HashMap<String, Object>();
	private Map<String, String> extras = new HashMap<String, String>();
	private Bitmap imageData;
	private String imageUrl;

	private ShareConfig(Context context) {
		// Only the application context is kept, so the shared instance does not hold on to a
		// screen.
		this.context = context.getApplicationContext();
	}

	public static synchronized ShareConfig getInstance(Context context) {
		if (instance == null) {
			instance = new ShareConfig(context);
		}
		return instance;
	}

	public String getTitle() {
		return context.getString(R.string.app_name);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setDescription(String description) {
		setText(description);
	}

	/** The page (prefix such as "/APPServer/share_track_") and its parameters. */
	public void setUrl(String prefix, Map<String, Object> params) {
		this.pagePrefix = prefix;
		// A null map becomes an empty one, so getUrl() can always iterate.
		this.params = params == null ? new HashMap<String, Object>() : params;
	}

	public void setTemplate(String prefix, Map<String, Object> params) {
		setUrl(prefix, params);
	}

	public void setExtras(Map<String, String> extras) {
		this.extras = extras == null ? new HashMap<String, String>() : extras;
	}

	public String getUrl() {
		if (pagePrefix == null) {
			return null;
		}
		// Extras are added after params, so an extra overrides a parameter with the same key; for
		// example, params {id=5} and extras {id=7} give "id=7".
		Map<String, Object> query = new LinkedHashMap<String, Object>(params);
		query.putAll(extras);
		StringBuilder sb = new StringBuilder(ApiConfig.serverIp).append(pagePrefix)
				.append(DateUtil.getLanguage(context));
		// The first pair gets '?' and each later one '&', e.g. serverIp + prefix + language +
		// "?id=5&from=app".
		char sep = '?';
		for (Map.Entry<String, Object> e : query.entrySet()) {
			// A null value is written as the text "null", since String.valueOf turns it into that.
			sb.append(sep).append(encode(e.getKey())).append('=').append(encode(String.valueOf(e.getValue())));
			sep = '&';
		}
		return sb.toString();
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// If UTF-8 is not available, the text goes into the URL unencoded.
			return s;
		}
	}

	public Bitmap getImageData() {
		return imageData;
	}

	public void setImage(Bitmap image) {
		this.imageData = image;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
