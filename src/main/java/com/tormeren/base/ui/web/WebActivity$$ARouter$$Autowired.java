/*
 * Copies the "web_url" and "web_title" string extras from the target WebActivity's intent into its
 * public fields whenever ARouter injects it.
 */
package com.tormeren.base.ui.web;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;

public class WebActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    WebActivity substitute = (WebActivity)target;
    // An absent extra leaves the field null.
    substitute.webUrl = substitute.getIntent().getStringExtra("web_url");
    substitute.webTitle = substitute.getIntent().getStringExtra("web_title");
  }
}
