package com.tormeren.apex_space.bean;

import java.util.ArrayList;

/**
 * 一个宏：绑定的按键、名称和动作步骤
 */
public class KeyMacroBean {

    private int keyId;
    private String title;
    private ArrayList<SpaceMacroActionBean> actions;

    public int getKeyId() {
        return keyId;
    }

    public void setKeyId(int keyId) {
        this.keyId = keyId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<SpaceMacroActionBean> getActions() {
        return actions;
    }

    public void setActions(ArrayList<SpaceMacroActionBean> actions) {
        this.actions = actions;
    }
}
