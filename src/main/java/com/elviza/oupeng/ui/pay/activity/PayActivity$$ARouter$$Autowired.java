/*
 * Fills the target PayActivity's payInfo field from the "payParams" Parcelable extra of its
 * launching intent. The target is cast without a check, so inject must only be given a
 * PayActivity.
 */
package com.elviza.oupeng.ui.pay.activity;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class PayActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PayActivity substitute = (PayActivity)target;
    substitute.payInfo = substitute.getIntent().getParcelableExtra("payParams");
    
  }
}
