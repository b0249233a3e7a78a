package com.elviza.oupeng.ui.pay.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.elviza.oupeng.R;
import com.elviza.oupeng.event.FirstPayFaildEvent;
import com.elviza.oupeng.event.PaySuccessEvent;
import com.online.library.util.ToastUtils;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Pays an Alipay order through the Alipay SDK.
 */
public class PayOrderManager {
    /** Alipay's resultStatus of a paid order. */
    private static final String PAID = "9000";
    private static final PayOrderManager INSTANCE = new PayOrderManager();

    public static PayOrderManager getInstance() {
        return INSTANCE;
    }

    /**
     * Pays orderInfo off the main thread. A paid order posts PaySuccessEvent; any other answer
     * posts FirstPayFaildEvent and says so.
     */
    public void startAliPay(final Context context, final String orderInfo, String serviceName, String price, int type,
                            String paySource) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            Map<String, String> result = new PayTask((Activity) context).payV2(orderInfo, true);
            final boolean paid = PAID.equals(result.get("resultStatus"));
            main.post(() -> {
                if (paid) {
                    EventBus.getDefault().post(new PaySuccessEvent());
                } else {
                    EventBus.getDefault().post(new FirstPayFaildEvent());
                    ToastUtils.showShort(context.getString(R.string.pay_failed));
                }
            });
        }).start();
    }
}
