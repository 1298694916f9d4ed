/*
 * Shows up to six search recommendations as fixed rows from one layout. initView looks up each
 * row's container, icon, title and category views and stores them in fields. setData hides every
 * row, then passes each list entry with its row's views to bindRow, which fills the row and makes
 * it visible. Tapping a bound row opens the detail route with that entry's id. setData reads the
 * row fields, so initView must have run before it.
 */
package com.tormeren.game.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tormeren.base.common.BaseLayoutView;
import com.tormeren.base.image.ImageLoader;
import com.tormeren.data.bean.SearchRecoBean;
import com.tormeren.game.R;

import java.util.List;

public class SearchRecoView extends BaseLayoutView {

    /**
     * Each numbered group of four fields holds one row's container, icon, title and category
     * views, in the order the rows appear in setData.
     */
    private LinearLayout row1;
    private ImageView icon1;
    private TextView title1;
    private TextView category1;

    private LinearLayout row2;
    private ImageView icon2;
    private TextView title2;
    private TextView category2;

    private LinearLayout row3;
    private ImageView icon3;
    private TextView title3;
    private TextView category3;

    private LinearLayout row4;
    private ImageView icon4;
    private TextView title4;
    private TextView category4;

    private LinearLayout row5;
    private ImageView icon5;
    private TextView title5;
    private TextView category5;

    private LinearLayout row6;
    private ImageView icon6;
    private TextView title6;
    private TextView category6;

    public SearchRecoView(Context context) {
        super(context);
    }

    public SearchRecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchRecoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SearchRecoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain every id looked up in initView, because findViewById returns
        // null for an absent id and setData would then throw on that row.
        return R.layout.main_layout_view_search_reco_view;
    }

    @Override
    protected void initView(AttributeSet attrs) {
        row1 = findViewById(R.id.ll_1);
        icon1 = findViewById(R.id.iv_icon_1);
        title1 = findViewById(R.id.tv_title_1);
        category1 = findViewById(R.id.tv_cat_1);
        row2 = findViewById(R.id.ll_2);
        icon2 = findViewById(R.id.iv_icon_2);
        title2 = findViewById(R.id.tv_title_2);
        category2 = findViewById(R.id.tv_cat_2);
        row3 = findViewById(R.id.ll_3);
        icon3 = findViewById(R.id.iv_icon_3);
        title3 = findViewById(R.id.tv_title_3);
        category3 = findViewById(R.id.tv_cat_3);
        row4 = findViewById(R.id.ll_4);
        icon4 = findViewById(R.id.iv_icon_4);
        title4 = findViewById(R.id.tv_title_4);
        category4 = findViewById(R.id.tv_cat_4);
        row5 = findViewById(R.id.ll_5);
        icon5 = findViewById(R.id.iv_icon_5);
        title5 = findViewById(R.id.tv_title_5);
        category5 = findViewById(R.id.tv_cat_5);
        row6 = findViewById(R.id.ll_6);
        icon6 = findViewById(R.id.iv_icon_6);
        title6 = findViewById(R.id.tv_title_6);
        category6 = findViewById(R.id.tv_cat_6);

    }

    /**
     * A null list throws; an empty list hides every row.
     */
    public void setData(List<SearchRecoBean> list) {
        // Rows an earlier, longer list showed are hidden; the loop shows the ones this list fills.
        for (View row : new View[] {row1, row2, row3, row4, row5, row6}) {
            // GONE rather than INVISIBLE, so unused rows take no space in the layout.
            row.setVisibility(GONE);
        }

        // Only the first six entries have a slot in the layout.
        for (int i = 0; i < list.size(); ++i) {
            SearchRecoBean model = list.get(i);
            // For example, a list of eight entries fills rows one to six, and the last two passes
            // match no branch and bind nothing.
            if (i == 0) {
                bindRow(model, row1, title1, category1, icon1);
            } else if (i == 1) {
                bindRow(model, row2, title2, category2, icon2);
            } else if (i == 2) {
                bindRow(model, row3, title3, category3, icon3);
            } else if (i == 3) {
                bindRow(model, row4, title4, category4, icon4);
            } else if (i == 4) {
                bindRow(model, row5, title5, category5, icon5);
            } else if (i == 5) {
                bindRow(model, row6, title6, category6, icon6);
            }
        }
    }

    private void bindRow(SearchRecoBean model, LinearLayout container,
                         TextView text, TextView category, ImageView icon) {
        // The row is made visible again because setData hid every row just before binding.
        container.setVisibility(VISIBLE);
        // The listener is replaced on each bind, so a tap opens the entry bound most recently, not
        // one from an earlier list.
        container.setOnClickListener(v -> openDetail(model, v));
        text.setText(model.title);
        // Only the first category is shown, and an empty category list makes get(0) throw, which
        // stops setData before it binds the later rows.
        category.setText(model.category.get(0));
        ImageLoader.getInstance().load(this, icon, model.thumb);
    }

    private static void openDetail(SearchRecoBean bean, View view) {
        // Navigation is by route path, with the entry's id passed under the key gameId, which the
        // target page must read under that same name.
        ARouter.getInstance()
                .build("/game/detail")
                .withString("gameId", bean.id).navigation();
    }

}
