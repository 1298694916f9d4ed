// Stand-in for the ShareSDK (Mob) share/sign-in SDK: WeChat chats (client com.tencent.mm).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class Wechat extends Platform {

    public static final String NAME = "Wechat";

    public Wechat() {
        this(NAME);
    }

    protected Wechat(String name) {
        super(name, "com.tencent.mm");
    }

    @Override
    protected Throwable clientNotExist() {
        return new WechatClientNotExistException();
    }

    /**
     * Stores a made-up nickname and blank gender, icon and city, where the real SDK stores the
     * profile that WeChat returns.
     */
    @Override
    protected void fillUser(PlatformDb db, String userId) {
        db.put("openid", userId);
        db.put("nickname", "微信用户" + userId.substring(0, 6));
        db.put("gender", "");
        db.put("icon", "");
        db.put("city", "");
    }
}
