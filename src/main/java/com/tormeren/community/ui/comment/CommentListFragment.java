/*
 * Lists the comments of one article and posts new ones. onViewCreated reads the article id from
 * the arguments, sets up an adapter that binds each comment's user name, content, time text and
 * circle-cropped avatar, and then requests the first page. sendComment posts a comment and, on
 * success, reloads that page. After a post, the parent fragment, when it implements Host, is told
 * either to clear its input or to allow sending again. Both requests go through the same
 * transformer chain and are bound to this fragment's lifecycle.
 */
package com.tormeren.community.ui.comment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.tormeren.api.FavoriteArticleApi;
import com.tormeren.base.common.FZFragment;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.BaseObserver;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.base.util.RxUtils;
import com.tormeren.community.R;
import com.tormeren.data.bean.CommentBean;
import com.tormeren.data.bean.CommentDetailBean;

/**
 * 帖子的评论列表和发表评论; 发表成功后刷新列表并让帖子页清空输入
 */
public class CommentListFragment extends FZFragment {

    /** 帖子页: 发表成功后清空输入, 失败后可再次发送 */
    public interface Host {
        void clearCommentInput();

        /**
         * Empty by default, so a host need only implement clearCommentInput; sendComment calls
         * this after a failed post, right after the error toast.
         */
        default void enableSend() {
        }
    }

    /**
     * loadComments always asks for page 1 with this size, so only the first page of comments is
     * ever shown.
     */
    private static final int PAGE_SIZE = 50;

    private String articleId;
    private BaseQuickAdapter<CommentBean, BaseViewHolder> adapter;

    public static CommentListFragment newInstance(String articleId, int type, String authorId, String source) {
        CommentListFragment fragment = new CommentListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("article_id", articleId);
        bundle.putInt("type", type);
        bundle.putString("author_id", authorId);
        bundle.putString("comment_article_source", source);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.community_fragment_comment_list;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Arguments must have been set, as newInstance does; a fragment built any other way has
        // none, and this line throws.
        articleId = getArguments().getString("article_id");
        adapter = new BaseQuickAdapter<CommentBean, BaseViewHolder>(R.layout.community_item_comment, null) {
            @Override
            protected void convert(BaseViewHolder helper, CommentBean item) {
                // A comment without a user shows an empty name and hands Glide a null avatar
                // model, so the placeholder stays.
                helper.setText(R.id.tv_user_name, item.getUser() == null ? "" : item.getUser().getUsername());
                helper.setText(R.id.tv_content, item.getContent());
                helper.setText(R.id.tv_time, item.getTm_text());
                ImageView avatar = helper.getView(R.id.iv_avatar);
                Glide.with(avatar).load(item.getUser() == null ? null : item.getUser().getAvatar())
                        .placeholder(R.drawable.main_ic_default_avatar).circleCrop().into(avatar);
            }
        };
        RecyclerView list = findView(R.id.rv_comment);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.setAdapter(adapter);
        // Runs after the adapter exists, because the success callback writes into it.
        loadComments();
    }

    private void loadComments() {
        api().getComments(articleId, 1, PAGE_SIZE)
                .compose(NetSchedulers.extractData())
                .compose(NetSchedulers.commonTransformer())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new BaseObserver<CommentDetailBean>() {
                    @Override
                    public void onSuccess(CommentDetailBean detail) {
                        // Replaces the whole list, so each reload swaps the rows rather than
                        // appending to them.
                        adapter.setNewData(detail.getList());
                    }
                });
    }

    /**
     * The comment is posted to the articleId passed in, while the reload after success uses the
     * field read in onViewCreated.
     */
    public void sendComment(String articleId, String authorId, String content) {
        api().sendComment(articleId, authorId, content)
                .compose(NetSchedulers.handleResponse())
                .compose(NetSchedulers.commonTransformer())
                .compose(RxUtils.applyIo2MainSchedulers())
                .compose(bindToLifecycle())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                        // Input is cleared before the reload starts; with no parent, or a parent
                        // that is not a Host, only the reload happens.
                        if (getParentFragment() instanceof Host) {
                            ((Host) getParentFragment()).clearCommentInput();
                        }
                        loadComments();
                    }

                    @Override
                    public void onFailure(String msg, int code) {
                        ToastUtil.show(msg);
                        if (getParentFragment() instanceof Host) {
                            ((Host) getParentFragment()).enableSend();
                        }
                    }
                });
    }

    /**
     * Builds a fresh service proxy from the shared Retrofit instance on each call.
     */
    private static FavoriteArticleApi api() {
        return ApiClient.getInstance().getRetrofit().create(FavoriteArticleApi.class);
    }
}
