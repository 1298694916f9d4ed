/*
 * A serializable download request holding a URL and a tag, which convert fills from a GameBean.
 */
package com.tormeren.data.bean;

import java.io.Serializable;

public class RequestDownloadBean implements Serializable {
    public String url;
    public String tag;

    public void convert(final GameBean gameBean) {
        tag = gameBean.packageName;
        url = gameBean.link;
    }
}
