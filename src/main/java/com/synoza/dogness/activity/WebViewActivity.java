package com.synoza.dogness.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.synoza.dogness.R;
import com.synoza.dogness.activity.base.BaseActivity;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Shows a web page inside the app: extra "title" for the title bar, extra "html" for the URL.
 */
public class WebViewActivity extends BaseActivity {

	@ViewInject(id = R.id.tv_title)
	private TextView titleTv;
	@ViewInject(click = "onBackClick", id = R.id.ibtn_left)
	private ImageButton backIbtn;
	@ViewInject(id = R.id.webview)
	private WebView webView;

	@Override
	protected void onCreate() {
		setContentView(R.layout.activity_web_view);
	}

	@Override
	protected void initData() {
		titleTv.setText(getIntent().getStringExtra("title"));
		backIbtn.setVisibility(View.VISIBLE);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this view instead of an outside browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("html"));
	}

	public void onBackClick(View view) {
		finish();
	}

	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
