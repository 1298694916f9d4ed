package com.tormeren.apex_space.bean;

import java.util.ArrayList;

/**
 * 一份本地按键配置
 */
public class ProfileBean {

    private int mode;
    private String title;
    private String description;
    private ArrayList<KeyMappingBean> mappings;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<KeyMappingBean> getMappings() {
        return mappings;
    }

    public void setMappings(ArrayList<KeyMappingBean> mappings) {
        this.mappings = mappings;
    }
}
