/*
 * Binds a text-only article into a feed row, showing title, description, update time, author with
 * a round avatar, and like and comment counts. The adapter inflates getLayoutRes, builds the
 * holder through createViewHolder and createItemViewHolder, and on each bind bindViewHolder casts
 * the holder and calls bindItemData, which overwrites every view with the current model's values.
 */
package com.tormeren.community.ui.main.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.tormeren.base.widget.recyclerview.adapter.AbstractModelItem;
import com.tormeren.community.R;
import com.tormeren.data.bean.ArticleBean;

import eu.davidea.viewholders.FlexibleViewHolder;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import java.util.List;
import java.util.Locale;

public class ArticleWithoutImageItem extends AbstractModelItem {
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        bindItemData(adapter, (ArticleWithoutImageViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return createItemViewHolder(view, adapter);
    }

    public ArticleWithoutImageItem(ArticleBean articleBean) {
        super(articleBean);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.community_item_article_without_image;
    }

    public ArticleWithoutImageViewHolder createItemViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new ArticleWithoutImageViewHolder(view, adapter);
    }

    /**
     * Every field is read fresh through getModel() on each bind. No image or video field is
     * consulted, so the row looks the same whether or not the article has media.
     */
    public void bindItemData(FlexibleAdapter<IFlexible> adapter, ArticleWithoutImageViewHolder holder, int position, List<Object> payloads) {
        holder.titleView.setText(((ArticleBean) getModel()).getTitle());
        holder.descriptionView.setText(((ArticleBean) getModel()).getDescription());
        holder.timeView.setText(((ArticleBean) getModel()).getUpdatetime_text());
        Glide.with(holder.avatarView).load(((ArticleBean) getModel()).getAvatar()).error(R.drawable.main_ic_default_avatar).placeholder(R.drawable.main_ic_default_avatar).circleCrop().into(holder.avatarView);
        holder.userNameView.setText(((ArticleBean) getModel()).getAuthor());
        // 点赞数，评论数
        int like_number = ((ArticleBean) getModel()).getLikes();
        String likeNumberText;
        // Likes of 10000 or more show one decimal in units of ten thousand with a "w" suffix. For
        // example, 31000 shows as "3.1w", and anything below 10000 is shown exactly.
        if (like_number >= 10000) {
            likeNumberText = String.format(Locale.getDefault(), "%.1fw", like_number / 10000f);
        } else {
            likeNumberText = String.valueOf(like_number);
        }
        holder.likeNumView.setText(likeNumberText);

        int comment_number = ((ArticleBean) getModel()).getComments();
        String commentNumberText;
        if (comment_number >= 10000) {
            // Comments use the same scaling as likes. For example, 10000 shows as "1.0w".
            commentNumberText = String.format(Locale.getDefault(), "%.1fw", comment_number / 10000f);
        } else {
            commentNumberText = String.valueOf(comment_number);
        }
        holder.commentNumView.setText(commentNumberText);
    }

    public static class ArticleWithoutImageViewHolder extends FlexibleViewHolder {
        private TextView titleView, descriptionView, timeView, userNameView, likeNumView, commentNumView;
        private ImageView avatarView;

        /**
         * The holder keeps only one image view, the avatar, matching the text-only layout. Every
         * id looked up here must exist in that layout, because bindItemData sets each view without
         * checking.
         */
        ArticleWithoutImageViewHolder(View itemView, FlexibleAdapter adapter) {
            super(itemView, adapter);
            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tv_time);
            avatarView = itemView.findViewById(R.id.iv_avatar);
            userNameView = itemView.findViewById(R.id.tv_user_name);
            likeNumView = itemView.findViewById(R.id.tv_like_num);
            commentNumView = itemView.findViewById(R.id.tv_comment_num);
            descriptionView = itemView.findViewById(R.id.tv_description);
        }
    }
}
