// Stand-in for the ShareSDK (Mob) share/sign-in SDK: WeChat is not installed.
package cn.sharesdk.wechat.utils;

public class WechatClientNotExistException extends Exception {
}
