/*
 * Shows one guide page from a drawable id and last-page flag passed as arguments. Only the last
 * page reacts to a tap: it saves guide_show=true in the sp_app preferences, routes to the
 * float-window permission screen with key_can_jump=true, and finishes the activity.
 */
package com.tormeren.qiji.ui.splash;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.alibaba.android.arouter.launcher.ARouter;
import com.blankj.utilcode.util.SPUtils;
import com.tormeren.base.common.FZFragment;
import com.tormeren.qiji.R;

public class GuideDetailFragment extends FZFragment {

    private ImageView detailImage;
    private boolean lastPage;

    public static GuideDetailFragment newInstance(@DrawableRes int imageRes, boolean lastPage) {
        GuideDetailFragment fragment = new GuideDetailFragment();
        Bundle args = new Bundle();
        args.putInt("res_id", imageRes);
        args.putBoolean("last", lastPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_layout_fragment_guide_detail;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        detailImage = findView(R.id.iv_detail);
        // Without arguments res stays 0 and lastPage stays false, so no tap handler is attached.
        @DrawableRes int res = 0;
        Bundle args = getArguments();
        if (args != null) {
            res = args.getInt("res_id");
            lastPage = args.getBoolean("last");
        }
        detailImage.setImageResource(res);
        if (lastPage) {
            detailImage.setOnClickListener(this::onFinishClick);
        }
    }

    private void onFinishClick(View view) {
        // The flag is written before the route and the finish, so it is saved even though the
        // activity then closes.
        SPUtils.getInstance("sp_app").put("guide_show", true);
        ARouter.getInstance().build("/device/open_float_window_permission")
                .withBoolean("key_can_jump", true)
                .navigation();
        activity.finish();
    }
}
