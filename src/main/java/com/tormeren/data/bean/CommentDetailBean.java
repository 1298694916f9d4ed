/*
 * Holds one page of comment data together with a host comment and a small article record. The data
 * is read from JSON through Gson annotations and passed between Android components as a
 * Parcelable. The outer bean carries the paging numbers, the comment list, the host comment and
 * the article. Each nested bean flattens its own fields into the parcel when the outer
 * writeToParcel reaches it, and is rebuilt through its CREATOR when the outer Parcel constructor
 * reads it back. Every writeToParcel and its matching protected Parcel constructor must handle
 * fields in the same order and with the same types, because a parcel carries no field names.
 */
package com.tormeren.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CommentDetailBean implements Parcelable, Serializable {

    private int page;
    private int total;
    /**
     * May be null, and stays null after a parcel round trip: writeTypedList writes a length of -1
     * for a null list, and createTypedArrayList returns null when it reads that length.
     */
    private List<CommentBean> list;

    /**
     * Both references may be null: writeParcelable records a null marker, and readParcelable
     * returns null for it.
     */
    private ArticleBean article;
    private FloorHostBean floorHost;

    public ArticleBean getArticle() {
        return article;
    }

    public void setArticle(ArticleBean article) {
        this.article = article;
    }

    public FloorHostBean getFloorHost() {
        return floorHost;
    }

    public void setFloorHost(FloorHostBean floorHost) {
        this.floorHost = floorHost;
    }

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

    public List<CommentBean> getList() {
        return list;
    }

    public void setList(List<CommentBean> list) {
        this.list = list;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written as page, total, floorHost, list, article, which is not their
        // declaration order. The Parcel constructor reads exactly this sequence, so a new field
        // must be added at the same position in both methods.
        dest.writeInt(this.page);
        dest.writeInt(this.total);
        // writeParcelable stores the class name ahead of the fields, so the reader must supply a
        // class loader that can resolve FloorHostBean.
        dest.writeParcelable(this.floorHost, flags);
        // writeTypedList stores a count and then each element's fields without class names, so the
        // reader must supply CommentBean.CREATOR to rebuild the elements.
        dest.writeTypedList(this.list);
        dest.writeParcelable(this.article, flags);
    }

    /**
     * Leaves the ints at 0 and the references at null until setters or Gson fill them.
     */
    public CommentDetailBean() {
    }

    /**
     * Reads in the exact order writeToParcel wrote. For example, a parcel that begins with the
     * ints 3 and 40 yields page 3 and total 40. Reading floorHost before total would misinterpret
     * every following byte.
     */
    protected CommentDetailBean(Parcel in) {
        this.page = in.readInt();
        this.total = in.readInt();
        // FloorHostBean's class loader lets readParcelable resolve the class name that
        // writeParcelable stored.
        this.floorHost = in.readParcelable(FloorHostBean.class.getClassLoader());
        this.list = in.createTypedArrayList(CommentBean.CREATOR);
        this.article = in.readParcelable(ArticleBean.class.getClassLoader());
    }

    /**
     * Android locates this public static final field named CREATOR to rebuild the bean. newArray
     * returns an array filled with nulls.
     */
    public static final Creator<CommentDetailBean> CREATOR = new Creator<CommentDetailBean>() {
        @Override
        public CommentDetailBean createFromParcel(Parcel source) {
            return new CommentDetailBean(source);
        }

        @Override
        public CommentDetailBean[] newArray(int size) {
            return new CommentDetailBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    /**
     * Gson fills type from the JSON key article_type and Id from info_id, while is_comment uses
     * its own field name as the key under Gson's default naming.
     */
    public static class ArticleBean implements Parcelable {
        @SerializedName("article_type")
        private int type;
        private int is_comment;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getIs_comment() {
            return is_comment;
        }

        public void setIs_comment(int is_comment) {
            this.is_comment = is_comment;
        }

        public int getId() {
            return Id;
        }

        public void setId(int id) {
            Id = id;
        }

        /**
         * Declared after its accessors, but Gson still fills it from the info_id key, and it is
         * parceled third.
         */
        @SerializedName("info_id")
        private int Id;

        /**
         * Returns true only when type equals 2. When the article_type key is absent, type stays 0
         * and this returns false.
         */
        public boolean isConfigArticle() {
            return type == 2;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.type);
            dest.writeInt(this.is_comment);
            dest.writeInt(this.Id);
        }

        public ArticleBean() {

        }

        protected ArticleBean(Parcel in) {
            this.type = in.readInt();
            this.is_comment = in.readInt();
            this.Id = in.readInt();
        }

        public static final Parcelable.Creator<ArticleBean> CREATOR = new Parcelable.Creator<ArticleBean>() {
            @Override
            public ArticleBean createFromParcel(Parcel source) {
                return new ArticleBean(source);
            }

            @Override
            public ArticleBean[] newArray(int size) {
                return new ArticleBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * Most fields are held as strings exactly as parsed, while is_comment, weight, isDel and
     * status are ints. user nests a UserBean that is parceled inline.
     */
    public static class FloorHostBean implements Parcelable, Serializable {
        private String id;
        private String info_id;
        private String parent_id;
        private String replied_comment_id;
        private String content;
        private String from_userid;
        private String floor;
        private String zan;
        private String dislike;
        private String tm;
        private UserBean user;
        private String tm_text;
        private String is_zan;
        private String is_dislike;
        private int is_comment;
        private int weight;
        /**
         * Gson fills this from the JSON key is_del_by_op.
         */
        @SerializedName("is_del_by_op")
        private int isDel;

        public int getWeight() {
            return weight;
        }

        public void setWeight(int weight) {
            this.weight = weight;
        }

        public int getIsDel() {
            return isDel;
        }

        public void setIsDel(int isDel) {
            this.isDel = isDel;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        /**
         * Declared after its accessors, but it is still the last value written to and read from
         * the parcel.
         */
        private int status;

        public int getIs_comment() {
            return is_comment;
        }

        public void setIs_comment(int is_comment) {
            this.is_comment = is_comment;
        }

        public String getIs_zan() {
            return is_zan;
        }

        public void setIs_zan(String is_zan) {
            this.is_zan = is_zan;
        }

        public String getIs_dislike() {
            return is_dislike;
        }

        public void setIs_dislike(String is_dislike) {
            this.is_dislike = is_dislike;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getInfo_id() {
            return info_id;
        }

        public void setInfo_id(String info_id) {
            this.info_id = info_id;
        }

        public String getParent_id() {
            return parent_id;
        }

        public void setParent_id(String parent_id) {
            this.parent_id = parent_id;
        }

        public String getReplied_comment_id() {
            return replied_comment_id;
        }

        public void setReplied_comment_id(String replied_comment_id) {
            this.replied_comment_id = replied_comment_id;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getFrom_userid() {
            return from_userid;
        }

        public void setFrom_userid(String from_userid) {
            this.from_userid = from_userid;
        }

        public String getFloor() {
            return floor;
        }

        public void setFloor(String floor) {
            this.floor = floor;
        }

        public String getZan() {
            return zan;
        }

        public void setZan(String zan) {
            this.zan = zan;
        }

        public String getDislike() {
            return dislike;
        }

        public void setDislike(String dislike) {
            this.dislike = dislike;
        }

        public String getTm() {
            return tm;
        }

        public void setTm(String tm) {
            this.tm = tm;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        public String getTm_text() {
            return tm_text;
        }

        public void setTm_text(String tm_text) {
            this.tm_text = tm_text;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.id);
            dest.writeString(this.info_id);
            dest.writeString(this.parent_id);
            dest.writeString(this.replied_comment_id);
            dest.writeString(this.content);
            dest.writeString(this.from_userid);
            dest.writeString(this.floor);
            dest.writeString(this.zan);
            dest.writeString(this.dislike);
            dest.writeString(this.tm);
            // A null user is written as a null marker and read back as null.
            dest.writeParcelable(this.user, flags);
            dest.writeString(this.tm_text);
            dest.writeString(this.is_zan);
            dest.writeString(this.is_dislike);
            dest.writeInt(this.is_comment);
            dest.writeInt(this.isDel);
            dest.writeInt(this.weight);
            dest.writeInt(this.status);
        }

        public FloorHostBean() {
        }

        /**
         * Mirrors writeToParcel value by value. Swapping, for example, the isDel and weight reads
         * would silently exchange the two values, since both are ints.
         */
        protected FloorHostBean(Parcel in) {
            this.id = in.readString();
            this.info_id = in.readString();
            this.parent_id = in.readString();
            this.replied_comment_id = in.readString();
            this.content = in.readString();
            this.from_userid = in.readString();
            this.floor = in.readString();
            this.zan = in.readString();
            this.dislike = in.readString();
            this.tm = in.readString();
            // UserBean's class loader lets readParcelable resolve the nested class name stored by
            // writeParcelable.
            this.user = in.readParcelable(UserBean.class.getClassLoader());
            this.tm_text = in.readString();
            this.is_zan = in.readString();
            this.is_dislike = in.readString();
            this.is_comment = in.readInt();
            this.isDel = in.readInt();
            this.weight = in.readInt();
            this.status = in.readInt();
        }

        public static final Parcelable.Creator<FloorHostBean> CREATOR = new Parcelable.Creator<FloorHostBean>() {
            @Override
            public FloorHostBean createFromParcel(Parcel source) {
                return new FloorHostBean(source);
            }

            @Override
            public FloorHostBean[] newArray(int size) {
                return new FloorHostBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Holds six strings that are written and read in declaration order. Because writeString
         * and readString preserve null, a missing field comes back null rather than empty.
         */
        public static class UserBean implements Parcelable, Serializable {
            private String avatar;
            private String username;
            private String mobile;
            private String gender;
            private String username_text;
            private String to_username;

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public String getUsername() {
                return username;
            }

            public void setUsername(String username) {
                this.username = username;
            }

            public String getMobile() {
                return mobile;
            }

            public void setMobile(String mobile) {
                this.mobile = mobile;
            }

            public String getGender() {
                return gender;
            }

            public void setGender(String gender) {
                this.gender = gender;
            }

            public String getUsername_text() {
                return username_text;
            }

            public void setUsername_text(String username_text) {
                this.username_text = username_text;
            }

            public String getTo_username() {
                return to_username;
            }

            public void setTo_username(String to_username) {
                this.to_username = to_username;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.avatar);
                dest.writeString(this.username);
                dest.writeString(this.mobile);
                dest.writeString(this.gender);
                dest.writeString(this.username_text);
                dest.writeString(this.to_username);
            }

            public UserBean() {
            }

            /**
             * Reads avatar, username, mobile, gender, username_text and to_username in the same
             * order that writeToParcel wrote them.
             */
            protected UserBean(Parcel in) {
                this.avatar = in.readString();
                this.username = in.readString();
                this.mobile = in.readString();
                this.gender = in.readString();
                this.username_text = in.readString();
                this.to_username = in.readString();
            }

            public static final Creator<UserBean> CREATOR = new Creator<UserBean>() {
                @Override
                public UserBean createFromParcel(Parcel source) {
                    return new UserBean(source);
                }

                @Override
                public UserBean[] newArray(int size) {
                    return new UserBean[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }
        }
    }
}
