/*
 * Binds a chosen image or video in the picker list: it loads a thumbnail, shows the video mark
 * only for videos, and registers the remove button as a child click for the adapter to handle.
 */
package com.tormeren.community.ui.send;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.provider.BaseItemProvider;
import com.tormeren.community.R;
import com.tormeren.data.bean.BaseAddBean;
import com.tormeren.data.bean.ContentAddBean;

/**
 * 已选的一张图片或一个视频 (本地文件或已上传的网址), 右上角删除
 */
public class AddVideoItemProvider extends BaseItemProvider<BaseAddBean, BaseViewHolder> {

    @Override
    public int viewType() {
        return BaseAddBean.TYPE_CONTENT;
    }

    @Override
    public int layout() {
        return R.layout.community_item_add_content;
    }

    @Override
    public void convert(BaseViewHolder helper, BaseAddBean data, int position) {
        // Items of the content type must be ContentAddBean, or this cast throws.
        ContentAddBean bean = (ContentAddBean) data;
        // A local path is preferred; without one, a video shows its cover when present, and
        // anything else loads its url.
        Object source = bean.path != null ? bean.path : bean.video && bean.videoCover != null ? bean.videoCover : bean.url;
        ImageView image = helper.getView(R.id.iv_img);
        Glide.with(image).load(source).placeholder(R.drawable.pic_banner_place_holder).into(image);
        helper.setVisible(R.id.iv_video_mark, bean.video);
        helper.addOnClickListener(R.id.iv_remove);
    }
}
