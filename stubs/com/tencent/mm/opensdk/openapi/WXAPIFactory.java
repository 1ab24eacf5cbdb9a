// Stand-in for WeChat OpenSDK (a sign-in service, not rebuilt here): sends requests to the WeChat app
// as intents and reads WeChat's answer back from an intent's extras.
package com.tencent.mm.opensdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

public final class WXAPIFactory {
    private WXAPIFactory() {
    }

    /**
     * appId and checkSignature are ignored here, so sendReq works only after registerApp.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private volatile String registeredAppId;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            if (TextUtils.isEmpty(appId)) {
                return false;
            }
            registeredAppId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            String appId = registeredAppId;
            if (TextUtils.isEmpty(appId) || req == null) {
                return false;
            }
            Intent intent = new Intent("com.tencent.mm.opensdk.SEND_AUTH")
                    .setPackage("com.tencent.mm")
                    .putExtra("wx_app_id", appId)
                    .putExtra("wx_type", req.getType());
            if (req instanceof SendAuth.Req) {
                SendAuth.Req auth = (SendAuth.Req) req;
                intent.putExtra("wx_scope", auth.scope).putExtra("wx_state", auth.state);
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Unlike the WeChat SDK, which returns false when WeChat is missing, this throws
            // ActivityNotFoundException if no app handles the intent.
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra("wx_type", 0) != 1) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            // A missing error code is treated as a general failure, never as success.
            resp.errCode = intent.getIntExtra("wx_err_code", BaseResp.ErrCode.ERR_COMM);
            resp.code = intent.getStringExtra("wx_code");
            resp.state = intent.getStringExtra("wx_state");
            handler.onResp(resp);
            return true;
        }
    }
}
