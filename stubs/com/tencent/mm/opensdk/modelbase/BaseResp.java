/* Stand-in for the WeChat open SDK's BaseResp: WeChat's answer to a request. */
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
    public int errCode;
}
