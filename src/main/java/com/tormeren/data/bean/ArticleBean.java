/*
 * Holds one community article as Gson decodes it, with fields taking their JSON key from the field
 * name or from @SerializedName. The same object crosses Android components as a Parcelable and can
 * also be sent through Java serialization. The constants give the values that status, type,
 * is_comment and the like flags are checked against. The Parcel constructor and writeToParcel must
 * read and write the fields in exactly the same order, and CREATOR joins the two. liked and
 * disliked turn the int flags into booleans.
 */
package com.tormeren.data.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 社区详情展示实体类
 */
public class ArticleBean implements Parcelable, Serializable {


    /**
     * 文章已发布
     */
    public static final String STATE_PUBLISHED = "normal";

    /**
     * 待审核文章
     */
    public static final String STATE_IN_AUDIT = "hidden";

    /**
     * 拒绝通过
     */
    public static final String STATE_REJECT = "fail";


    /**
     * 非置顶
     */
    public static final int TYPE_OFFICIAL = 0;

    /**
     * 置顶
     */
    public static final int TYPE_TOP = 1;

    /**
     * 普通文章
     */
    public static final int TYPE_USER = 1;

    /**
     * 用户创建的配置
     */
    public static final int TYPE_USER_CONFIG = 2;

    /**
     * 官方创建的配置
     */
    public static final int TYPE_OFFICIAL_CONFIG = 3;


    /**
     * 可以评论，需要审核
     */
    public static final int COMMENT_TYPE_AUDIT = 1;

    /**
     * 可以评论无需审核
     */
    public static final int COMMENT_TYPE_OPEN = 2;

    /**
     * 不可评论
     */
    public static final int COMMENT_TYPE_CLOSE = 0;

    /**
     * 喜欢，点赞
     */
    public static int LIKE = 1;

    /**
     * 不喜欢，踩
     */
    public static int LIKE_NO = 0;


    /**
     * article_id
     */
    private String id;
    private String device_id;
    private String strategy_id;
    private String author_id;

    /**
     * 用户uid
     */
    private String uid;
    private String author;
    /**
     * Int code checked against the TYPE_ constants. In the parcel it comes right after author and
     * before status.
     */
    private int type;
    private String title;
    private String flag;
    /**
     * Parcelled with writeTypedList and read back with createTypedArrayList, so
     * ContentAddBean.CREATOR must read exactly what ContentAddBean writes. A null list comes back
     * as null.
     */
    private List<ContentAddBean> image;
    private String video_file;
    private String video_img;
    /**
     * Filled from the JSON key "video_index_id".
     */
    @SerializedName("video_index_id")
    private int videoIndex;
    private String keywords;
    private String views;
    private int comments;
    /**
     * Int comment mode; the COMMENT_TYPE_ constants give 0 for closed, 1 for audited and 2 for
     * open.
     */
    private int is_comment;
    private int likes;
    private String dislikes;
    private String updatetime;
    private String avatar;
    @SerializedName("username")
    private String username;
    private String updatetime_text;
    /**
     * Counts as disliked when it equals LIKE (1); see disliked.
     */
    private int is_dislike;
    /**
     * Counts as liked when it equals LIKE (1); see liked.
     */
    private int is_like;
    private String content;

    private String description;
    //方案id
    private String content_cfg;

    private String share_title;
    private String share_desc;
    private String share_link;
    private String share_img_url;

    /**
     * 使用策略
     */
    @SerializedName("strategy")
    private StrategyBean strategy;

    /**
     * Nested object from the JSON key "reason". It is parcelled through ReasonBean.CREATOR using
     * its class loader.
     */
    @SerializedName("reason")
    private ReasonBean reason;

    /**
     * String from "is_top". It is the last value written to and read from the parcel.
     */
    @SerializedName("is_top")
    private String isTop;

    public String getVideo_img() {
        return video_img;
    }

    public void setVideo_img(String video_img) {
        this.video_img = video_img;
    }

    /**
     * Nested object from "cfg_info". It is parcelled as the last Parcelable, just before isTop.
     */
    @SerializedName("cfg_info")
    private CfgInfoBean cfgInfo;

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_desc() {
        return share_desc;
    }

    public void setShare_desc(String share_desc) {
        this.share_desc = share_desc;
    }

    public String getShare_link() {
        return share_link;
    }

    public void setShare_link(String share_link) {
        this.share_link = share_link;
    }

    public String getShare_img_url() {
        return share_img_url;
    }

    public void setShare_img_url(String share_img_url) {
        this.share_img_url = share_img_url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getContent_cfg() {
        return content_cfg;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setContent_cfg(String content_cfg) {
        this.content_cfg = content_cfg;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getStrategy_id() {
        return strategy_id;
    }

    public void setStrategy_id(String strategy_id) {
        this.strategy_id = strategy_id;
    }

    public String getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(String author_id) {
        this.author_id = author_id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public List<ContentAddBean> getImage() {
        return image;
    }

    public void setImage(List<ContentAddBean> image) {
        this.image = image;
    }

    public String getVideo_file() {
        return video_file;
    }

    public void setVideo_file(String video_file) {
        this.video_file = video_file;
    }

    public int getVideoIndex() {
        return videoIndex;
    }

    public void setVideoIndex(int videoIndex) {
        this.videoIndex = videoIndex;
    }

    /**
     * Backed by the int field cfg_id declared further down, which is parcelled right after flag.
     */
    public int getCfg_id() {
        return cfg_id;
    }

    public void setCfg_id(int cfg_id) {
        this.cfg_id = cfg_id;
    }

    private int cfg_id;

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public int getComments() {
        return comments;
    }

    public void setComments(int comments) {
        this.comments = comments;
    }

    public int getIs_comment() {
        return is_comment;
    }

    public void setIs_comment(int is_comment) {
        this.is_comment = is_comment;
    }

    public int getLikes() {
        return likes;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public String getDislikes() {
        return dislikes;
    }

    public void setDislikes(String dislikes) {
        this.dislikes = dislikes;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getUpdatetime_text() {
        return updatetime_text;
    }

    public void setUpdatetime_text(String updatetime_text) {
        this.updatetime_text = updatetime_text;
    }

    public int getIs_dislike() {
        return is_dislike;
    }

    public void setIs_dislike(int is_dislike) {
        this.is_dislike = is_dislike;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public CfgInfoBean getCfgInfo() {
        return cfgInfo;
    }

    public void setCfgInfo(CfgInfoBean cfgInfo) {
        this.cfgInfo = cfgInfo;
    }

    /**
     * Although the field is declared near the end of the class, it sits eighth in the parcel,
     * right after type.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 状态 normal：审核通过 hidden：审核中(待审核) fail：拒绝通过
     */
    private String status;

    /**
     * Reads the values in the order writeToParcel wrote them. Swapping two reads shifts every
     * later value; for example, reading title before status would put the status text into title.
     * Null strings and null nested objects come back as null.
     */
    protected ArticleBean(Parcel in) {
        id = in.readString();
        device_id = in.readString();
        strategy_id = in.readString();
        author_id = in.readString();
        uid = in.readString();
        author = in.readString();
        type = in.readInt();
        status = in.readString();
        title = in.readString();
        flag = in.readString();
        cfg_id = in.readInt();
        image = in.createTypedArrayList(ContentAddBean.CREATOR);
        video_file = in.readString();
        video_img = in.readString();
        videoIndex = in.readInt();
        keywords = in.readString();
        views = in.readString();
        comments = in.readInt();
        is_comment = in.readInt();
        likes = in.readInt();
        dislikes = in.readString();
        updatetime = in.readString();
        avatar = in.readString();
        username = in.readString();
        updatetime_text = in.readString();
        is_dislike = in.readInt();
        is_like = in.readInt();
        content = in.readString();
        description = in.readString();
        content_cfg = in.readString();
        share_title = in.readString();
        share_desc = in.readString();
        share_link = in.readString();
        share_img_url = in.readString();
        // Each nested Parcelable is read with its own class's loader, so its CREATOR can be found.
        strategy = in.readParcelable(StrategyBean.class.getClassLoader());
        reason = in.readParcelable(ReasonBean.class.getClassLoader());
        cfgInfo = in.readParcelable(CfgInfoBean.class.getClassLoader());
        isTop = in.readString();
    }

    /**
     * The order here is the contract for the constructor above, so add any new field in the same
     * position in both. flags is passed on to the nested Parcelables.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(device_id);
        dest.writeString(strategy_id);
        dest.writeString(author_id);
        dest.writeString(uid);
        dest.writeString(author);
        dest.writeInt(type);
        dest.writeString(status);
        dest.writeString(title);
        dest.writeString(flag);
        dest.writeInt(cfg_id);
        dest.writeTypedList(image);
        dest.writeString(video_file);
        dest.writeString(video_img);
        dest.writeInt(videoIndex);
        dest.writeString(keywords);
        dest.writeString(views);
        dest.writeInt(comments);
        dest.writeInt(is_comment);
        dest.writeInt(likes);
        dest.writeString(dislikes);
        dest.writeString(updatetime);
        dest.writeString(avatar);
        dest.writeString(username);
        dest.writeString(updatetime_text);
        dest.writeInt(is_dislike);
        dest.writeInt(is_like);
        dest.writeString(content);
        dest.writeString(description);
        dest.writeString(content_cfg);
        dest.writeString(share_title);
        dest.writeString(share_desc);
        dest.writeString(share_link);
        dest.writeString(share_img_url);
        dest.writeParcelable(strategy, flags);
        dest.writeParcelable(reason, flags);
        dest.writeParcelable(cfgInfo, flags);
        dest.writeString(isTop);
    }

    @Override
    public int describeContents() {
        // 0 because nothing parcelled here is a file descriptor.
        return 0;
    }

    /**
     * Gives the reason attached to an article, from the JSON keys "reason_id" and "reason". It
     * parcels the int first and the string second, and its Parcel constructor reads them back in
     * that order.
     */
    public static class ReasonBean implements Parcelable, Serializable {

        @SerializedName("reason_id")
        private int reasonId;
        @SerializedName("reason")
        private String reason;

        public int getReasonId() {
            return reasonId;
        }

        public void setReasonId(int reasonId) {
            this.reasonId = reasonId;
        }

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.reasonId);
            dest.writeString(this.reason);
        }

        public ReasonBean() {
        }

        protected ReasonBean(Parcel in) {
            this.reasonId = in.readInt();
            this.reason = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Lets readParcelable and typed arrays rebuild ReasonBean from a Parcel.
         */
        public static final Creator<ReasonBean> CREATOR = new Creator<ReasonBean>() {
            @Override
            public ReasonBean createFromParcel(Parcel source) {
                return new ReasonBean(source);
            }

            @Override
            public ReasonBean[] newArray(int size) {
                return new ReasonBean[size];
            }
        };
    }

    public ReasonBean getReason() {
        return reason;
    }

    public void setReason(ReasonBean reason) {
        this.reason = reason;
    }

    public StrategyBean getStrategy() {
        return strategy;
    }

    public void setStrategy(StrategyBean strategy) {
        this.strategy = strategy;
    }

    /**
     * Public no-arg constructor for code that builds an empty bean; Gson can also use it when
     * creating instances.
     */
    public ArticleBean() {
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getIsTop() {
        return isTop;
    }

    public void setIsTop(String isTop) {
        this.isTop = isTop;
    }

    @Override
    public String toString() {
        // Prints under the label CommunityDetailMessageBean and covers only some fields: status,
        // strategy, reason, cfgInfo, isTop, cfg_id, videoIndex, username, description and
        // content_cfg are left out.
        return "CommunityDetailMessageBean{" +
                "id='" + id + '\'' +
                ", device_id='" + device_id + '\'' +
                ", strategy_id='" + strategy_id + '\'' +
                ", author_id='" + author_id + '\'' +
                ", uid='" + uid + '\'' +
                ", author='" + author + '\'' +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", flag='" + flag + '\'' +
                ", image=" + image +
                ", video_file='" + video_file + '\'' +
                ", keywords='" + keywords + '\'' +
                ", views='" + views + '\'' +
                ", comments='" + comments + '\'' +
                ", is_comment=" + is_comment +
                ", likes='" + likes + '\'' +
                ", dislikes='" + dislikes + '\'' +
                ", updatetime='" + updatetime + '\'' +
                ", avatar='" + avatar + '\'' +
                ", updatetime_text='" + updatetime_text + '\'' +
                ", is_dislike='" + is_dislike + '\'' +
                ", is_like='" + is_like + '\'' +
                ", content='" + content + '\'' +
                ", share_title='" + share_title + '\'' +
                ", share_desc='" + share_desc + '\'' +
                ", share_link='" + share_link + '\'' +
                ", share_img_url='" + share_img_url + '\'' +
                ", video_img='" + video_img + '\'' +
                '}';
    }

    /**
     * Used by Android to rebuild an ArticleBean from a Parcel through the protected constructor;
     * newArray sizes typed arrays.
     */
    public static final Creator<ArticleBean> CREATOR = new Creator<ArticleBean>() {
        @Override
        public ArticleBean createFromParcel(Parcel in) {
            return new ArticleBean(in);
        }

        @Override
        public ArticleBean[] newArray(int size) {
            return new ArticleBean[size];
        }
    };

    /**
     * 是否点赞
     */
    public boolean liked() {
        // True only when is_like equals LIKE (1); 0 or any other value gives false.
        int like = LIKE;
        return this.is_like == like;
    }

    /**
     * 是否不喜欢
     */
    public boolean disliked() {
        // Compares is_dislike with LIKE (1), not with LIKE_NO, so an is_dislike of 1 returns true
        // and 0 returns false.
        int like = LIKE;
        return this.is_dislike == like;
    }
}
