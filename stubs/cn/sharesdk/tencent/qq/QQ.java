// Stand-in for the ShareSDK (Mob) share/sign-in SDK: QQ (client com.tencent.mobileqq).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformDb;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ() {
        super(NAME, "com.tencent.mobileqq");
    }

    @Override
    protected Throwable clientNotExist() {
        return new QQClientNotExistException();
    }

    /**
     * Fills in a made-up nickname and blank profile, not the one QQ returns.
     */
    @Override
    protected void fillUser(PlatformDb db, String userId) {
        db.put("nickname", "QQ用户" + userId.substring(0, 6));
        db.put("gender", "");
        db.put("iconQzone", "");
    }
}
