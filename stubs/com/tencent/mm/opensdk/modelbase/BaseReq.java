// Stand-in for WeChat OpenSDK (a sign-in service, not rebuilt here): a request sent to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
