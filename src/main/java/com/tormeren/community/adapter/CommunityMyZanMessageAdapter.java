/*
 * Binds each liked post in a BaseQuickAdapter list to its row: title, author, update time text and
 * a circular avatar.
 */
package com.tormeren.community.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.community.R;
import com.tormeren.data.bean.ArticleBean;

import java.util.List;

/**
 * 我点赞过的帖子: 标题、作者头像和名字、时间
 */
public class CommunityMyZanMessageAdapter extends BaseQuickAdapter<ArticleBean, BaseViewHolder> {

    public CommunityMyZanMessageAdapter(Context context, int layoutResId, List<ArticleBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ArticleBean item) {
        helper.setText(R.id.tv_title, item.getTitle());
        helper.setText(R.id.tv_user_name, item.getAuthor());
        helper.setText(R.id.tv_time, item.getUpdatetime_text());
        ImageView avatar = helper.getView(R.id.iv_avatar);
        // Glide.with(avatar) ties the load to the view's lifecycle, shows the default avatar until
        // the image arrives, and crops the result to a circle.
        Glide.with(avatar).load(item.getAvatar()).placeholder(R.drawable.main_ic_default_avatar).circleCrop().into(avatar);
    }
}
