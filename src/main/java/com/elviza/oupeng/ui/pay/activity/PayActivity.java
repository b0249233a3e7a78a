/*
 * Shows a purchase screen for the product in payInfo and starts an Alipay or WeChat payment for
 * it. initData fills the product and price text, initView chooses which pay rows are visible from
 * UserPreference flags, and initListener sends taps to onClick. A tap asks ApiService for an
 * order, and the server's type field picks the route: hand the order to PayOrderManager or
 * WXPayEntryActivity, open an external URL, load an H5 page in the embedded WebView, or launch a
 * WeChat mini program. The redirect routes end in a result dialog whose buttons also go through
 * onClick; the success button posts PaySuccessEvent and closes the screen.
 */
package com.elviza.oupeng.ui.pay.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.RotateAnimation;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.elviza.oupeng.R;
import com.elviza.oupeng.router.Router;
import com.elviza.oupeng.base.BaseApplication;
import com.elviza.oupeng.base.BaseFragmentActivity;
import com.elviza.oupeng.common.StatusBarHelper;
import com.elviza.oupeng.data.api.ApiCallback;
import com.elviza.oupeng.data.api.ApiService;
import com.elviza.oupeng.data.model.AliPayOrder;
import com.elviza.oupeng.data.model.AlipayInfo;
import com.elviza.oupeng.data.model.WeChatInfo;
import com.elviza.oupeng.data.preference.UserPreference;
import com.elviza.oupeng.event.FirstPayFaildEvent;
import com.elviza.oupeng.event.PayOriginEvent;
import com.elviza.oupeng.event.PaySuccessEvent;
import com.elviza.oupeng.event.SingleLoginFinishEvent;
import com.elviza.oupeng.parcelable.PayInfoParcelable;
import com.elviza.oupeng.ui.pay.manager.PayOrderManager;
import com.elviza.oupeng.wxapi.WXPayEntryActivity;
import com.online.library.net.NetUtil;
import com.online.library.util.GsonUtils;
import com.online.library.util.ToastUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 描述：支付界面
 */
@Route(path = "/common/pay")
@SuppressLint("SetJavaScriptEnabled")
public class PayActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG = "PayActivity";
    @BindView(R.id.pay_activity_rl_alipay)
    RelativeLayout rlAlipay;

    @BindView(R.id.pay_activity_rl_wx_pay)
    RelativeLayout rlWeChatPay;

    @BindView(R.id.pay_activity_rl_back)
    RelativeLayout rlBack;

    @BindView(R.id.pay_activity_tv_purchase_product)
    TextView tvService;

    @BindView(R.id.pay_activity_tv_purchase_money)
    TextView tvMoney;

    @BindView(R.id.tv_alipay_present)
    TextView tvAliPresent;

    @BindView(R.id.iv_more_pay)
    ImageView ivMorePay;

    @BindView(R.id.ll_more_pay)
    LinearLayout llMorePay;

    @BindView(R.id.wv_pay_h5)
    WebView webView;

    /**
     * Filled from the "payParams" intent extra by the generated syringe; initData and initView
     * read it without a null check, so the screen needs that extra.
     */
    @Autowired(name = "payParams")
    PayInfoParcelable payInfo;
    /**
     * Copied from payInfo.serviceId in initData and sent with both order requests; it stays empty
     * until then.
     */
    private String serviceId = "";
    /**
     * Parity of the last digit of the user id; together with UserPreference.isShowNewVip it picks
     * which VIP suffix a type-2 product shows.
     */
    private boolean isOddUser;
    private TextView wechatSuccessView;
    private TextView wechatFailureView;
    /**
     * Shared by showH5PayDialog and initPayDialog; the result-button cases in onClick dismiss
     * whichever dialog it holds at that moment.
     */
    AlertDialog dialog;
    /**
     * Static, so it outlives this activity; each launchMiniProgram call replaces it with an API
     * object for the server-supplied appId.
     */
    public static IWXAPI wxApi;

    @Override
    protected int getLayoutId() {
        // Router.inject runs here, before the layout id is returned; payInfo must be filled before
        // initData and initView dereference it.
        Router.inject(this);
        return R.layout.activity_pay;
    }

    @Override
    protected boolean setupStatusBar() {
        StatusBarHelper.setStatusBar(this, StatusBarHelper.getStatusBarMode(this));
        return false;
    }

    @Override
    protected void initOther() {

    }

    @Override
    protected void initData(Parcelable savedInstanceState) {
        String id = UserPreference.getId();
        // Expects the id to end in a decimal digit. Example: id "10457" gives "7", and 7 % 2 == 1,
        // so isOddUser is true; an id ending in "4" gives false.
        if (Integer.valueOf(id.substring(id.length() - 1)) % 2 == 0) {
            isOddUser = false;
        } else {
            isOddUser = true;
        }

        serviceId = payInfo.serviceId;
        //设置界面
        tvMoney.setText(payInfo.price);
        // Types 1, 2 and 3 each append a different suffix resource after buy + serviceName; any
        // other type leaves tvService as the layout set it. For type 2 the lifetime product
        // (serviceName "终身") always gets buy_vip_1, while other products get it only for odd users
        // when the new-VIP flag is on.
        if (payInfo.type == 2) {
            if ("终身".equals(payInfo.serviceName)) {
                tvService.setText(getString(R.string.buy) + payInfo.serviceName + getString(R.string.buy_vip_1));
            } else {
                tvService.setText(getString(R.string.buy) + payInfo.serviceName + (UserPreference.isShowNewVip() && isOddUser ? getString(R.string.buy_vip_1) : getString(R.string.buy_vip)));
            }
        } else if (payInfo.type == 1) {
            tvService.setText(getString(R.string.buy) + payInfo.serviceName + getString(R.string.dialog_unit_ask_gift));
        } else if (payInfo.type == 3) {
            tvService.setText(getString(R.string.buy) + payInfo.serviceName + getString(R.string.key));
        }

    }

    @Override
    protected void initView() {
        // The H5 WeChat page loaded by loadH5Pay runs in this WebView and needs JavaScript and DOM
        // storage.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        //判断支付渠道
        //微信隐藏
        if (UserPreference.isHideWeinxinPay()) {
            // Hiding WeChat also hides the more-pay row; the Alipay checks below run afterwards
            // and can make that row visible again.
            rlWeChatPay.setVisibility(View.GONE);
            llMorePay.setVisibility(View.GONE);
        }
        //支付宝隐藏
        if (UserPreference.isHideAliPay()) {
            llMorePay.setVisibility(View.GONE);
            rlAlipay.setVisibility(View.GONE);
        } else {
            //支付宝显示
            //判断是否开启支付宝实验
            if (UserPreference.isPabTest()) {
                // Experiment mode: Alipay starts collapsed behind the more-pay row, which on tap
                // hides itself and reveals the Alipay row.
                llMorePay.setVisibility(View.VISIBLE);
                rlAlipay.setVisibility(View.GONE);
                // Rotates the arrow 90 degrees about its centre; with repeat count 1 it plays
                // twice, 10 ms each, and setFillAfter keeps it at 90 degrees.
                RotateAnimation animation = new RotateAnimation(0, 90, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(10); //动画时间为10毫秒
                animation.setRepeatCount(1);
                animation.setFillAfter(true);
                ivMorePay.setAnimation(animation);
                ivMorePay.startAnimation(animation);
                llMorePay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llMorePay.setVisibility(View.GONE);
                        rlAlipay.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                llMorePay.setVisibility(View.GONE);
                rlAlipay.setVisibility(View.VISIBLE);
            }

            //vip显示部分
            if (!TextUtils.isEmpty(payInfo.price)) {
                // The Alipay promo text is set only for VIP products (type 2) with a non-empty
                // price, and only when Alipay is not hidden.
                if (payInfo.type == 2)
                    tvAliPresent.setText(payInfo.serviceDescTwo);


            }
        }
    }

    @Override
    protected void initListener() {
        // The back row and both pay rows share onClick, which dispatches on the view id.
        rlAlipay.setOnClickListener(this);
        rlBack.setOnClickListener(this);
        rlWeChatPay.setOnClickListener(this);
    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected boolean isNeedNetwork() {
        return true;
    }

    @Override
    protected void onNetTypeChanged(NetUtil.NetType curType) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_activity_rl_alipay:
                //请求支付宝支付订单
                ApiService.requestAliPayOrder(UserPreference.getId(), serviceId, new ApiCallback<AlipayInfo>() {
                    @Override
                    public void onSuccess(AlipayInfo dataEntity, boolean isCache) {
                        // A null entity is ignored without feedback. Only type "2" with a parsed
                        // order carrying a code_url leaves the app; every other case hands the raw
                        // order string to PayOrderManager.
                        if (dataEntity != null) {
                            if (!TextUtils.isEmpty(dataEntity.type)&&dataEntity.type.equals("2")){
                                // For type "2" the order field holds JSON, which GsonUtils turns
                                // into an AliPayOrder so its code_url can be read.
                                AliPayOrder aliPayOrder = GsonUtils.fromJson(dataEntity.getAliPayOrder(), AliPayOrder.class);
                                if (aliPayOrder!=null&&!TextUtils.isEmpty(aliPayOrder.getCode_url())){
                                    // Opens code_url in whatever app handles it, then shows the
                                    // result dialog 1000 ms later through a Handler on this
                                    // thread.
                                    Uri uri = Uri.parse(aliPayOrder.getCode_url());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            showH5PayDialog();
                                        }
                                    },1000);
                                }else{
                                    PayOrderManager.getInstance().startAliPay(context, dataEntity.getAliPayOrder(), payInfo.serviceName, payInfo.price, payInfo.type, payInfo.paySource);
                                }

                            }else{
                                PayOrderManager.getInstance().startAliPay(context, dataEntity.getAliPayOrder(), payInfo.serviceName, payInfo.price, payInfo.type, payInfo.paySource);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String msg, boolean isCache) {
                        ToastUtils.showShort( "网络不给力～～");
                    }
                });
                break;
            case R.id.pay_activity_rl_back:
                finish();
                break;
            case R.id.pay_activity_rl_wx_pay:
                requestWeChatPay();
                break;
            // The two result cases come from buttons inside the dialogs built by showH5PayDialog
            // and initPayDialog, so dialog is already set whenever they fire.
            case R.id.tv_wechat_failure:
                dialog.dismiss();
                break;
            case R.id.tv_wechat_success:
                dialog.dismiss();

                //发送支付成功的通知
                EventBus.getDefault().post(new PaySuccessEvent());
                // Only the success button closes the screen; the failure button just dismisses the
                // dialog and leaves the pay options in place.
                finish();
                break;
            default:
                break;
        }
    }


    /**
     * 显示h5支付弹框
     */
    private void showH5PayDialog() {
        // Builds a new dialog on each call and stores it in dialog, the field that the result
        // clicks dismiss, after dismissing the one that an earlier redirect showed.
        if (dialog != null) {
            dialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_wechat_h5_pay, null);
        TextView wechatSuccessView = view.findViewById(R.id.tv_wechat_success);
        TextView wechatFailureView = view.findViewById(R.id.tv_wechat_failure);
        wechatSuccessView.setOnClickListener(this);
        wechatFailureView.setOnClickListener(this);
        builder.setView(view);
        dialog = builder.create();
        dialog.setCancelable(true);
        dialog.show();

        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        // Width is 75% of the display width, truncated to int; on a 1080-pixel-wide display that
        // is 810. The attributes are applied after show().
        p.width = (int) (d.getWidth() * 0.75);
        dialog.getWindow().setAttributes(p);

    }

    /**
     * 加载h5支付界面
     * @param referer
     * @param url
     */
    private void loadH5Pay(final String referer, String url) {
        // The Referer from the order response is sent with this first load and again with each
        // wx.tenpay.com redirect below.
        Map<String, String> extraHeaders = new HashMap<String, String>(); // 自定义Map对象
        extraHeaders.put("Referer", referer);
        webView.loadUrl(url, extraHeaders);

        // The client is installed after loadUrl has started; the anonymous class captures referer
        // so it can reuse it for redirects.
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    if (url.startsWith("weixin://wap/pay?")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        showH5PayDialog();
                        return true;
                    } else if (url.startsWith("https://wx.tenpay.com")) {
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("Referer", referer);
                        view.loadUrl(url, extraHeaders);
                        showH5PayDialog();
                        return true;
                    }
                } catch (Exception e) {
                    ToastUtils.showShort( "请先安装微信");
                    return true;
                }
                // Any other URL loads in the same WebView without extra headers; because every
                // path returns true, the WebView never navigates on its own.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书无效时不继续加载
                handler.cancel();
            }
        });

    }

    /**
     * 请求微信支付订单
     */
    private void requestWeChatPay() {
        ApiService.requestWeChatPayOrder(UserPreference.getId(), serviceId, new ApiCallback<WeChatInfo>() {
            @Override
            public void onSuccess(WeChatInfo dataEntity, boolean isCache) {
                if (dataEntity != null) {
                    // type picks the route: "1" forwards the order and product details to
                    // WXPayEntryActivity, "2" loads an H5 page in the embedded WebView, and "3"
                    // launches a mini program; a null entity or any other type does nothing.
                    String type = dataEntity.getType();
                    if (!TextUtils.isEmpty(type) && "1".equals(type)) {
                        Intent intent = new Intent(PayActivity.this, WXPayEntryActivity.class);
                        intent.putExtra("type", payInfo.type);
                        intent.putExtra("serviceName", payInfo.serviceName);
                        intent.putExtra("price", payInfo.price);
                        intent.putExtra("orderInf", dataEntity.getWeixinPayOrder());
                        intent.putExtra("paySource", payInfo.paySource);
                        startActivity(intent);
                    } else if (!TextUtils.isEmpty(type) && "2".equals(type)) {
                        // H5 payment needs both a referer and a web URL; if either is missing, a
                        // toast is shown and nothing loads.
                        if (TextUtils.isEmpty(dataEntity.getReferer())) {
                            ToastUtils.showShort( "网络不给力～");
                            return;
                        } else {
                            if (TextUtils.isEmpty(dataEntity.getWebUrl())) {
                                ToastUtils.showShort( "网络不给力～");
                                return;
                            }
                        }
                        loadH5Pay(dataEntity.getReferer(), dataEntity.getWebUrl());
                    } else if (!TextUtils.isEmpty(type) && "3".equals(type)) {
                        ToastUtils.showShort( "微信小程序支付");
                        // The mini program needs the order string, the app id and the origin id;
                        // if any of them is empty, only a toast follows the one above.
                        if (TextUtils.isEmpty(dataEntity.getWeixinPayOrder()) || TextUtils.isEmpty(dataEntity.getAppid()) || TextUtils.isEmpty(dataEntity.getOriginId())) {
                            ToastUtils.showShort( "网络不给力～～～");
                        } else {
                            launchMiniProgram(dataEntity.getAppid(), dataEntity.getWeixinPayOrder(), dataEntity.getOriginId());
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg, boolean isCache) {
                ToastUtils.showShort( "网络不给力～～");
            }
        });
    }

    /**
     * 小程序支付
     *
     * @param appId      appId
     * @param webUrlPath 服务器返回的支付参数
     * @param userName   微信小程序原始id
     */
    public void launchMiniProgram(String appId, String webUrlPath, String userName) {
        // Creates a new API object on each call against the application context and keeps it in
        // the static wxApi.
        wxApi = WXAPIFactory.createWXAPI(BaseApplication.getContext(), appId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // 填小程序原始id
        // webUrlPath becomes the query string of the confirm page path. Example: "a=1&b=2" gives
        // "page/component/confirm/index?a=1&b=2".
        req.path = "page/component/confirm/index?" + webUrlPath;                  //拉起小程序页面的可带参路径
        // Targets the released build of the mini program.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        wxApi.sendReq(req);
    }

    @Subscribe
    public void onEvent(SingleLoginFinishEvent event) {
        // Closes this screen whenever a SingleLoginFinishEvent is delivered.
        finish();
    }

    @Subscribe
    public void onEvent(FirstPayFaildEvent event) {
        // On a FirstPayFaildEvent the more-pay row is hidden and the WeChat row is shown, even if
        // initView had hidden WeChat.
        llMorePay.setVisibility(View.GONE);
        rlWeChatPay.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the result dialog into the shared dialog field and the two button fields without
     * showing it; unlike showH5PayDialog, it does not dismiss an earlier dialog first.
     */
    private void initPayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_wechat_h5_pay, null);
        wechatSuccessView = view.findViewById(R.id.tv_wechat_success);
        wechatFailureView = view.findViewById(R.id.tv_wechat_failure);
        wechatSuccessView.setOnClickListener(this);
        wechatFailureView.setOnClickListener(this);
        builder.setView(view);
        dialog = builder.create();
        dialog.setCancelable(true);
    }

    @Subscribe
    public void onEvent(PayOriginEvent event) {
        // Each PayOriginEvent builds a fresh dialog, shows it, and then sizes it to 75% of the
        // display width, the same way showH5PayDialog does.
        initPayDialog();
        dialog.show();

        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = dialog.getWindow().getAttributes();
        p.width = (int) (d.getWidth() * 0.75);
        dialog.getWindow().setAttributes(p);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected View getLoadingView() {
        return null;
    }
}
