/*
 * Models one comment read from a JSON payload. The author's details sit in the nested UserBean,
 * and the replies are a list of further CommentBean objects, so one instance can carry a whole
 * reply tree. Fields are named after their JSON keys, and Gson's SerializedName renames one of
 * them. The class can also travel as an Android Parcel. writeToParcel flattens every field in a
 * fixed order. The Parcel constructor, reached through CREATOR, reads them back in that same order
 * and recurses into user and child.
 */
package com.tormeren.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CommentBean implements Parcelable, Serializable {
    /**
     * id :
     * info_id :
     * parent_id :
     * content :
     * from_userid :
     * floor :
     * zan :
     * dislike :
     * tm :
     * tm_text :
     * user : {"avatar":"","username":"","gender":"","to_username":""}
     * child : [{"id":"","info_id":"","parent_id":"","content":"","from_userid":"","floor":"","zan":"","dislike":"","tm":"","tm_text":"","user":{"avatar":"","username":"","gender":"","to_username":""}}]
     */

    private String id;
    private String info_id;
    private String parent_id;
    private String content;
    private String from_userid;
    private String floor;
    /**
     * zan is the only count held as an int. dislike, floor and replay_num stay Strings, so any
     * arithmetic on them needs parsing first.
     */
    private int zan;
    private String dislike;
    private String tm;
    private String tm_text;
    private UserBean user;
    private String replay_num;
    private String is_zan;
    private String is_dislike;
    /**
     * Replies nest recursively and may be null. Both toString and the Parcel path walk this list
     * all the way down.
     */
    private List<CommentBean> child;
    private int weight;

    /**
     * Gson binds this field from the JSON key is_del_by_op instead of the field name. Every other
     * field is matched by its own name.
     */
    @SerializedName("is_del_by_op") private int isDel;
    private int status;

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

    public String getTm_text() {
        return tm_text;
    }

    public void setTm_text(String tm_text) {
        this.tm_text = tm_text;
    }

    public List<CommentBean> getChild() {
        return child;
    }

    public void setChild(List<CommentBean> child) {
        this.child = child;
    }

    /**
     * Author details attached to a comment. It also carries mobile and username_text, which the
     * sample above does not list.
     */
    public static class UserBean implements Parcelable, Serializable {
        /**
         * avatar : ""
         * username : ""
         * gender : ""
         * to_username : ""
         */

        private String avatar;
        private String username;
        private String mobile;
        private String gender;
        private String username_text;
        private String to_username;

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

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The six strings are written in a fixed order that the Parcel constructor below reads
         * back one for one. Reordering either side alone shifts every value into the wrong field.
         */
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
         * Reads must mirror writeToParcel exactly, for example avatar first and to_username last.
         */
        protected UserBean(Parcel in) {
            this.avatar = in.readString();
            this.username = in.readString();
            this.mobile = in.readString();
            this.gender = in.readString();
            this.username_text = in.readString();
            this.to_username = in.readString();
        }

        /**
         * Android looks up this static field by name when it rebuilds a UserBean, as
         * readParcelable does in CommentBean.
         */
        public static final Parcelable.Creator<UserBean> CREATOR = new Parcelable.Creator<UserBean>() {
            @Override
            public UserBean createFromParcel(Parcel source) {
                return new UserBean(source);
            }

            @Override
            public UserBean[] newArray(int size) {
                return new UserBean[size];
            }
        };
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public int getZan() {
        return zan;
    }

    public void setZan(int zan) {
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

    public String getReplay_num() {
        return replay_num;
    }

    public void setReplay_num(String replay_num) {
        this.replay_num = replay_num;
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

    /**
     * user prints in Object's default form because UserBean does not override toString. child
     * prints every reply in full, recursively, so a deep thread gives a long string.
     */
    @Override public String toString() {
        return "CommentBean{"
                + "id='"
                + id
                + '\''
                + ", info_id='"
                + info_id
                + '\''
                + ", parent_id='"
                + parent_id
                + '\''
                + ", content='"
                + content
                + '\''
                + ", from_userid='"
                + from_userid
                + '\''
                + ", floor='"
                + floor
                + '\''
                + ", zan="
                + zan
                + ", dislike='"
                + dislike
                + '\''
                + ", tm='"
                + tm
                + '\''
                + ", tm_text='"
                + tm_text
                + '\''
                + ", user="
                + user
                + ", replay_num='"
                + replay_num
                + '\''
                + ", is_zan='"
                + is_zan
                + '\''
                + ", is_dislike='"
                + is_dislike
                + '\''
                + ", child="
                + child
                + ", weight="
                + weight
                + ", isDel="
                + isDel
                + ", status="
                + status
                + '}';
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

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

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This field order is the Parcel layout. The constructor below reads the same 18 values in the
     * same sequence, so a new field needs a write and a read at matching positions.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.info_id);
        dest.writeString(this.parent_id);
        dest.writeString(this.content);
        dest.writeString(this.from_userid);
        dest.writeString(this.floor);
        dest.writeInt(this.zan);
        dest.writeString(this.dislike);
        dest.writeString(this.tm);
        dest.writeString(this.tm_text);
        // writeParcelable stores the class name before the data. A null user is accepted and reads
        // back as null.
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.replay_num);
        dest.writeString(this.is_zan);
        dest.writeString(this.is_dislike);
        // writeTypedList writes a length and then each reply through its own writeToParcel, so the
        // tree is flattened depth-first. A null list reads back as null.
        dest.writeTypedList(this.child);
        dest.writeInt(this.weight);
        dest.writeInt(this.isDel);
        dest.writeInt(this.status);
    }

    public CommentBean() {
    }

    protected CommentBean(Parcel in) {
        this.id = in.readString();
        this.info_id = in.readString();
        this.parent_id = in.readString();
        this.content = in.readString();
        this.from_userid = in.readString();
        this.floor = in.readString();
        this.zan = in.readInt();
        this.dislike = in.readString();
        this.tm = in.readString();
        this.tm_text = in.readString();
        // UserBean's class loader is passed so the Parcel can resolve the class name that
        // writeParcelable recorded.
        this.user = in.readParcelable(UserBean.class.getClassLoader());
        this.replay_num = in.readString();
        this.is_zan = in.readString();
        this.is_dislike = in.readString();
        // Rebuilds the replies through this class's own CREATOR. Recursion stops at replies whose
        // list is empty or null.
        this.child = in.createTypedArrayList(CommentBean.CREATOR);
        this.weight = in.readInt();
        this.isDel = in.readInt();
        this.status = in.readInt();
    }

    /**
     * Android needs this static factory to unparcel comments. newArray lets the framework allocate
     * typed CommentBean arrays.
     */
    public static final Parcelable.Creator<CommentBean> CREATOR = new Parcelable.Creator<CommentBean>() {
        @Override
        public CommentBean createFromParcel(Parcel source) {
            return new CommentBean(source);
        }

        @Override
        public CommentBean[] newArray(int size) {
            return new CommentBean[size];
        }
    };
}
