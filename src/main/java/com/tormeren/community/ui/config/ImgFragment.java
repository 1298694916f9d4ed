/*
 * onViewCreated reads the url argument and wires the click, and loadData loads that url into the
 * ImageView with Glide.
 */
package com.tormeren.community.ui.config;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tormeren.base.common.FZLazyFragment;
import com.tormeren.community.R;

/**
 * One pager page showing a single image url, loaded lazily in loadData; clicks go to an optional
 * listener.
 */
public class ImgFragment extends FZLazyFragment {

    private ImageView imageView;

    private String imageUrl;

    /**
     * Optional and set through setOnImgClickListener; while it is null, taps do nothing.
     */
    private ImgClickListener listener;

    public static ImgFragment newInstance(String url) {
        ImgFragment fragment = new ImgFragment();
        Bundle bundle = new Bundle();
        bundle.putString("img_url", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.community_layout_fragment_img;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            imageUrl = bundle.getString("img_url");
        }
        imageView = findView(R.id.iv_img);
        imageView.setOnClickListener(this::onImageClick);
    }

    private void onImageClick(View v) {
        if (listener != null){
            listener.onImgClick();
        }
    }

    @Override
    protected void loadData() {
        // An empty or missing url loads the placeholder itself, so the page never stays blank; a
        // url that fails to load falls back to the same placeholder.
        if (TextUtils.isEmpty(imageUrl)) {
            Glide.with(imageView).load(R.drawable.pic_banner_place_holder)
                    .error(R.drawable.pic_banner_place_holder)
                    .placeholder(R.drawable.pic_banner_place_holder).into(imageView);
        } else Glide.with(imageView).load(imageUrl).
                error(R.drawable.pic_banner_place_holder).
                placeholder(R.drawable.pic_banner_place_holder).
                into(imageView);
    }

    public void setOnImgClickListener(ImgClickListener listener) {
        this.listener = listener;
    }

    public interface ImgClickListener {
        void onImgClick();
    }
}
