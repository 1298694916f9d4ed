// Stand-in for the ShareSDK (Mob) share/sign-in SDK: WeChat Moments (client com.tencent.mm).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.wechat.friends.Wechat;

public class WechatMoments extends Wechat {

    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME);
    }
}
