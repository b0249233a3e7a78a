/*
 * Connects a PayActivity's nine view fields to the views under a source view and releases them
 * again.
 */
package com.elviza.oupeng.ui.pay.activity;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elviza.oupeng.R;

public class PayActivity_ViewBinding implements Unbinder {
  private PayActivity target;

  /**
   * Each id is looked up under source and cast to its field's type; findRequiredViewAsType fails,
   * naming the quoted field, if a view is missing or of another type.
   */
  public PayActivity_ViewBinding(PayActivity target, View source) {
    this.target = target;

    target.rlAlipay = Utils.findRequiredViewAsType(source, R.id.pay_activity_rl_alipay, "field 'rlAlipay'", RelativeLayout.class);
    target.rlWeChatPay = Utils.findRequiredViewAsType(source, R.id.pay_activity_rl_wx_pay, "field 'rlWeChatPay'", RelativeLayout.class);
    target.rlBack = Utils.findRequiredViewAsType(source, R.id.pay_activity_rl_back, "field 'rlBack'", RelativeLayout.class);
    target.tvService = Utils.findRequiredViewAsType(source, R.id.pay_activity_tv_purchase_product, "field 'tvService'", TextView.class);
    target.tvMoney = Utils.findRequiredViewAsType(source, R.id.pay_activity_tv_purchase_money, "field 'tvMoney'", TextView.class);
    target.tvAliPresent = Utils.findRequiredViewAsType(source, R.id.tv_alipay_present, "field 'tvAliPresent'", TextView.class);
    target.ivMorePay = Utils.findRequiredViewAsType(source, R.id.iv_more_pay, "field 'ivMorePay'", ImageView.class);
    target.llMorePay = Utils.findRequiredViewAsType(source, R.id.ll_more_pay, "field 'llMorePay'", LinearLayout.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.wv_pay_h5, "field 'webView'", WebView.class);
  }

  @Override
  public void unbind() {
    PayActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target reference is cleared before the fields, so a second unbind throws
    // IllegalStateException; after that, every view field is set to null.
    this.target = null;

    target.rlAlipay = null;
    target.rlWeChatPay = null;
    target.rlBack = null;
    target.tvService = null;
    target.tvMoney = null;
    target.tvAliPresent = null;
    target.ivMorePay = null;
    target.llMorePay = null;
    target.webView = null;
  }
}
