/*
 * Runs a WeChat login through the open SDK, creating the API with the appId passed as an intent
 * extra. An answer can arrive either in the starting intent or later through onNewIntent. Either
 * way, handleIntent routes it to onResp or onReq, and each of those finishes the activity. The
 * auth code reaches the caller only through the result intent under the "code" extra, with result
 * code 200.
 */
package com.zensatra.mhxyyhbb.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Login activity for WeChat auth: it sends an auth request on creation, unless it was started
 * with WeChat's answer, then returns the code through setResult and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static String TAG = "MicroMsg.WXEntryActivity";
    private IWXAPI api;
    private Context mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //竖屏
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        mContext = this;
        /**
         * 注册到微信
         */
        api = WXAPIFactory.createWXAPI(this, getIntent().getStringExtra("appId"), true);
        // WeChat's answer may start a new instance: handle it instead of asking again.
        if (api.handleIntent(getIntent(), this)) {
            return;
        }
        /**
         * 请求登录
         */
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo,snsapi_friend,snsapi_message,snsapi_contact";
        req.state = "jzsdk_wx";
        api.sendReq(req);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat are not acted on; every type just closes the activity.
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            default:
                break;
        }
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only ERR_OK with an auth response sets a result. Every other outcome leaves the
        // Activity's default RESULT_CANCELED for the caller.
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Only the auth response is cast to SendAuth.Resp for its code.
                if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    final String code = ((SendAuth.Resp) baseResp).code;
                    Intent i = new Intent();
                    i.putExtra("code", code);
                    // The caller must check for 200 here, not RESULT_OK.
                    setResult(200, i);
                    Toast.makeText(this, "授权成功", Toast.LENGTH_SHORT).show();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "取消授权", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(this, "授权已拒绝", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                Toast.makeText(this, "不支持授权", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
                break;
        }
        finish();
    }
}
