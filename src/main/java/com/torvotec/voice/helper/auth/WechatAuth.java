/*
 * Wraps the WeChat OpenSDK login. init creates one shared instance registered under an app id,
 * login stores the callback and sends a SendAuth request, and handleResponse routes the SDK's
 * response to that callback. init must run before getInstance returns anything but null. login
 * must precede handleResponse, because handleResponse reads the callback.
 */
package com.torvotec.voice.helper.auth;

import android.content.Context;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatAuth {
    private final IWXAPI api;
    private static WechatAuth instance;
    /**
     * Holds only the callback from the most recent login call. A still-pending earlier callback is
     * replaced.
     */
    private AuthCallback callback;

    public interface AuthCallback {
        void onCancel();

        void onSuccess(String code);

        void onFailure();
    }

    public WechatAuth(Context context, String appid) {
        api = WXAPIFactory.createWXAPI(context, null);
        api.registerApp(appid);
    }

    public static WechatAuth getInstance() {
        return instance;
    }

    /**
     * Once an instance exists, later calls are ignored even if they pass another context or app
     * id.
     */
    public static void init(Context context, String appid) {
        if (instance == null) {
            instance = new WechatAuth(context, appid);
        }
    }

    public void handleResponse(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Only a successful response is cast to SendAuth.Resp to read the authorization
                // code.
                String code = ((SendAuth.Resp) resp).code;

                callback.onSuccess(code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                callback.onCancel();
                break;
            default:
                callback.onFailure();
                break;
        }
    }

    public void login(AuthCallback callback) {
        this.callback = callback;

        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }
}
