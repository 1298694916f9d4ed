// Stand-in for the ShareSDK (Mob) share/sign-in SDK: QQ is not installed.
package cn.sharesdk.tencent.qq;

public class QQClientNotExistException extends Exception {
}
