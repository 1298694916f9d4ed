package com.tormeren.apex_space.bean;

import java.util.ArrayList;

/**
 * 一份本地按键配置里的宏
 */
public class MacroGroupBean {

    private ArrayList<KeyMacroBean> macros;

    public ArrayList<KeyMacroBean> getMacros() {
        return macros;
    }

    public void setMacros(ArrayList<KeyMacroBean> macros) {
        this.macros = macros;
    }
}
