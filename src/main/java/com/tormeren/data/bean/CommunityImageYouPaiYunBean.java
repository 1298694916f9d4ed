package com.tormeren.data.bean;

/**
 * The answer of a form upload: code 200 and the stored file's path.
 */
public class CommunityImageYouPaiYunBean {

    private int code;
    private String url;

    public int getCode() {
        return code;
    }

    public String getUrl() {
        return url;
    }
}
