/*
 * Copies PublishArticleActivity's launch Intent extras into its strategyId and article fields
 * whenever ARouter inject is called on that activity.
 */
package com.tormeren.community.ui.send.article;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.data.bean.ArticleBean;

public class PublishArticleActivity$$ARouter$$Autowired implements ISyringe {
  private SerializationService serializationService;

  @Override
  public void inject(Object target) {
    serializationService = ARouter.getInstance().navigation(SerializationService.class);
    PublishArticleActivity substitute = (PublishArticleActivity)target;
    // If the strategy-id extra is missing, the field keeps its current value, which is 0 unless
    // set earlier.
    substitute.strategyId = substitute.getIntent().getIntExtra("community_send_strategy_id", substitute.strategyId);
    // A missing article extra leaves article null.
    substitute.article = (ArticleBean) substitute.getIntent().getParcelableExtra("community_send_config_article");
  }
}
