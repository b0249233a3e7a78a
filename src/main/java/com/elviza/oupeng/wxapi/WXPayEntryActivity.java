/*
 * Reads a WeChat PayReq from the intent, sends it through the WeChat API, and receives the answer
 * in onResp. There ERR_OK posts PaySuccessEvent on EventBus and any other code shows the failure
 * toast, and the activity finishes either way. onCreate must create and register api before the
 * first handleIntent, and onNewIntent reuses that same api for answers delivered to the running
 * activity.
 */
package com.elviza.oupeng.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elviza.oupeng.R;
import com.elviza.oupeng.event.PaySuccessEvent;
import com.online.library.util.GsonUtils;
import com.online.library.util.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * Sends the WeChat order (the extra "orderInf", a PayReq as JSON) to WeChat, and hears WeChat's
 * answer, which comes back to this activity.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PayReq req = GsonUtils.fromJson(getIntent().getStringExtra("orderInf"), PayReq.class);
        // GsonUtils gives null both for a missing extra and for JSON it cannot parse, so both
        // cases end here with the failure toast and no request sent.
        if (req == null) {
            ToastUtils.showShort(getString(R.string.pay_failed));
            finish();
            return;
        }
        // The api is created and registered with the order's own appId, so the order JSON has to
        // carry it.
        api = WXAPIFactory.createWXAPI(this, req.appId);
        api.registerApp(req.appId);
        api.sendReq(req);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current for any later read; the answer itself is handled from
        // the new intent.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only ERR_OK counts as paid; cancel and every error code alike show the toast without
        // posting any event.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            EventBus.getDefault().post(new PaySuccessEvent());
        } else {
            ToastUtils.showShort(getString(R.string.pay_failed));
        }
        finish();
    }
}
