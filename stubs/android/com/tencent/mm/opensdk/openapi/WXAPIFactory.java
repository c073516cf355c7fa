// Stands in for the WeChat SDK's WXAPIFactory: a sent request is answered, as WeChat would, by
// starting the app's wxapi.WXPayEntryActivity with the result: unpaid (-2, cancelled) unless a test sets payResult.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {
    public static int payResult = -2;

    private static final String EXTRA_ERR_CODE = "wxapi_errcode";
    private static final String EXTRA_TYPE = "wxapi_type";

    public static IWXAPI createWXAPI(final Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                Intent intent = new Intent();
                intent.setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(EXTRA_ERR_CODE, payResult);
                intent.putExtra(EXTRA_TYPE, req.getType());
                context.startActivity(intent);
                return true;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
                    return false;
                }
                PayResp resp = new PayResp();
                // Only errCode is taken from the intent; the SDK's handleIntent also fills the
                // response's other fields, such as errStr, from WeChat's extras.
                resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, payResult);
                handler.onResp(resp);
                return true;
            }
        };
    }
}
