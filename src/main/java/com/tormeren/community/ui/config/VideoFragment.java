/*
 * Shows one video in a JZVideo standard player with a cover image. newInstance stores the video
 * and cover URLs as arguments, and onViewCreated reads them back and finds the player view.
 * loadData, the lazy-load hook, then sets up the player and loads the cover, so it needs
 * onViewCreated to have run first. Playback is released whenever the fragment pauses or stops.
 */
package com.tormeren.community.ui.config;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.jzvd.JZVideoPlayerStandard;

import com.bumptech.glide.Glide;
import com.tormeren.base.common.FZLazyFragment;
import com.tormeren.community.R;

public class VideoFragment extends FZLazyFragment {

    private String videoUrl;
    private String coverUrl;
    private JZVideoPlayerStandard player;

    public static VideoFragment newInstance(String videoUrl, String coverUrl) {
        VideoFragment fragment = new VideoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("video_url", videoUrl);
        bundle.putString("video_cover", coverUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.community_layout_fragment_video;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            videoUrl = arguments.getString("video_url");
            coverUrl = arguments.getString("video_cover");
        }
        player = findView(R.id.jz_video_player_standard);
    }

    @Override
    protected void loadData() {
        // Passes the URL read in onViewCreated, screen mode 0 and an empty title.
        player.setUp(videoUrl, 0, "");
        // A null or empty cover URL loads the placeholder drawable directly instead of requesting
        // an empty URL.
        if (TextUtils.isEmpty(coverUrl)) {
            Glide.with(this).load(R.drawable.pic_banner_place_holder).into(player.thumbImageView);
        } else {
            Glide.with(this).load(coverUrl).placeholder(R.drawable.pic_banner_place_holder).into(player.thumbImageView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // releaseAllVideos is static, so it acts on whatever JZ player is active, not only this
        // fragment's player.
        JZVideoPlayerStandard.releaseAllVideos();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        JZVideoPlayerStandard.releaseAllVideos();
    }

}
