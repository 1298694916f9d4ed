/*
 * Binds an article that carries configuration details into one feed row, showing its title, game
 * name, model name, download count, author name and avatar, a device icon and a cover picture.
 * FlexibleAdapter inflates the layout from getLayoutRes and builds the holder through
 * createViewHolder, which hands off to createItemViewHolder. Each time the row is shown or reused,
 * bindViewHolder casts the holder and hands off to bindItemData. Every one of the eight views is
 * set on each bind, so a recycled holder never keeps text or images from an earlier article.
 */
package com.tormeren.community.ui.main.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.tormeren.base.widget.recyclerview.adapter.AbstractModelItem;
import com.tormeren.community.R;
import com.tormeren.data.bean.ArticleBean;
import com.tormeren.data.bean.CfgInfoBean;

import eu.davidea.viewholders.FlexibleViewHolder;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ArticleWithConfigItem extends AbstractModelItem {
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        // The cast holds only because createViewHolder below always builds an
        // ArticleWithConfigViewHolder for this item.
        bindItemData(adapter, (ArticleWithConfigViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return createItemViewHolder(view, adapter);
    }

    public ArticleWithConfigItem(ArticleBean articleBean) {
        super(articleBean);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.community_item_article_with_config;
    }

    public ArticleWithConfigViewHolder createItemViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ArticleWithConfigViewHolder(view, adapter);
    }

    /**
     * Reads every field through getModel() with a cast to ArticleBean. getCfgInfo() is
     * dereferenced three times without a check, so an article bound here must carry non-null
     * config info.
     */
    public void bindItemData(FlexibleAdapter<IFlexible> adapter, ArticleWithConfigViewHolder holder, int position, List<Object> payloads) {
        holder.titleView.setText(((ArticleBean) getModel()).getTitle());
        holder.gameNameView.setText(((ArticleBean) getModel()).getCfgInfo().getGameName());
        holder.platformNameView.setText(((ArticleBean) getModel()).getCfgInfo().getModelName());
        int downnum = ((ArticleBean) getModel()).getCfgInfo().getDownnum();
        String downnumText;
        // Counts of 10000 or more are shown in units of ten thousand with one decimal and a "w"
        // suffix. For example, 12345 / 10000f is 1.2345, which shows as "1.2w", while 9999 stays
        // "9999". Because the default locale is used, some locales print a comma as the decimal
        // mark, for example "1,2w".
        if (downnum >= 10000) {
            downnumText = String.format(Locale.getDefault(), "%.1fw", downnum / 10000f);
        } else {
            downnumText = String.valueOf(downnum);
        }
        holder.downloadStatusView.setText(downnumText);
        holder.userNameView.setText(((ArticleBean) getModel()).getUsername());
        // The default avatar shows while the image loads and again if loading fails. circleCrop
        // makes the image round.
        Glide.with(holder.avatarView).load(((ArticleBean) getModel()).getAvatar()).error(R.drawable.main_ic_default_avatar).placeholder(R.drawable.main_ic_default_avatar).circleCrop().into(holder.avatarView);
        // The config's version value is mapped to a local device type. Types 1 and 2 pick the
        // keyboard and half-grip icons, and any other result, including an unexpected one, falls
        // through to the whole-grip icon.
        int localDeviceType = CfgInfoBean.convertNetDeviceTypeToLocal(((ArticleBean) getModel()).getCfgInfo().getVersion());
        int deviceRes;
        switch (localDeviceType) {
            case 1://键鼠版
                deviceRes = R.drawable.community_device_gamepad_keyboard;
                break;
            case 2://半握版
                deviceRes = R.drawable.community_device_gamepad_half;
                break;
            default://全握版
                deviceRes = R.drawable.community_device_gamepad_whole;
        }
        holder.deviceIconView.setImageResource(deviceRes);
        //加载图片
        //视频帖
        if (!TextUtils.isEmpty(((ArticleBean) getModel()).getVideo_img()) && ((ArticleBean) getModel()).getVideoIndex() == 0) {
            // The video cover is used only when it is non-empty and getVideoIndex() is 0.
            // Otherwise the first image of the image list is tried. The transformations run in
            // order: center-crop to the view first, then round all four corners by 13dp, so the
            // rounded corners land on the final visible edges.
            Glide.with(holder.picView)
                    .load(((ArticleBean) getModel()).getVideo_img())
                    .placeholder(R.drawable.pic_banner_place_holder)
                    .error(R.drawable.pic_banner_place_holder)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(SizeUtils.dp2px(13.0F), 0, RoundedCornersTransformation.CornerType.ALL))))
                    .into(holder.picView);
        } else if (((ArticleBean) getModel()).getImage() != null && !((ArticleBean) getModel()).getImage().isEmpty()) {
            //图片帖
            Glide.with(holder.picView)
                    .load(((ArticleBean) getModel()).getImage().get(0).getUrl())
                    .placeholder(R.drawable.pic_banner_place_holder)
                    .error(R.drawable.pic_banner_place_holder)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(SizeUtils.dp2px(13.0F), 0, RoundedCornersTransformation.CornerType.ALL))))
                    .into(holder.picView);
        } else {
            // With no cover and no image, the placeholder itself is loaded through the same crop
            // and rounding. This replaces a recycled row's old picture and keeps the same rounded
            // look.
            Glide.with(holder.picView)
                    .load(R.drawable.pic_banner_place_holder)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(SizeUtils.dp2px(13.0F), 0, RoundedCornersTransformation.CornerType.ALL))))
                    .into(holder.picView);
        }

    }

    public static class ArticleWithConfigViewHolder extends FlexibleViewHolder {
        private TextView titleView, gameNameView, platformNameView, userNameView, downloadStatusView;
        private ImageView avatarView, deviceIconView, picView;

        /**
         * Looks up all views once per holder, so each later bind only sets values on them.
         */
        ArticleWithConfigViewHolder(View itemView, FlexibleAdapter adapter) {
            super(itemView, adapter);
            titleView = itemView.findViewById(R.id.tv_title);
            gameNameView = itemView.findViewById(R.id.tv_game_name);
            platformNameView = itemView.findViewById(R.id.tv_platform_name);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            deviceIconView = itemView.findViewById(R.id.iv_device);
            picView = itemView.findViewById(R.id.iv_pic);
            userNameView = itemView.findViewById(R.id.tv_user_name);
            downloadStatusView = itemView.findViewById(R.id.tv_download_status);
        }
    }
}
