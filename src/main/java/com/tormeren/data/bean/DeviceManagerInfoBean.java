/*
 * A plain holder for a url, a notice text and a resource image id.
 */
package com.tormeren.data.bean;

public class DeviceManagerInfoBean {

    public String url;
    public String notice;

    //资源文件中的图片id
    public int resId;
}
