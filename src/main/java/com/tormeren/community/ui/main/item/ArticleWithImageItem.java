/*
 * Binds an article with a picture into a feed row, showing title, update time, author and avatar,
 * a video mark, a top-rounded picture, and like and comment counts. The adapter inflates
 * getLayoutRes, createViewHolder hands off to createItemViewHolder, which looks up the views once,
 * and bindViewHolder casts the holder and calls bindItemData on every bind. Each view is set in
 * every branch, so a reused holder shows only the current article.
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

import eu.davidea.viewholders.FlexibleViewHolder;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class ArticleWithImageItem extends AbstractModelItem {
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        bindItemData(adapter, (ArticleWithImageViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return createItemViewHolder(view, adapter);
    }

    public ArticleWithImageItem(ArticleBean articleBean) {
        super(articleBean);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.community_item_article_with_image;
    }

    public ArticleWithImageViewHolder createItemViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ArticleWithImageViewHolder(view, adapter);
    }

    public void bindItemData(FlexibleAdapter<IFlexible> adapter, ArticleWithImageViewHolder holder, int position, List<Object> payloads) {
        holder.titleView.setText(((ArticleBean) getModel()).getTitle());
        holder.timeView.setText(((ArticleBean) getModel()).getUpdatetime_text());
        Glide.with(holder.avatarView).load(((ArticleBean) getModel()).getAvatar()).error(R.drawable.main_ic_default_avatar).placeholder(R.drawable.main_ic_default_avatar).circleCrop().into(holder.avatarView);
        holder.userNameView.setText(((ArticleBean) getModel()).getAuthor());

        // The video mark depends on the video file, while the picture below depends on the video
        // cover. The two checks are made separately, but both also require getVideoIndex() to be
        // 0.
        if (!TextUtils.isEmpty(((ArticleBean) getModel()).getVideo_file()) && ((ArticleBean) getModel()).getVideoIndex() == 0) {
            holder.videoMarkView.setVisibility(View.VISIBLE);
        } else {
            // Hiding the mark explicitly matters on reuse: without it, a holder that last showed a
            // video article would keep the mark visible.
            holder.videoMarkView.setVisibility(View.GONE);
        }
        //加载图片
        //视频帖
        if (!TextUtils.isEmpty(((ArticleBean) getModel()).getVideo_img()) && ((ArticleBean) getModel()).getVideoIndex() == 0) {
            // Unlike the config row, only the TOP corners are rounded by 13dp after center-crop.
            // The picture sits above the row's text, so its lower edge is left square.
            Glide.with(holder.picView)
                    .load(((ArticleBean) getModel()).getVideo_img())
                    .error(R.drawable.pic_banner_place_holder)
                    .placeholder(R.drawable.pic_banner_place_holder)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(SizeUtils.dp2px(13.0F), 0, RoundedCornersTransformation.CornerType.TOP))))
                    .into(holder.picView);
        } else if (((ArticleBean) getModel()).getImage() != null && !((ArticleBean) getModel()).getImage().isEmpty()) {
            //图片帖
            Glide.with(holder.picView)
                    .load(((ArticleBean) getModel()).getImage().get(0).getUrl())
                    .error(R.drawable.pic_banner_place_holder)
                    .placeholder(R.drawable.pic_banner_place_holder)
                    .apply(RequestOptions.bitmapTransform(new MultiTransformation<>(new CenterCrop(), new RoundedCornersTransformation(SizeUtils.dp2px(13.0F), 0, RoundedCornersTransformation.CornerType.TOP))))
                    .into(holder.picView);
        } else {
            // Neither a cover nor an image: the placeholder replaces a recycled row's picture.
            Glide.with(holder.picView).load(R.drawable.pic_banner_place_holder).into(holder.picView);
        }
        // 点赞数，评论数
        int like_number = ((ArticleBean) getModel()).getLikes();
        String likeNumberText;
        // Likes of 10000 or more become tens of thousands with one decimal and a "w" suffix. For
        // example, 25000 shows as "2.5w" and 9999 shows as "9999". The decimal mark follows the
        // default locale.
        if (like_number >= 10000) {
            likeNumberText = String.format(Locale.getDefault(), "%.1fw", like_number / 10000f);
        } else {
            likeNumberText = String.valueOf(like_number);
        }
        holder.likeNumView.setText(likeNumberText);

        int comment_number = ((ArticleBean) getModel()).getComments();
        String commentNumberText;
        // Comment counts follow the same rule as likes, so 10500 shows as "1.1w" after rounding
        // 1.05 to one decimal.
        if (comment_number >= 10000) {
            commentNumberText = String.format(Locale.getDefault(), "%.1fw", comment_number / 10000f);
        } else {
            commentNumberText = String.valueOf(comment_number);
        }
        holder.commentNumView.setText(commentNumberText);
    }

    public static class ArticleWithImageViewHolder extends FlexibleViewHolder {
        private TextView titleView, timeView, userNameView, likeNumView, commentNumView;
        private ImageView picView, avatarView, videoMarkView;

        /**
         * Views are found once here. bindItemData relies on every one of these ids existing in the
         * article-with-image layout, since it sets each view without a null check.
         */
        ArticleWithImageViewHolder(View itemView, FlexibleAdapter adapter) {
            super(itemView, adapter);
            picView = itemView.findViewById(R.id.iv_pic);
            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tv_time);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            userNameView = itemView.findViewById(R.id.tv_user_name);
            likeNumView = itemView.findViewById(R.id.tv_like_num);
            commentNumView = itemView.findViewById(R.id.tv_comment_num);
            videoMarkView = itemView.findViewById(R.id.iv_video_mark);
        }
    }
}
