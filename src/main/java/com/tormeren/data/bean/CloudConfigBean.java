package com.tormeren.data.bean;

/**
 * A key config kept on the server: version 1 gamepad, 2 keyboard/mouse, 3 half pad.
 */
public class CloudConfigBean {

    public int id;
    public String url;
    public String title;
    public int version;
    public boolean showSelect;
}
