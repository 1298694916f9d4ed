package com.tormeren.community.ui.main.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.b_2;
import com.bumptech.glide.request.g;
import com.tormeren.base.widget.recyclerview.adapter.AbstractModelItem;
import com.tormeren.community.R;
import com.tormeren.data.bean.CommunityGameCat;
import com.tormeren.data.bean.CommunityGameCatList;

import eu.davidea.b.b;
import eu.davidea.flexibleadapter.a_2;
import eu.davidea.flexibleadapter.c.f;

import io.reactivex.h;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

/**
 * A single feed row that holds a horizontal list of game categories, each tapping through to the
 * category page.
 */
public class CategoryItem extends AbstractModelItem {
    @Override
    public void a(a_2 adapter, RecyclerView.x holder, int i, List list) {
        bindItemData(adapter, (CategoryListViewHolder) holder, i, list);
    }

    @Override
    public RecyclerView.x b(View view, a_2 adapter) {
        return createViewHolder(view, adapter);
    }

    public CategoryItem(CommunityGameCatList communityGameCatList) {
        super(communityGameCatList);
    }

    @Override
    public int b() {
        return R.layout.community_item_category;
    }

    public CategoryListViewHolder createViewHolder(View view, a_2<f> adapter) {
        return new CategoryListViewHolder(view, adapter);
    }

    public void bindItemData(a_2<f> adapter, CategoryListViewHolder holder, int i, List<Object> list) {
        // Each CommunityGameCat is wrapped in a CategorySingleItem, gathered into one list and
        // handed to the inner adapter in one step; a failure leaves the inner list as it was.
        h.a(((CommunityGameCatList) getModel()).gameCatList)
                .c(CategoryItem::createSingleItem)
                .m()
                .r_()
                .a(values -> setCategories(holder, values), CategoryItem::onLoadError);
    }

    private static CategorySingleItem createSingleItem(CommunityGameCat category) {
        return new CategorySingleItem(category);
    }

    private static void setCategories(CategoryListViewHolder holder, List values) {
        holder.categoryAdapter.a(values);
    }

    private static void onLoadError(Throwable throwable){
        // 加载失败时不做处理
    }

    /**
     * Non-static so it can act as the inner adapter's item-click listener through a_2.j.
     */
    public class CategoryListViewHolder extends b implements a_2.j {
        private RecyclerView recyclerView;
        private a_2 categoryAdapter;

        CategoryListViewHolder(View itemView, a_2 adapter) {
            super(itemView, adapter);
            recyclerView = itemView.findViewById(R.id.rv_category);
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // The inner adapter starts with no items; setCategories fills it on each bind.
            categoryAdapter = new a_2(null, this);
            recyclerView.setAdapter(categoryAdapter);
            androidx.recyclerview.widget.g dividerItemDecoration = new androidx.recyclerview.widget.g(itemView.getContext(), LinearLayoutManager.HORIZONTAL);
            dividerItemDecoration.a(androidx.core.content.b.a(itemView.getContext(), R.drawable.community_shape_divider_category_list_item));
            recyclerView.a(dividerItemDecoration);
        }

        /**
         * Returns true only when the tapped item is a category, after opening
         * "/community/category" with the chosen category and the source label.
         */
        @Override
        public boolean a(View view, int position) {
            // The inner adapter is asked for the item, not the outer one, because position comes
            // from the horizontal list.
            f item = categoryAdapter.f(position);
            if(item instanceof CategorySingleItem){
                CommunityGameCat selectedCat = (CommunityGameCat)((CategorySingleItem) item).getModel();
                com.alibaba.android.arouter.a.a.a()
                        .a("/community/category")
                        .withString("comment_article_source", "社区")
                        .withParcelable("game_cat",selectedCat)
                        .navigation();
                return true;
            }
            return false;
        }
    }

    //类别item
    private static class CategorySingleItem extends AbstractModelItem {
        @Override
        public void a(a_2 adapter, RecyclerView.x holder, int i, List list) {
            bindItemData(adapter, (CategorySingleViewHolder) holder, i, list);
        }

        @Override
        public RecyclerView.x b(View view, a_2 adapter) {
            return createViewHolder(view, adapter);
        }

        public CategorySingleItem(CommunityGameCat communityGameCat) {
            super(communityGameCat);
        }

        @Override
        public int b() {
            return R.layout.community_item_article_category_single;
        }

        public CategorySingleViewHolder createViewHolder(View view, a_2<f> adapter) {
            return new CategorySingleViewHolder(view, adapter);
        }

        public void bindItemData(a_2<f> adapter, CategorySingleViewHolder holder, int i, List<Object> list) {
            b_2.a(holder.iconView)
                    .a(((CommunityGameCat) getModel()).icon_image)
                    .a(R.drawable.community_pic_default_category)
                    .b(R.drawable.community_pic_default_category)
                    .a(g.b(new RoundedCornersTransformation(25, 0, RoundedCornersTransformation.CornerType.ALL)))
                    .a(holder.iconView);
            holder.titleView.setText(((CommunityGameCat) getModel()).title);
        }

        class CategorySingleViewHolder extends b {
            private ImageView iconView;
            private TextView titleView;

            CategorySingleViewHolder(View itemView, a_2 adapter) {
                super(itemView, adapter);
                iconView = itemView.findViewById(R.id.iv_category);
                titleView = itemView.findViewById(R.id.tv_category);
            }
        }
    }
}
