package com.tormeren.data.bean;

import com.blankj.utilcode.util.AppUtils;

/**
 * The newest app release: is_force 1 forces the update, is_notice 0 asks nothing unless the
 * user checks by hand.
 */
public class UpdateInfoBean {

    public int versionCode;
    public String versionName;
    public String upgrade_point;
    public String apk_url;
    public int is_force;
    public int is_notice;

    public boolean needUpdate() {
        return versionCode > AppUtils.getAppVersionCode();
    }

    public boolean noNotice() {
        return is_notice == 0;
    }

    public boolean needForceUpdate() {
        return needUpdate() && is_force == 1;
    }
}
