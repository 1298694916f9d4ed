/*
 * Shows one feed row that contains a horizontal, scrollable strip of game categories. On each
 * bind, the model's category list is mapped through RxJava into CategorySingleItem objects,
 * gathered into a single list, and handed to the nested FlexibleAdapter owned by the row's holder.
 * That inner adapter is created once per holder, and each bind replaces its whole data set. The
 * holder is also the inner adapter's click listener, so tapping a category opens the category
 * screen with that category attached.
 */
package com.tormeren.community.ui.main.item;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.tormeren.base.widget.recyclerview.adapter.AbstractModelItem;
import com.tormeren.community.R;
import com.tormeren.data.bean.CommunityGameCat;
import com.tormeren.data.bean.CommunityGameCatList;

import eu.davidea.viewholders.FlexibleViewHolder;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import eu.davidea.flexibleadapter.items.IFlexible;

import io.reactivex.Observable;

import java.util.List;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class CategoryItem extends AbstractModelItem {
    @Override
    public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        bindItemData(adapter, (CategoryListViewHolder) holder, position, payloads);
    }

    @Override
    public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return createItemViewHolder(view, adapter);
    }

    public CategoryItem(CommunityGameCatList communityGameCatList) {
        super(communityGameCatList);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.community_item_category;
    }

    public CategoryListViewHolder createItemViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
        return new CategoryListViewHolder(view, adapter);
    }

    public void bindItemData(FlexibleAdapter<IFlexible> adapter, CategoryListViewHolder holder, int position, List<Object> payloads) {
        // With no scheduler given, the chain runs synchronously on the binding thread, so the
        // inner list is replaced before bind returns. An empty category list still reaches
        // setCategories as an empty list and clears the strip.
        Observable.fromIterable(((CommunityGameCatList) getModel()).gameCatList)
                .map(CategoryItem::createSingleItem)
                .toList()
                .toObservable()
                .subscribe(values -> setCategories(holder, values), CategoryItem::onLoadError);
    }

    private static CategorySingleItem createSingleItem(CommunityGameCat category) {
        return new CategorySingleItem(category);
    }

    /**
     * The list arrives untyped from toList, and updateDataSet swaps it in as the inner adapter's
     * full contents.
     */
    private static void setCategories(CategoryListViewHolder holder, List values) {
        holder.categoryAdapter.updateDataSet(values);
    }

    /**
     * When the chain fails, setCategories is never called, so the inner adapter keeps whatever
     * data it held before.
     */
    private static void onLoadError(Throwable throwable){
        // 加载失败时不做处理
    }

    /**
     * Non-static so it can act as the inner adapter's item-click listener through FlexibleAdapter.OnItemClickListener.
     */
    public class CategoryListViewHolder extends FlexibleViewHolder implements FlexibleAdapter.OnItemClickListener {
        private RecyclerView recyclerView;
        /**
         * Owned by this holder and reused across binds. Only its data set changes.
         */
        private FlexibleAdapter categoryAdapter;

        CategoryListViewHolder(View itemView, FlexibleAdapter adapter) {
            super(itemView, adapter);
            recyclerView = itemView.findViewById(R.id.rv_category);
            recyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            // Starts with no items, and registers this holder as the item-click listener.
            categoryAdapter = new FlexibleAdapter(null, this);
            recyclerView.setAdapter(categoryAdapter);
            // The drawable divider is placed between the horizontal category cells.
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(itemView.getContext(), LinearLayoutManager.HORIZONTAL);
            dividerItemDecoration.setDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.community_shape_divider_category_list_item));
            recyclerView.addItemDecoration(dividerItemDecoration);
        }

        @Override
        public boolean onItemClick(View view, int position) {
            // The position comes from the inner adapter, so the lookup uses categoryAdapter rather
            // than the outer feed adapter.
            IFlexible item = categoryAdapter.getItem(position);
            if(item instanceof CategorySingleItem){
                CommunityGameCat selectedCat = (CommunityGameCat)((CategorySingleItem) item).getModel();
                // Navigation passes a fixed source label and the chosen category as a Parcelable,
                // so CommunityGameCat must implement Parcelable for withParcelable to accept it.
                // The method returns true only after navigation is started for a category item,
                // and false otherwise.
                ARouter.getInstance()
                        .build("/community/category")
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
        public void bindViewHolder(FlexibleAdapter<IFlexible> adapter, RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
            bindItemData(adapter, (CategorySingleViewHolder) holder, position, payloads);
        }

        @Override
        public RecyclerView.ViewHolder createViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            return createItemViewHolder(view, adapter);
        }

        /**
         * Wraps one category for the inner strip. The outer row creates one per entry in
         * gameCatList.
         */
        public CategorySingleItem(CommunityGameCat communityGameCat) {
            super(communityGameCat);
        }

        @Override
        public int getLayoutRes() {
            return R.layout.community_item_article_category_single;
        }

        public CategorySingleViewHolder createItemViewHolder(View view, FlexibleAdapter<IFlexible> adapter) {
            return new CategorySingleViewHolder(view, adapter);
        }

        /**
         * The icon's corners are rounded by a radius of 25 given directly in pixels, not converted
         * from dp as the article rows do. The default category picture shows while loading and on
         * failure.
         */
        public void bindItemData(FlexibleAdapter<IFlexible> adapter, CategorySingleViewHolder holder, int position, List<Object> payloads) {
            Glide.with(holder.iconView)
                    .load(((CommunityGameCat) getModel()).icon_image)
                    .error(R.drawable.community_pic_default_category)
                    .placeholder(R.drawable.community_pic_default_category)
                    .apply(RequestOptions.bitmapTransform(new RoundedCornersTransformation(25, 0, RoundedCornersTransformation.CornerType.ALL)))
                    .into(holder.iconView);
            holder.titleView.setText(((CommunityGameCat) getModel()).title);
        }

        class CategorySingleViewHolder extends FlexibleViewHolder {
            private ImageView iconView;
            private TextView titleView;

            /**
             * Looks up the icon and title views once for each cell in the strip.
             */
            CategorySingleViewHolder(View itemView, FlexibleAdapter adapter) {
                super(itemView, adapter);
                iconView = itemView.findViewById(R.id.iv_category);
                titleView = itemView.findViewById(R.id.tv_category);
            }
        }
    }
}
