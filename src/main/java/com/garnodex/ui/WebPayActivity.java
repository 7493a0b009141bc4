/*
 * Hosts a WebView that posts the prepared payment form and watches the pages it loads for the
 * return page. onCreate builds a progress dialog, then posts the url and body bytes taken from the
 * launching intent. The web clients talk to a Handler with message codes: 0 shows the dialog, 1
 * hides it and 2 checks a finished page url. When a finished page's path equals backUrl from the
 * shared GarnoDex request info, its query parameters go to the GarnoDex listener and the screen
 * closes; back and cancel report a user cancel instead.
 */
package com.garnodex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnodex.GarnoDex;
import com.garnodex.util.RequestUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebPayActivity extends Activity
{
    private WebView webView;
    private ProgressDialog progressDialog;

    @SuppressLint({"SetJavaScriptEnabled"})
    public void initWebview(WebView wv)
    {
        // Mixed content mode 0 lets http resources load inside https pages on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            wv.getSettings().setMixedContentMode(0);
        }
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Form data is not saved; a wide viewport with overview mode fits the page width to the
        // screen.
        wv.getSettings().setSaveFormData(false);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setUseWideViewPort(true);

        wv.getSettings().setSupportZoom(true);
        wv.getSettings().setLoadWithOverviewMode(true);
        wv.getSettings().setBuiltInZoomControls(true);

        wv.setWebViewClient(new WebViewClient()
        {
            // Every navigation is loaded in this WebView through loadurl, which also shows the
            // progress dialog, instead of being left to default handling.
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                loadurl(view, url);

                return true;
            }

            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);

                // Only pages whose url starts with http, with or without s, are checked against
                // backUrl; for example about:blank sends no message.
                String pattern = "^(http)[s]?.*";
                Pattern p = Pattern.compile(pattern);
                Matcher matcher = p.matcher(url);
                if (matcher.find())
                {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = url;
                    handler.sendMessage(msg);
                }
            }
        });
        wv.setWebChromeClient(new WebChromeClient()
        {
            public void onProgressChanged(WebView view, int progress)
            {
                // Full progress hides the dialog through message 1, matching the show sent by
                // loadurl or onCreate.
                if (progress == 100)
                {
                    Message msg = new Message();
                    msg.what = 1;
                    WebPayActivity.this.handler.sendMessage(msg);
                }
                super.onProgressChanged(view, progress);
            }

            public void onCloseWindow(WebView window)
            {
                WebPayActivity.this.webView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Created while the activity is constructed on the main thread, so it runs on that looper and
     * the dialog calls from web callbacks happen on the UI thread.
     */
    @SuppressLint({"HandlerLeak"})
    private Handler handler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 0:
                    if (WebPayActivity.this.progressDialog != null && !WebPayActivity.this.progressDialog.isShowing())
                    {
                        WebPayActivity.this.progressDialog.show();
                    }
                    break;
                case 1:
                    if (WebPayActivity.this.progressDialog != null && WebPayActivity.this.progressDialog.isShowing())
                    {
                        // hide keeps the dialog for reuse by the next show, unlike dismiss.
                        WebPayActivity.this.progressDialog.hide();
                    }
                    break;
                case 2:
                    // A finished page whose path matches backUrl ends the payment
                    String originUrl = (String) msg.obj;

                    String backUrl = GarnoDex.getInstance().getReqInfoValue("backUrl");
                    // UrlPage yields the path compared with backUrl; a null path is never treated
                    // as the return page.
                    String path = RequestUtil.UrlPage(originUrl);
                    if (path != null && backUrl.equals(path))
                    {
                        GarnoDex.GarnoDexListener payListener = GarnoDex.getInstance().getListener();
                        Map<String, String> params = RequestUtil.URLRequest(originUrl);

                        Map<String, Object> rtn = null;

                        boolean isError = true;
                        // payment_status equal to 1 is the only success case; a missing or other
                        // value is reported as OPErrorCodePayFailure.
                        if (params.containsKey("payment_status") && params.get("payment_status").equals("1"))
                        {
                            isError = false;
                        }

                        if (payListener != null)
                        {
                            // The listener receives the query parameters wrapped in a one-element
                            // list, with a null error map on success.
                            List<Map<String, String>> data = new ArrayList<>();
                            data.add(params);

                            if (isError)
                            {
                                rtn = new HashMap<>();
                                rtn.put("result", false);
                                rtn.put("errorCode", GarnoDex.OceanErrorCode.OPErrorCodePayFailure);
                                rtn.put("desc", "GarnoDex Failure");
                            }

                            payListener.onResult(data, isError, rtn);
                        }

                        // Closes with result 27 whether the payment succeeded or failed, and even
                        // when no listener is set.
                        WebPayActivity.this.setResult(27, new Intent());
                        WebPayActivity.this.finish();
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private String getResString(String resString)
    {
        return getString(MResource.getStringID(this.getApplication(), resString));
    }

    /**
     * Back walks the WebView history first and cancels the payment only when there is no page to
     * go back to.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean ret = true;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (webView.canGoBack()))
        {
            webView.goBack();
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            Exit(false);
        }
        else
        {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    public void cancelButtonClicked(View v)
    {
        Exit(false);
    }

    /**
     * Reports a user cancel to the listener if one is set, then closes with result 27, the same
     * code a completed payment uses.
     */
    public void Exit(boolean error)
    {
        GarnoDex.GarnoDexListener payListener = GarnoDex.getInstance().getListener();
        if (payListener != null)
        {
            Map<String, Object> rtn = new HashMap<>();
            rtn.put("result", false);
            rtn.put("errorCode", GarnoDex.OceanErrorCode.OPErrorCodeUserCancel);
            rtn.put("desc", "GarnoDex UserCancel");

            payListener.onResult(null, true, rtn);
        }

        Intent intentCallback = new Intent();
        setResult(27, intentCallback);

        this.finish();
    }

    /**
     * Shows the dialog before loading, so it stays up until progress reaches 100.
     */
    public void loadurl(WebView view, String url)
    {
        Message msg = new Message();
        msg.what = 0;
        this.handler.sendMessage(msg);

        view.loadUrl(url);
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(MResource.getLayoutID(getApplication(), "activity_payweb"));
        this.webView = ((WebView) findViewById(MResource.getIdByName(getApplication(), "id", "webPay")));

        View titleBarLayoutView = findViewById(MResource.getResID(this, "titleBarLayoutView"));
        if ( GarnoDex.getInstance().getTitleBarColor()!=-1 )
        {
            titleBarLayoutView.setBackgroundColor(GarnoDex.getInstance().getTitleBarColor());
        }

        initWebview(webView);

        // The dialog is built before the first load; the show message sent below acts only if it
        // is non-null.
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setTitle(getResString("Loading"));
        this.progressDialog.setMessage(getResString("Wait"));
        this.progressDialog.setIndeterminate(true);
        this.progressDialog.setCancelable(false);

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        byte[] data = intent.getByteArrayExtra("data");

        Message msg = new Message();
        msg.what = 0;
        this.handler.sendMessage(msg);

        // Posts the form bytes prepared by the caller as the request body, so the first page is a
        // POST rather than a GET.
        this.webView.postUrl(url, data);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Dismissing and clearing here means later show and hide messages find null and do
        // nothing, so the dialog does not come back after the screen resumes.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unlike onPause and onStop, this also dismisses a hidden dialog so its window is
        // released.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
