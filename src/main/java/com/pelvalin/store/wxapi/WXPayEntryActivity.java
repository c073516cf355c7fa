/*
 * Receives the WeChat SDK callback intent and passes it on to onResp. One shared IWXAPI handle is
 * created and registered with the app id on first use. onResp checks for a pay response with a
 * success code before opening the success screen.
 */
package com.pelvalin.store.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelvalin.store.api.Constants;
import com.pelvalin.store.ui.classify.BuySuccessActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat answers a payment here. A paid answer opens BuySuccessActivity; every answer closes this
 * screen, so the paying screen's onResume asks the server about the order.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Static so a handle created once is reused across launches. onCreate creates it only while it
     * is still null.
     */
    public static IWXAPI api;

    public static void registToWeiXin(Context context) {
        api = WXAPIFactory.createWXAPI(context, Constants.APP_ID);
        api.registerApp(Constants.APP_ID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (api == null) {
            registToWeiXin(this);
        }
        // Parses the incoming intent and calls back onReq or onResp on this activity.
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // An errCode of 0 is the SDK's success code. Cancel and failure codes skip the success
        // screen.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == 0) {
            startActivity(new Intent(this, BuySuccessActivity.class));
        }
        finish();
    }
}
