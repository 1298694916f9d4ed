/*
 * Pages through an article's images and videos with one fragment per item. A video item becomes a
 * VideoFragment given its url and cover, and any other item becomes an ImgFragment given its url;
 * setData swaps the items and notifies the pager.
 */
package com.tormeren.community.ui.config;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.tormeren.data.bean.ContentAddBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子的图片和视频: 每项一页, 图片为 ImgFragment, 视频为 VideoFragment
 */
public class ImageVideoAdapter extends FragmentStatePagerAdapter {

    private final List<ContentAddBean> data = new ArrayList<>();

    public ImageVideoAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    /**
     * The list must not be null; its elements are copied into this adapter's own list, so later
     * changes to the caller's list are not seen.
     */
    public void setData(List<ContentAddBean> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        ContentAddBean bean = data.get(position);
        return bean.video ? VideoFragment.newInstance(bean.url, bean.videoCover) : ImgFragment.newInstance(bean.url);
    }

    @Override
    public int getCount() {
        return data.size();
    }
}
