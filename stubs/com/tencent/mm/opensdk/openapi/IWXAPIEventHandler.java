/* Stand-in for the WeChat open SDK's IWXAPIEventHandler: where WeChat's answers are handed. */
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {

    void onResp(BaseResp resp);
}
