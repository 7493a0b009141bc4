/*
 * Builds a WeChat pay request from order fields in a WeiXinInfoDTO and hands it to WeChat through
 * the open SDK, returning whether the request was sent. It returns false at once for a null
 * context or info.
 */
package com.synoza.dogness.payment;

import android.content.Context;

import com.synoza.dogness.dto.WeiXinInfoDTO;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatPayer
{
    public static boolean payWithWeChat(Context context, WeiXinInfoDTO info)
    {
        boolean result = false;

        if (context != null && info != null)
        {
            IWXAPI msgApi = WXAPIFactory.createWXAPI(context, null);

            // 将该 app 注册到微信
            msgApi.registerApp(info.getApp_ID());

            PayReq request = new PayReq();
            request.appId = info.getApp_ID();
            request.partnerId = info.getPartnerId();

            request.prepayId = info.getPrepayId();
            // The package value is a fixed string, not a field from the order.
            request.packageValue = "Sign=WXPay";
            request.nonceStr = info.getNonceStr();
            request.timeStamp = info.getTimeStamp();
            request.sign = info.getSign();

            // true only means the request was handed to WeChat, not that payment succeeded.
            result = msgApi.sendReq(request);
        }

        return result;
    }
}
