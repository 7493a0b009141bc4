package com.synoza.dogness.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.synoza.dogness.payment.PayUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat hands its pay answer to this activity; like AlipayHelper it only tells the checkout,
 * by the pay result broadcast, that the payment has finished.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null).handleIntent(getIntent(), this);
    }

    @Override
    public void onResp(BaseResp resp)
    {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PayUtils.ACTION_PAY_RESULT));
        finish();
    }
}
