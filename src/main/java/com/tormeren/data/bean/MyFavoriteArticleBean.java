/*
 * A page of favorite articles, with the page number, total and ArticleBean list, that Android can
 * pass as a Parcelable. writeToParcel and the Parcel constructor must handle the fields in the
 * same order, and CREATOR is how the framework rebuilds an instance from a parcel.
 */
package com.tormeren.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class MyFavoriteArticleBean implements Parcelable {
    private int page;
    private int total;
    private List<ArticleBean> list;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<ArticleBean> getList() {
        return list;
    }

    public void setList(List<ArticleBean> list) {
        this.list = list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order page, total, list must match the reads in the Parcel constructor, or values
        // land in the wrong fields.
        dest.writeInt(this.page);
        dest.writeInt(this.total);
        dest.writeTypedList(this.list);
    }

    public MyFavoriteArticleBean() {
    }

    protected MyFavoriteArticleBean(Parcel in) {
        this.page = in.readInt();
        this.total = in.readInt();
        // Rebuilds the list through ArticleBean.CREATOR, which matches the format writeTypedList
        // wrote.
        this.list = in.createTypedArrayList(ArticleBean.CREATOR);
    }

    public static final Parcelable.Creator<MyFavoriteArticleBean> CREATOR = new Parcelable.Creator<MyFavoriteArticleBean>() {
        @Override
        public MyFavoriteArticleBean createFromParcel(Parcel source) {
            return new MyFavoriteArticleBean(source);
        }

        @Override
        public MyFavoriteArticleBean[] newArray(int size) {
            return new MyFavoriteArticleBean[size];
        }
    };
}
