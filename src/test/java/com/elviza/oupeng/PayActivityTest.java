/*
 * Robolectric tests that open PayActivity with a PayInfoParcelable and check it from the outside:
 * the product line, which pay rows show under the user preferences, and each Alipay and WeChat
 * path taken for the pay type the backend returns. Each test builds a Support, so the backend is
 * running with pay type 1, recorded requests are cleared and every EventBus event is collected.
 * Tests change the "user" preferences before calling open, because the screen reads them when it
 * is built. Network replies arrive off the main thread, so results are awaited with
 * Support.waitFor before asserting.
 */
package com.elviza.oupeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.elviza.oupeng.event.FirstPayFaildEvent;
import com.elviza.oupeng.event.PayOriginEvent;
import com.elviza.oupeng.event.PaySuccessEvent;
import com.elviza.oupeng.event.SingleLoginFinishEvent;
import com.elviza.oupeng.parcelable.PayInfoParcelable;
import com.elviza.oupeng.ui.pay.activity.PayActivity;
import com.elviza.oupeng.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import backend.BackendServer;

import java.time.Duration;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    /**
     * Rebuilt for every test in setUp; it starts the backend, resets the pay type to 1 and records
     * posted events until tearDown closes it.
     */
    private Support support;
    /**
     * Only the controller from the latest open call is kept, so controller.destroy() acts on the
     * most recently opened screen.
     */
    private ActivityController<PayActivity> controller;

    @Before
    public void setUp() throws Exception {
        support = new Support();
        // The logged-in user; the test expects this id to be sent as userId with pay orders, and
        // it also decides the "showNewVip" product text.
        Support.prefs("user").edit().putString("id", "10457").commit();
    }

    @After
    public void tearDown() {
        support.close();
    }

    /** Opens the pay screen as ARouter does for /common/pay. */
    private PayActivity open(int type, String serviceName) {
        // The arguments are, in the order the assertions read them back: service id "s1" (sent as
        // serviceId), price "30元", type, service name, present text "送7天" (shown next to Alipay)
        // and pay source "chat" (passed on to the WeChat entry screen).
        PayInfoParcelable payInfo = new PayInfoParcelable("s1", "30元", type, serviceName, "送7天", "chat");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("payParams", payInfo);
        // setup() takes the activity through create, start, resume and visible, so the views are
        // laid out and filled before the helpers read them.
        controller = Robolectric.buildActivity(PayActivity.class, intent).setup();
        return controller.get();
    }

    private static String text(PayActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int visibility(PayActivity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    private static void click(PayActivity activity, int id) {
        activity.findViewById(id).performClick();
    }

    @Test
    public void productLineFollowsTheType() {
        PayActivity activity = open(1, "100");
        assertEquals("购买100钻石", text(activity, R.id.pay_activity_tv_purchase_product));
        assertEquals("30元", text(activity, R.id.pay_activity_tv_purchase_money));
        assertEquals("购买5钥匙", text(open(3, "5"), R.id.pay_activity_tv_purchase_product));
        assertEquals("购买终身至尊会员", text(open(2, "终身"), R.id.pay_activity_tv_purchase_product));
        assertEquals("购买一个月会员", text(open(2, "一个月"), R.id.pay_activity_tv_purchase_product));

        // With "showNewVip" set and user id 10457, a one-month membership reads 至尊会员; after the id
        // changes to 10458 the plain text returns, so the flag alone is not enough.
        Support.prefs("user").edit().putBoolean("showNewVip", true).commit();
        assertEquals("购买一个月至尊会员", text(open(2, "一个月"), R.id.pay_activity_tv_purchase_product));
        Support.prefs("user").edit().putString("id", "10458").commit();
        assertEquals("购买一个月会员", text(open(2, "一个月"), R.id.pay_activity_tv_purchase_product));
    }

    @Test
    public void payRowsFollowTheSwitches() {
        PayActivity activity = open(2, "一个月");
        assertEquals(View.VISIBLE, visibility(activity, R.id.pay_activity_rl_alipay));
        assertEquals(View.VISIBLE, visibility(activity, R.id.pay_activity_rl_wx_pay));
        assertEquals(View.GONE, visibility(activity, R.id.ll_more_pay));
        assertEquals("送7天", text(activity, R.id.tv_alipay_present));

        // Preferences persist for the rest of the test, so every later open in this method sees
        // both switches.
        Support.prefs("user").edit().putBoolean("hideWeixinPay", true).putBoolean("pabTest", true).commit();
        activity = open(1, "100");
        // With both switches set, the screen starts with neither pay row and an empty present
        // text; clicking "more" reveals Alipay and hides itself.
        assertEquals(View.GONE, visibility(activity, R.id.pay_activity_rl_wx_pay));
        assertEquals(View.GONE, visibility(activity, R.id.pay_activity_rl_alipay));
        assertEquals("", text(activity, R.id.tv_alipay_present));
        click(activity, R.id.ll_more_pay);
        assertEquals(View.VISIBLE, visibility(activity, R.id.pay_activity_rl_alipay));
        assertEquals(View.GONE, visibility(activity, R.id.ll_more_pay));

        // Once Alipay is hidden as well, the "more" row stays gone, so nothing is left to reveal.
        Support.prefs("user").edit().putBoolean("hideAliPay", true).commit();
        activity = open(1, "100");
        assertEquals(View.GONE, visibility(activity, R.id.pay_activity_rl_alipay));
        assertEquals(View.GONE, visibility(activity, R.id.ll_more_pay));
    }

    @Test
    public void alipayCodeUrlOpensAViewerThenAsksForTheResult() throws Exception {
        // Pay type 2 makes the backend answer the Alipay order with a JSON object holding a
        // code_url instead of a plain order string.
        BackendServer.setPayType(2);
        PayActivity activity = open(1, "100");
        click(activity, R.id.pay_activity_rl_alipay);
        // The order request runs off the main thread, so this polls until the activity has started
        // something.
        Support.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertTrue(viewer.getDataString().startsWith("http://127.0.0.1:8090/alipay/qr?"));
        assertEquals("10457", BackendServer.received("pay/aliPayOrder").get(0).get("userId"));
        assertEquals("s1", BackendServer.received("pay/aliPayOrder").get(0).get("serviceId"));
        // The test expects the result dialog only after the main looper has moved one second ahead
        // of the viewer launch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void alipayOrderPaysThroughPayTask() throws Exception {
        // WeChat is hidden first so the assertion below can show that a failed first Alipay
        // payment brings the WeChat row back.
        Support.prefs("user").edit().putBoolean("hideWeixinPay", true).commit();
        PayActivity activity = open(1, "100");
        click(activity, R.id.pay_activity_rl_alipay);
        // Pay type 1 returns a plain order string, which goes to PayTask; with PayTask's result
        // status at "6001" the payment fails and posts FirstPayFaildEvent.
        Support.waitFor(() -> !support.events(FirstPayFaildEvent.class).isEmpty());
        assertEquals(View.VISIBLE, visibility(activity, R.id.pay_activity_rl_wx_pay));
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(support.events(PaySuccessEvent.class).isEmpty());

        // PayTask keeps this status across tests, so the finally block puts back "6001" even if
        // the wait times out.
        PayTask.setResultStatus("9000");
        try {
            click(activity, R.id.pay_activity_rl_alipay);
            Support.waitFor(() -> !support.events(PaySuccessEvent.class).isEmpty());
        } finally {
            PayTask.setResultStatus("6001");
        }
    }

    @Test
    public void weChatInAppPayGoesThroughTheEntryActivity() throws Exception {
        // Pay type 1 makes the backend answer the WeChat order with a JSON pay request, which the
        // activity hands to WXPayEntryActivity.
        PayActivity activity = open(2, "一个月");
        click(activity, R.id.pay_activity_rl_wx_pay);
        Support.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent entry = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), entry.getComponent().getClassName());
        assertEquals(2, entry.getIntExtra("type", 0));
        assertEquals("一个月", entry.getStringExtra("serviceName"));
        assertEquals("30元", entry.getStringExtra("price"));
        assertEquals("chat", entry.getStringExtra("paySource"));
        // orderInf carries the backend's weixinPayOrder JSON, whose prepayId field holds the order
        // string.
        assertTrue(entry.getStringExtra("orderInf").contains("\"prepayId\""));

        WXPayEntryActivity wx = Robolectric.buildActivity(WXPayEntryActivity.class, entry).setup().get();
        PayResp resp = new PayResp();
        // errCode -2 must only show the failure toast; the following errCode 0 must post exactly
        // one PaySuccessEvent and finish the entry screen.
        resp.errCode = -2;
        wx.onResp(resp);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(support.events(PaySuccessEvent.class).isEmpty());
        resp.errCode = 0;
        wx.onResp(resp);
        assertEquals(1, support.events(PaySuccessEvent.class).size());
        assertTrue(wx.isFinishing());
    }

    @Test
    public void weChatH5PayLoadsWithItsReferer() throws Exception {
        // Pay type 2 makes the WeChat order an H5 page: the backend returns a webUrl and a
        // referer, both on the local server.
        BackendServer.setPayType(2);
        PayActivity activity = open(1, "100");
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.wv_pay_h5));
        click(activity, R.id.pay_activity_rl_wx_pay);
        Support.waitFor(() -> web.getLastLoadedUrl() != null);
        assertTrue(web.getLastLoadedUrl().startsWith("http://127.0.0.1:8090/wxpay/h5?"));
        // The Referer header equals the backend's "referer" value, the server base URL.
        assertEquals("http://127.0.0.1:8090/", web.getLastAdditionalHttpHeaders().get("Referer"));

        WebView view = activity.findViewById(R.id.wv_pay_h5);
        // A further https page is loaded in the same WebView with the same Referer, and true tells
        // the WebView not to load it itself.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "https://wx.tenpay.com/pay?id=1"));
        assertEquals("https://wx.tenpay.com/pay?id=1", web.getLastLoadedUrl());
        assertEquals("http://127.0.0.1:8090/", web.getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(view, "weixin://wap/pay?id=1"));
        assertEquals("weixin://wap/pay?id=1", shadowOf(activity).getNextStartedActivity().getDataString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void weChatMiniProgramAndFailedRequests() throws Exception {
        // Pay type 3 returns a mini-program order (order, appid and originId), which the activity
        // reports with a toast and for which it sets the static wxApi.
        BackendServer.setPayType(3);
        PayActivity activity = open(1, "100");
        click(activity, R.id.pay_activity_rl_wx_pay);
        Support.waitFor(() -> "微信小程序支付".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(PayActivity.wxApi != null);

        // With the server stopped the order request fails and the network toast shows; finally
        // restarts the server for the tests that follow.
        BackendServer.stop();
        try {
            click(activity, R.id.pay_activity_rl_wx_pay);
            Support.waitFor(() -> "网络不给力～～".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            BackendServer.start();
        }
    }

    @Test
    public void resultDialogAndScreenEvents() {
        PayActivity activity = open(1, "100");
        // PayOriginEvent opens the result dialog, which the test expects to be 75% of the display
        // width, truncated: a 480-pixel display gives 360.
        EventBus.getDefault().post(new PayOriginEvent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        assertEquals((int) (width * 0.75), dialog.getWindow().getAttributes().width);
        // The failure button only closes the dialog and leaves the pay screen open.
        dialog.findViewById(R.id.tv_wechat_failure).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        Support.prefs("user").edit().putBoolean("hideWeixinPay", true).commit();
        activity = open(1, "100");
        // FirstPayFaildEvent shows the WeChat row even though "hideWeixinPay" is set.
        EventBus.getDefault().post(new FirstPayFaildEvent());
        assertEquals(View.VISIBLE, visibility(activity, R.id.pay_activity_rl_wx_pay));
        EventBus.getDefault().post(new PayOriginEvent());
        // The success button finishes the screen and posts one PaySuccessEvent; destroying the
        // activity afterwards must not post a second one.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_wechat_success).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, support.events(PaySuccessEvent.class).size());
        controller.destroy();
        assertEquals(1, support.events(PaySuccessEvent.class).size());

        activity = open(1, "100");
        // The back row and a SingleLoginFinishEvent each finish the screen.
        click(activity, R.id.pay_activity_rl_back);
        assertTrue(activity.isFinishing());
        activity = open(1, "100");
        EventBus.getDefault().post(new SingleLoginFinishEvent());
        assertTrue(activity.isFinishing());
    }
}
