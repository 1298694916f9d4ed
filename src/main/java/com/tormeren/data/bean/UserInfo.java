package com.tormeren.data.bean;

/**
 * User record stored in ObjectBox (entity 4); num is the local row key.
 */
public class UserInfo {

    public long num;

    public String id;

    public String name;
}
