/*
 * Describes one category entry with an id, text fields, image fields and a list of nav entries,
 * built from JSON and carried between Android components as a Parcelable. Each class's
 * writeToParcel and its protected Parcel constructor handle the same fields in the same order. The
 * outer class hands the nav elements to NavBean through its CREATOR.
 */
package com.tormeren.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class CommunityGameCat implements Parcelable {
    public int id;
    public String title;
    public String icon_image;
    public String bg_image;
    public String sub_title;
    public String type;
    /**
     * May be null. writeTypedList then writes a length of -1, and createTypedArrayList reads back
     * null, so the field does not become an empty list.
     */
    public List<NavBean> nav;

    @Override
    public String toString() {
        // Prints only the size of nav, not its entries: three entries show as "nav=3", and a null
        // list shows as "nav=null".
        return "CommunityGameCat{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", icon_image='" + icon_image + '\'' +
                ", bg_image='" + bg_image + '\'' +
                ", sub_title='" + sub_title + '\'' +
                ", type='" + type + '\'' +
                ", nav=" + (nav != null ? nav.size() : null) +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.title);
        dest.writeString(this.icon_image);
        dest.writeString(this.bg_image);
        dest.writeString(this.sub_title);
        dest.writeString(this.type);
        dest.writeTypedList(this.nav);
    }

    public CommunityGameCat() {
    }

    protected CommunityGameCat(Parcel in) {
        this.id = in.readInt();
        this.title = in.readString();
        this.icon_image = in.readString();
        this.bg_image = in.readString();
        this.sub_title = in.readString();
        this.type = in.readString();
        this.nav = in.createTypedArrayList(NavBean.CREATOR);
    }

    public static final Parcelable.Creator<CommunityGameCat> CREATOR = new Parcelable.Creator<CommunityGameCat>() {
        @Override
        public CommunityGameCat createFromParcel(Parcel source) {
            return new CommunityGameCat(source);
        }

        @Override
        public CommunityGameCat[] newArray(int size) {
            return new CommunityGameCat[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Holds the ints id, strategy_id and type and the string name, parceled in declaration order
     * as int, int, string, int. Its Parcel constructor reads them back in that same order.
     */
    public static class NavBean implements Parcelable {
        public int id;
        public int strategy_id;
        public String name;
        public int type;

        @Override
        public String toString() {
            return "NavBean{" +
                    "id=" + id +
                    ", strategy_id=" + strategy_id +
                    ", name='" + name + '\'' +
                    ", type=" + type +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.id);
            dest.writeInt(this.strategy_id);
            dest.writeString(this.name);
            dest.writeInt(this.type);
        }

        public NavBean() {
        }

        protected NavBean(Parcel in) {
            this.id = in.readInt();
            this.strategy_id = in.readInt();
            this.name = in.readString();
            this.type = in.readInt();
        }

        public static final Parcelable.Creator<NavBean> CREATOR = new Parcelable.Creator<NavBean>() {
            @Override
            public NavBean createFromParcel(Parcel source) {
                return new NavBean(source);
            }

            @Override
            public NavBean[] newArray(int size) {
                return new NavBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }
}
