/*
 * Like button for a post. It shows an active or normal icon and, when a logged-in user taps it,
 * sends a like request for the article and author set through setPrizeTarget. Icons come from the
 * psv_icon_active and psv_icon_normal attributes and fall back to the module's prize drawables.
 * Only a successful response changes the state; the listener then receives the new value, which
 * ConfigViewFragment uses to update its count.
 */
package com.tormeren.community.ui.config;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.StringUtils;
import com.tormeren.UserSession;
import com.tormeren.api.FavoriteArticleApi;
import com.tormeren.base.common.BaseCustomView;
import com.tormeren.base.common.ToastUtil;
import com.tormeren.base.net.ApiClient;
import com.tormeren.base.net.ApiObserver;
import com.tormeren.base.net.BaseResponse;
import com.tormeren.base.net.NetSchedulers;
import com.tormeren.base.util.RxUtils;
import com.tormeren.community.R;

public class PrizeStateView extends BaseCustomView {

    private ImageView stateImage;

    private int normalIconRes;

    private int activeIconRes;

    private String articleId;

    private String authorId;

    private boolean active;

    private ActiveChangeListener listener;

    public PrizeStateView(Context context) {
        super(context);
    }

    public PrizeStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PrizeStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PrizeStateView(Context context, AttributeSet attrs, int defStyleAttr,
                          int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.community_layout_view_prize;
    }

    @Override
    protected void initView(AttributeSet attrs) {
        stateImage = findViewById(R.id.iv_prize_state);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.PrizeStateView);
        // Defaults apply when an attribute is absent; recycle releases the TypedArray once both
        // ids are read.
        if (a != null) {
            activeIconRes = a.getResourceId(R.styleable.PrizeStateView_psv_icon_active, R.drawable.community_ic_prize);
            normalIconRes = a.getResourceId(R.styleable.PrizeStateView_psv_icon_normal, R.drawable.community_ic_prize_normal);
            a.recycle();
        }

        setOnClickListener(this::onStateClick);
    }

    private void onStateClick(View v) {
        // Logged-out users are sent to the login page, and no request is made.
        if (!UserSession.getInstance().isLoggedIn()){
            ARouter.getInstance().build("/login/login").navigation();
        }else {
            requestPrize();
        }
    }

    /**
     * Changes only the icon and the flag and does not notify the listener, so setting the initial
     * state never changes the host's count.
     */
    public void setActive(boolean active) {
        this.active = active;
        if (this.active) {
            stateImage.setImageResource(activeIconRes);
        } else {
            stateImage.setImageResource(normalIconRes);
        }
    }

    public void setPrizeTarget(String articleId, String userId, String authorId) {
        this.articleId = articleId;
        this.authorId = authorId;
    }

    public void requestPrize() {
        // Returns when already liked or before a target is set, so repeated taps send no request
        // and a like cannot be undone from this view.
        if (active || StringUtils.isEmpty(articleId) || StringUtils.isEmpty(authorId)) {
            return;
        }

        // Authors cannot like their own post; they get a toast instead.
        if (TextUtils.equals(authorId, UserSession.getInstance().getUserId())) {
            ToastUtil.show(getContext().getString(R.string.can_not_prize_self));
            return;
        }

        ApiClient.getInstance().getRetrofit().create(FavoriteArticleApi.class).likeArticle(articleId, UserSession.getInstance().getUserId(), authorId)
                .compose(NetSchedulers.handleResponse())
                .compose(NetSchedulers.commonTransformer())
                .compose(RxUtils.applyIo2MainSchedulers())
                .subscribe(new ApiObserver<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse) {
                        // Flips the flag, redraws the icon and then notifies the listener, so the
                        // count shown by the host changes only after the server accepts the like.
                        active = !active;
                        setActive(active);
                        if (listener != null) {
                            listener.onActive(active);
                        }
                    }


                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }

                    @Override
                    public void onFinish(boolean isLast) {
                        super.onFinish(isLast);
                    }
                });
    }

    public void setOnStateChangeListener(ActiveChangeListener listener) {
        this.listener = listener;
    }

    public interface ActiveChangeListener {
        void onActive(boolean isActive);
    }
}
